/*
 * Makes the clicked view focusable, including in touch mode, then asks it to take focus from the
 * touch.
 */
package com.ms.screencastfree;

import android.view.View;

final class FocusClickListener2 implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocusFromTouch();
    }
}

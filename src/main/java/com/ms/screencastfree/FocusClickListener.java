package com.ms.screencastfree;

import android.view.View;

/**
 * Provides event handling to cause the view to gain focus on the screen.
 */
final class FocusClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // The view must be focusable in touch mode too, or requestFocusFromTouch has no effect.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocusFromTouch();
    }
}

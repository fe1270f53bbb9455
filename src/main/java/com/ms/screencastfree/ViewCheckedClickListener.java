/*
 * Routes a view's clicks to the static Screencast.viewFirstChecked with the activity held since
 * construction, and keeps no state besides that reference.
 */
package com.ms.screencastfree;

import android.view.View;

final class ViewCheckedClickListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    ViewCheckedClickListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Delegates every click to viewFirstChecked.
        Screencast.viewFirstChecked(screencast);
    }

}

/*
 * Routes a view's clicks to the static Screencast.confirmDeleteChecked, passing the activity held
 * since construction; the listener keeps no other state.
 */
package com.ms.screencastfree;

import android.view.View;

final class DeleteCheckedClickListener implements View.OnClickListener {

    private Screencast screencast;

    DeleteCheckedClickListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Delegates every click to confirmDeleteChecked.
        Screencast.confirmDeleteChecked(screencast);
    }

}

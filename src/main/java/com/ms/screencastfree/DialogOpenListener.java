package com.ms.screencastfree;

import android.view.View;

/**
 * Opens dialog 28 of the Screencast activity when clicked.
 */
final class DialogOpenListener implements android.view.View.OnClickListener {
    
    private Screencast screencast;
    
    DialogOpenListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Managed dialog: the activity builds it on first use and reuses it afterwards.
        screencast.showDialog(28);
    }
}

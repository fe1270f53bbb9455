package com.ms.screencastfree;

import android.view.View;

/**
 * Opens dialog 29 of the Screencast activity when clicked.
 */
final class DialogOpen29Listener implements View.OnClickListener {
    
    private Screencast screencast;
    
    DialogOpen29Listener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Managed dialog: the activity builds it on first use and reuses it afterwards.
        screencast.showDialog(29);
    }
}

package com.ms.screencastfree;

import android.view.View;

/**
 * Opens dialog 23 of the Screencast activity when clicked.
 */
final class DialogOpen23Listener implements View.OnClickListener {
    
    private Screencast screencast;
    
    DialogOpen23Listener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Managed dialog: the activity builds it on first use and reuses it afterwards.
        screencast.showDialog(23);
    }

}

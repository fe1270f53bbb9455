package com.ms.screencastfree;

import android.view.View;

/**
 * Delegates every click to checkServiceState and holds no state of its own.
 */
final class ScreencastActionListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    ScreencastActionListener(Screencast screencast){
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        screencast.checkServiceState();
    }

}

package com.ms.screencastfree;

import android.view.View;

final class ScreencastStopListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    ScreencastStopListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to requestStop and ignores which view was clicked.
        screencast.requestStop();
    }
}

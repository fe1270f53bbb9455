package com.ms.screencastfree;

import android.view.View;

final class ScreencastStartListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    ScreencastStartListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View view) {
        // Delegates to requestStart and ignores which view was clicked.
        screencast.requestStart();
    }
}

package com.ms.screencastfree;

import android.view.View;

/**
 * Delegates every click to startRecording and holds no state of its own.
 */
final class StartRecordingClickListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    StartRecordingClickListener(Screencast screencast){
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        screencast.startRecording();
    }

}

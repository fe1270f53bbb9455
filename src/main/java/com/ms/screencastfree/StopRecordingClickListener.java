package com.ms.screencastfree;

import android.view.View;

/**
 * Every click asks the service to stop the recording.
 */
final class StopRecordingClickListener implements View.OnClickListener {
    private Screencast screencast;

    StopRecordingClickListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(final View v) {
        screencast.stopRecording();
    }
}

package com.ms.screencastfree;

import android.view.View;

/**
 * Every click only shows the SD card error.
 */
final class StopRecordingClickListener implements View.OnClickListener {
    private Screencast screencast;

    StopRecordingClickListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(final View v) {
        screencast.showSdCardError();
    }
}

/*
 * On the dialog's click it copies the seek bar's progress into timelapseMultiplier, posts message
 * 143 to the activity and saves settings. The progress is taken as is, so a bar at 0 stores 0.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;
import android.widget.SeekBar;

final class SeekBarSaveListener implements DialogInterface.OnClickListener {
    
    private Screencast screencast;
    private final SeekBar seekBar;
    
    SeekBarSaveListener(Screencast screencast, final SeekBar seekBar) {
        this.screencast = screencast;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        screencast.timelapseMultiplier = seekBar.getProgress();
        Screencast.postMessage(screencast, 143); 
        screencast.saveSettings();
    }
}

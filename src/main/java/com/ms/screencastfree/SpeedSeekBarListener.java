/*
 * Clamps user moves of a speed seek bar to the range 1 to 15 and labels the value as a multiplier,
 * for example "1x (Normal Speed)", "7x" or "15x (Fastest)".
 */
package com.ms.screencastfree;

import android.widget.SeekBar;
import android.widget.TextView;

final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final SeekBar seekBar;
	private final TextView speedLabel;
	SpeedSeekBarListener(SeekBar seekBar, TextView speedLabel){
		this.seekBar    = seekBar;
		this.speedLabel = speedLabel;
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar){
		// do nothing
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// do nothing
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calling setProgress here fires this callback again with fromUser false, and this check
		// skips that second call.
		if(fromUser){
			// Reads the bar itself rather than the progress argument: a move to 0 becomes 1, and a
			// value above 15 becomes 15.
			if(this.seekBar.getProgress() > 15) this.seekBar.setProgress(15);
			else if(this.seekBar.getProgress() <= 0) this.seekBar.setProgress(1);

			speedLabel.setText(String.valueOf(this.seekBar.getProgress()) + "x"+((this.seekBar.getProgress() == 1) ? " (Normal Speed)" : ((this.seekBar.getProgress() == 15) ? " (Fastest)" : "")));
		}
	}
}

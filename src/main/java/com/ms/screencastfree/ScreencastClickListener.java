package com.ms.screencastfree;

import android.view.View;

/**
 * View click handler that only starts the screencast's file delete flow.
 */
final class ScreencastClickListener implements View.OnClickListener {

	private Screencast screencast = null;
	ScreencastClickListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(View v) {
		screencast.startFileDeleteProcess();
	}
}

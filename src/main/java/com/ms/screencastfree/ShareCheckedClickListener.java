package com.ms.screencastfree;

import android.view.View;

/**
 * View click handler that only shares the checked files.
 */
final class ShareCheckedClickListener implements View.OnClickListener {

	private Screencast screencast = null;
	ShareCheckedClickListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(View v) {
		Screencast.shareChecked(screencast);
	}
}

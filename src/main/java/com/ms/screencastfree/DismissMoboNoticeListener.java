package com.ms.screencastfree;

import android.content.DialogInterface;

final class DismissMoboNoticeListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	DismissMoboNoticeListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismisses the player notice for good, whichever button index was pressed.
		Screencast.dismissMoboNotice(screencast);
	}
}

package com.ms.screencastfree;

import android.content.DialogInterface;

final class ScreencastActionListener22 implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	ScreencastActionListener22(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Opens the report dialog, whichever button index was pressed.
		screencast.showReportDialog();
	}
}

/*
 * Dialog button handler that, for any button index, asks the shared Screencast activity to show
 * its report dialog.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

final class CorruptSettingsReportListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	CorruptSettingsReportListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.showReportDialog();
	}
}

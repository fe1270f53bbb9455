package com.ms.screencastfree;

import android.content.DialogInterface;

/**
 * Clears the gallery selection and redraws the list, whichever button was pressed.
 */
final class ReloadListDialogListener implements DialogInterface.OnClickListener{

	private Screencast screencast = null;
	ReloadListDialogListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.galleryAdapter.clearChecked();
		screencast.galleryAdapter.notifyDataSetChanged();
	}
}

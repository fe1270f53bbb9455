package com.ms.screencastfree;

import android.content.DialogInterface;

final class ReloadListOnClickListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	
	ReloadListOnClickListener (Screencast screencast){
		this.screencast = screencast;
	}
	
	/**
	 * Clears the gallery selection and redraws the list. The button index is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.galleryAdapter.clearChecked();
		screencast.galleryAdapter.notifyDataSetChanged();
	}
}

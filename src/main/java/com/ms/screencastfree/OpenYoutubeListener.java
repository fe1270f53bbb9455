/*
 * Dialog click handler that posts code 25, which the screencast message handler turns into a view
 * intent opening a video link.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

final class OpenYoutubeListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	OpenYoutubeListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Screencast.postMessage(screencast, 25);
	}
}

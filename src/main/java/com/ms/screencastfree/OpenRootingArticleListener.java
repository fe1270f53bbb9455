/*
 * Dialog click handler that posts code 26, which the screencast message handler turns into a view
 * intent opening the rooting article.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

final class OpenRootingArticleListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	OpenRootingArticleListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Screencast.postMessage(screencast, 26);
	}
}

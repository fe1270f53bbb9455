package com.ms.screencastfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the full version, whose package is the prefix of the widget's
 * broadcast actions.
 */
final class BuyNowListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	BuyNowListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ms.screencast")));
	}
}

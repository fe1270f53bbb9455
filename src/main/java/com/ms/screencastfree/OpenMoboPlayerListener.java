package com.ms.screencastfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store search for the player that the notice recommends.
 */
final class OpenMoboPlayerListener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	OpenMoboPlayerListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=MoboPlayer")));
	}
}

/*
 * Dialog click handler that, for any button index, makes the Screencast activity show its managed
 * dialog with id 8.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

final class OpenDialog8Listener implements DialogInterface.OnClickListener {

	private Screencast screencast = null;
	OpenDialog8Listener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screencast.showDialog(8);
	}
}

/*
 * Links the activity to the recording service. On connect, it wraps the binder in a Messenger
 * stored on the activity and posts code 101. On disconnect, it clears that messenger and posts
 * code 100, which the message handler maps to the waiting UI.
 */
package com.ms.screencastfree;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class MessengerServiceConnection implements ServiceConnection {

	private Screencast screencast = null;
	MessengerServiceConnection(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		screencast.serviceMessenger = null;
		Screencast.postMessage(screencast, 100);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Code 101 makes the UI register this client, then query status.
		screencast.serviceMessenger = new Messenger(service);
		Screencast.postMessage(screencast, 101);
	}
}

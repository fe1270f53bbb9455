/*
 * Releases each MediaPlayer it listens to once playback completes, so that player cannot be reused
 * afterwards.
 */
package com.ms.screencastfree;

import android.media.MediaPlayer;

final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}

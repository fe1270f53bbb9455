/*
 * Keeps the activity's shotPrefix field equal to the edited text by copying the whole current text
 * on every change; the before and after callbacks do nothing.
 */
package com.ms.screencastfree;

import android.text.Editable;
import android.text.TextWatcher;

final class ShotPrefixWatcher implements TextWatcher {

	private Screencast screencast = null;
	ShotPrefixWatcher(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void afterTextChanged(Editable s) {
		// do nothing
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// do nothing
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		screencast.shotPrefix = s.toString();
	}
}

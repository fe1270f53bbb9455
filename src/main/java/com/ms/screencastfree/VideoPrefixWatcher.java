/*
 * Copies the prefix field into screencast.videoPrefix on every text change; the before and after
 * callbacks are left empty.
 */
package com.ms.screencastfree;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Provides event handling to store the prefix text as it is changed.
 */
final class VideoPrefixWatcher implements TextWatcher {

    private Screencast screencast;
    
    VideoPrefixWatcher(Screencast screencast) {
        this.screencast = screencast;
    }
    
    @Override
    public final void afterTextChanged(final Editable value) {
   
    }

    @Override
    public final void beforeTextChanged(final CharSequence text, 
            final int start, 
            final int count, 
            final int after) {
    
    }

    @Override
    public final void onTextChanged(final CharSequence text, 
            final int start, 
            final int before, 
            final int count) {
        // Runs for each edit, so typing "abc" sets the field to "a", then "ab", then "abc";
        // nothing is written to preferences here.
        screencast.videoPrefix = text.toString();
    }
}

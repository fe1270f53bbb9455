/*
 * Rejects any typed or pasted chunk that holds a character other than a letter, digit or
 * underscore, showing a short toast and dropping the whole chunk.
 */
package com.ms.screencastfree;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Allows only letters, digits and '_' to be entered.
 */
final class NameInputFilter implements InputFilter {

    private Screencast screencast;
    
    NameInputFilter(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final CharSequence filter(final CharSequence source, final int start, 
            final int end, final Spanned dest, final int dstart, final int dend) {
        // Only the new characters source[start, end) are checked, since text already in dest was
        // accepted earlier; e.g. pasting "a-b" returns "", so none of its three characters is
        // inserted.
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) && 
                    !(source.charAt(i) == '_')) {
                Toast.makeText(screencast.getBaseContext(), 
                        "Only letters, numbers and '_' are allowed",
                        Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        // Returning null tells the framework to keep the input unchanged.
        return null;
    }

}

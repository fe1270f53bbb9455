/*
 * When the checkbox turns on it shows a paid-version toast and unchecks autoHideCheck at once;
 * turning it off does nothing.
 */
package com.ms.screencastfree;

import android.widget.CompoundButton;
import android.widget.Toast;

final class PaidFeatureCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    private Screencast screencast;
    
    PaidFeatureCheckListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        if(isChecked) {
            Toast.makeText(screencast.getApplicationContext(), "This feature is only available in the paid version.", Toast.LENGTH_SHORT).show();
            // If this listener is attached to autoHideCheck, the uncheck calls it again with
            // isChecked false, which falls through and stops.
            screencast.autoHideCheck.setChecked(false);
        }
    }
}

/*
 * Saves settings whenever the checkbox it is attached to changes; the isChecked value is not used,
 * and only the save call runs.
 */
package com.ms.screencastfree;

import android.widget.CompoundButton;

final class HapticCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    private Screencast screencast;
    
    HapticCheckListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        screencast.saveSettings();
    }
    
}

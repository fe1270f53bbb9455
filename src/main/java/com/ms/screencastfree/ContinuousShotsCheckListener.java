/*
 * Forwards a checkbox's state changes to the service through the static
 * Screencast.sendServiceMessage, so the listener only has to hold the activity it was built with.
 */
package com.ms.screencastfree;

import android.widget.CompoundButton;

final class ContinuousShotsCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * Set once by the constructor; every callback acts on this one activity.
     */
    private Screencast screencast;
    
    ContinuousShotsCheckListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Each toggle queues exactly one event: 20 when checked, 21 when cleared.
        if (isChecked) {
            Screencast.sendServiceMessage(screencast, 20);
        } else {
            Screencast.sendServiceMessage(screencast, 21);
        }
    }
}

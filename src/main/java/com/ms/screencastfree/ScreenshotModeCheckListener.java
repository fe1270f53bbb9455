/*
 * Forwards each checked-state change of a compound button to the service through the static
 * Screencast.sendServiceMessage, passing the activity held since construction.
 */
package com.ms.screencastfree;

import android.widget.CompoundButton;

final class ScreenshotModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * Set once by the constructor; both branches of the callback act on this one activity.
     */
    private Screencast screencast;
    
    ScreenshotModeCheckListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Each toggle queues exactly one event: 17 when checked, 18 when cleared.
        if (isChecked) {
            Screencast.sendServiceMessage(screencast, 17);
        } else {
            Screencast.sendServiceMessage(screencast, 18);
        }
    }
}

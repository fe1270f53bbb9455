package com.ms.screencastfree;

import android.widget.CompoundButton;

final class ScreencastRefreshListener2 implements CompoundButton.OnCheckedChangeListener {
    
    private Screencast screencast;
    
    ScreencastRefreshListener2(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // Both directions only persist settings; the new value is not passed along.
        screencast.saveSettings();
    }
}

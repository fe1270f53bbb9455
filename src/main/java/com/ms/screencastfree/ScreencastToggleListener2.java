package com.ms.screencastfree;

import android.view.View;

final class ScreencastToggleListener2 implements View.OnClickListener {

    private Screencast screencast;

    ScreencastToggleListener2(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View v) {
        // Delegates every click to confirmDeleteChecked.
        Screencast.confirmDeleteChecked(screencast);
    }

}

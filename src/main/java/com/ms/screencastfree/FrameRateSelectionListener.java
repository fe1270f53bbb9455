/*
 * Applies the spinner's frame rate to the activity and saves settings, first showing warning
 * dialog 21 when the choice is a new rate of 30 or more.
 */
package com.ms.screencastfree;

import android.view.View;
import android.widget.AdapterView;

final class FrameRateSelectionListener implements AdapterView.OnItemSelectedListener {
    private Screencast screencast;

    FrameRateSelectionListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        boolean warning = false;
        // The test runs before fps is overwritten below. For example, 15 to 30 warns, but
        // reselecting 30 while fps is already 30 does not.
        if (screencast.fps != screencast.fpsOptions[pos].intValue() && screencast.fpsOptions[pos].intValue() >= 30) {
            warning = true;
        }
        if (warning) {
            screencast.showDialog(21);
        }
        screencast.fps = screencast.fpsOptions[pos];
        screencast.saveSettings();
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // intentionally unused
    }
}

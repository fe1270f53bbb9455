/*
 * Stores the spinner's chosen orientation on the activity and saves settings at once, so each
 * selection persists without a separate save step.
 */
package com.ms.screencastfree;

import android.view.View;
import android.widget.AdapterView;

final class OrientationSelectionListener implements AdapterView.OnItemSelectedListener {
    private Screencast screencast;

    OrientationSelectionListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // pos indexes orientationOptions directly, so the spinner entries must follow the same
        // order.
        screencast.orientation = screencast.orientationOptions[pos];
        screencast.saveSettings();
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // intentionally unused
    }
}

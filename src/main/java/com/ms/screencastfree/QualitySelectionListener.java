/*
 * Stores the spinner's chosen video quality on the activity and saves settings at once, so each
 * selection persists without a separate save step.
 */
package com.ms.screencastfree;

import android.view.View;
import android.widget.AdapterView;

final class QualitySelectionListener implements AdapterView.OnItemSelectedListener {
    private Screencast screencast;

    QualitySelectionListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // pos indexes qualityOptions directly, so the spinner entries must follow the same order.
        screencast.videoRes = screencast.qualityOptions[pos];
        screencast.saveSettings();
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // intentionally unused
    }
}

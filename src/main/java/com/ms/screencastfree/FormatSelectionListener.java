/*
 * Stores the spinner's chosen screenshot format on the activity and saves settings at once, so
 * each selection persists without a separate save step.
 */
package com.ms.screencastfree;

import android.view.View;
import android.widget.AdapterView;

final class FormatSelectionListener implements AdapterView.OnItemSelectedListener {
    private Screencast screencast;

    FormatSelectionListener(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int pos, final long id) {
        // pos indexes formatOptions directly, so the spinner entries must follow the same order.
        screencast.screenshotFormat = screencast.formatOptions[pos];
        screencast.saveSettings();
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        // intentionally unused
    }
}

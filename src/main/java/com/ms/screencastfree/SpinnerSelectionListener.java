/*
 * Applies a pointer choice from the spinner. Position 0 clears the pointer; any other position
 * exports the chosen bitmap to pointer.bin in the app's files directory and records that path in
 * touchIndicator. If the export fails the choice falls back to 0 and the spinner is reset.
 * Settings are saved on every selection.
 */
package com.ms.screencastfree;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listener for selections in the pointer spinner.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    /**
     * Application context handle.
     */
    private Screencast screencast;
    
    /**
     * The spinner adapter.
     */
    private final PointerAdapter adapter;

    /**
     * Listens for events and updates pointer settings when onItemSelected.
     * 
     * @param adapter Handle to the spinner adapter.
     */
    SpinnerSelectionListener(Screencast screencast, final PointerAdapter adapter) {
        this.screencast = screencast;
        this.adapter = adapter;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, 
            final View view, final int pos, final long id) {
        if (pos != 0) { // 0 == none
            final TextView premiumLabel = (TextView) view
                    .findViewById(R.id.brush_premium_label);
            premiumLabel.setVisibility(View.INVISIBLE);
            // The resource is picked by the row holder's own position into adapter.ids, not by
            // pos.
            final PointerViewHolder holder = (PointerViewHolder) view.getTag();
            // The path is set before the export so the file written and the path stored in
            // touchIndicator are the same.
            screencast.touchIndicator = screencast.getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/pointer.bin";   
            screencast.pointerSpinnerPos = pos; 
            if (!(screencast.exportResourceBitmap(adapter.ids
                    .get(holder.position), screencast.touchIndicator))) {
                // The fallback resets both fields to the none state; setSelection(0) on a changed
                // spinner fires onItemSelected again with pos 0, which takes the else branch and
                // saves a second time.
                screencast.touchIndicator = "None"; 
                screencast.pointerSpinnerPos = 0; 
                screencast.touchSpinner.setSelection(screencast.pointerSpinnerPos);
            }
        } else {
            final ImageView tick = (ImageView) view
                    .findViewById(R.id.brush_tick);
            tick.setVisibility(View.GONE);
            screencast.touchIndicator = "None"; 
            screencast.pointerSpinnerPos = 0; 
        }
        screencast.saveSettings();
    }

    /**
     * Losing the selection leaves the pointer settings unchanged.
     */
    @Override
    public final void onNothingSelected(final AdapterView arg0) {
    }

}

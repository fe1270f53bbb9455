/*
 * Shows a long toast saying this widget needs the full version, then finishes at once without
 * setting a layout or starting a recording.
 */
package com.ms.screencastfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class StartStopRecordingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstances) {

        super.onCreate(savedInstances);

        Toast.makeText(getApplicationContext(), "Please buy the full version to use this widget.", Toast.LENGTH_LONG).show();
        finish();

    }

}

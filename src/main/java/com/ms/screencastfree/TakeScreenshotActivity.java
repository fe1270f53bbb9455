/*
 * Has no screen of its own: it starts RecService with action "3" and finishes immediately, so
 * launching it only hands the request to the service.
 */
package com.ms.screencastfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TakeScreenshotActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstances) {

        super.onCreate(savedInstances);

        Intent screenshotIntent = new Intent(this, RecService.class);
        screenshotIntent.setAction(String.valueOf(3));
        this.startService(screenshotIntent);

        finish();

    }

}

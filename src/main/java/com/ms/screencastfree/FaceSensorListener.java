/*
 * Turns sensor readings into a flip gesture using the service's busy flag and lastTime, which
 * persist between events. When the absolute second value rises past 140 the start time is stored.
 * When it falls back below 140, a screenshot is taken if the gap was 50 to 500 ms.
 */
package com.ms.screencastfree;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class FaceSensorListener implements SensorEventListener {
    private RecService service;

    FaceSensorListener(final RecService service) {
        this.service = service;
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        // A value of exactly 140 matches neither branch, so the current state holds until the
        // reading moves clearly past it.
        if (!service.busy && Math.abs(event.values[1]) > 140.0F) {
            service.logInfo("onFace: " + event.timestamp);
            service.lastTime = event.timestamp;
            service.busy = true;
        } else {
            if (service.busy && Math.abs(event.values[1]) < 140.0F) {
                service.logInfo("onBack: " + event.timestamp + " - " + service.lastTime);
                service.busy = false;
                // a short flip (between 50 ms and 500 ms) takes a screenshot
                if (event.timestamp - service.lastTime <= 500000000L && event.timestamp - service.lastTime >= 50000000L) {
                    service.takeScreenshot();
                }
            }
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
        service.logInfo("onAccuracyChanged");
    }
}

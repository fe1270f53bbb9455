package com.ms.screencastfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as Android does it: external storage mounted, RecService created and bound,
 * the launcher activity started; and the clock moved on while a test waits.
 */
final class Host {
    ServiceController<RecService> service;
    ActivityController<Screencast> activity;

    Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RecService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecService.class),
                service.get().onBind(new Intent(app, RecService.class)));
    }

    Host launch() {
        activity = Robolectric.buildActivity(Screencast.class).setup();
        return this;
    }

    Screencast screen() {
        return activity.get();
    }

    RecService rec() {
        return service.get();
    }

    /** Runs the main looper, 100 ms of clock at a time, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    boolean ready() {
        return waitFor(() -> "Press To Start Recording".equals(screen().statusDetail.getText().toString()), 20000);
    }

    /** Ends the app and the server as Android would at the end of the process. */
    void close() {
        if (activity != null) activity.pause().stop().destroy();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

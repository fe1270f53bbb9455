/*
 * Follows a home-screen widget from configuration through taps that stop and start recording, with
 * Screencast launched so the recording state is visible. The widget is created through the shadow
 * AppWidgetManager and configured by ScWidgetConfig. image() reads the widget's drawn state as the
 * resource id of the start/stop button's drawable. tap() clicks the widget and delivers the
 * resulting service intent to RecService directly.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void aConfiguredWidgetDrawsTheRecordingStateAndItsTapsStopAndStartARecording() {
        Screencast screen = host.launch().screen();
        assertTrue(host.ready());
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(ScWidgetProvider.class, R.layout.widgetlayout);

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The configuration activity takes the widget id from EXTRA_APPWIDGET_ID. button_one
        // stores 1 under widgetConfig plus the id and returns RESULT_OK.
        Activity config = Robolectric.buildActivity(ScWidgetConfig.class, configure).setup().get();
        config.findViewById(R.id.button_one).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(1, screen.getSharedPreferences("ScPrefs", 0).getInt("widgetConfig" + id, 0));
        assertEquals(R.drawable.startbutton_dark, image(widgets, id));

        screen.recordImage.performClick();
        assertTrue(Host.waitFor(() -> "Recording".equals(screen.statusLabel.getText().toString()), 10000));
        assertEquals(R.drawable.recordbutton_dark, image(widgets, id));

        // While recording, the tap's intent has action 5, and the service returns to ready.
        assertEquals("5", tap(widgets, id));
        assertTrue(host.ready());
        // The restarted server does not record: the widget offers a start again
        assertEquals(R.drawable.startbutton_dark, image(widgets, id));

        // From that state, the tap's intent has action 4, and a new recording starts.
        assertEquals("4", tap(widgets, id));
        assertTrue(Host.waitFor(() -> "Recording".equals(screen.statusLabel.getText().toString()), 10000));
        assertEquals(R.drawable.recordbutton_dark, image(widgets, id));
    }

    private static int image(ShadowAppWidgetManager widgets, int id) {
        ImageView button = (ImageView) widgets.getViewFor(id).findViewById(R.id.widget_startStop);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Taps the widget; the host delivers the intent it starts to RecService. Returns its action. */
    private String tap(ShadowAppWidgetManager widgets, int id) {
        widgets.getViewFor(id).findViewById(R.id.widget_container).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started-service intents without an action are skipped, so the tap's own intent is the
        // one delivered.
        while (tap != null && tap.getAction() == null) {
            tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        host.rec().onStartCommand(tap, 0, 3);
        return tap.getAction();
    }
}

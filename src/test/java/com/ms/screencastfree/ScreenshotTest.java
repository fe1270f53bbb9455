/*
 * Checks how RecService takes and names screenshots: the long-press activity, command intents, the
 * flip-gesture screenshot mode, the continuous mode and the naming settings. Robolectric only
 * records intents as started services, so the tests hand them to host.rec().onStartCommand
 * themselves. Sensor events are pushed through the shadow SensorManager. Tests that never launch
 * Screencast expect names without a date, while launched ones expect the dated form.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    private static File saved(String name) {
        return new File(RecService.getExternalSaveDir(), name);
    }

    /** The app's settings add the date to screenshot names by default. */
    private static File dated(int index) {
        return saved("shot_" + new SimpleDateFormat("MMM_dd_yyyy").format(new Date()) + "_" + index + ".png");
    }

    private static boolean appears(File file) {
        // A file counts as appeared only once it has bytes, so a created but still empty file does
        // not pass.
        return Host.waitFor(() -> file.length() > 0, 5000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SensorEvent tilt(SensorManager sensors, float pitch, long nanos) {
        return SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] { 0, pitch, 0 }).setTimestamp(nanos).build();
    }

    /**
     * A flip is a tilt to pitch 170 and then back to 10, with event timestamps millis apart in
     * nanoseconds. For example, flip(50) sends them at 1_000_000_000 and 1_050_000_000.
     */
    private void flip(long millis) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(tilt(sensors, 170, 1_000_000_000L));
        shadowOf(sensors).sendSensorEventToListeners(tilt(sensors, 10, 1_000_000_000L + millis * 1_000_000L));
    }

    @Test
    public void searchLongPressSavesAScreenshotWithToastShutterAndVibration() throws Exception {
        Activity activity = Robolectric.buildActivity(TakeScreenshotActivity.class).setup().get();
        // TakeScreenshotActivity finishes at once after starting the service, so its started
        // intent is taken from the application shadow and delivered here.
        assertTrue(activity.isFinishing());
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        host.rec().onStartCommand(command, 0, 1);
        File shot = saved("shot_0.png");
        assertTrue(appears(shot));
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(shot)) {
            in.read(magic);
        }
        // The first four bytes must be the PNG signature, showing that the shot was encoded as PNG
        // and not merely created.
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, magic);

        // The toast, the 100 ms vibration and lastFileName are expected only after the host
        // reports the file as written.
        host.fileWritten(shot);
        Host.waitFor(() -> ShadowToast.showedToast("File Saved: 'shot_0.png'"), 2000);
        assertTrue(ShadowToast.showedToast("File Saved: 'shot_0.png'"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100L, shadowOf(vibrator).getMilliseconds());
        assertEquals("shot_0.png", host.rec().lastFileName);
    }

    @Test
    public void theScreenshotReachesTheGallery() throws Exception {
        Screencast screen = host.launch().screen();
        assertTrue(host.ready());
        host.rec().onStartCommand(new Intent("3"), 0, 1);
        File shot = dated(0);
        assertTrue(appears(shot));
        Host.decodable(shot);
        host.fileWritten(shot);
        assertTrue(Host.waitFor(() -> screen.galleryAdapter.contains(shot.getName()), 5000));
    }

    @Test
    public void screenshotModeSnapsOnAShortFlipUntilItsNotificationEndsIt() {
        Screencast screen = host.launch().screen();
        assertTrue(host.ready());
        screen.shutterCheck.performClick();
        Host.waitFor(() -> !screen.pointerCheck.isEnabled(), 3000);
        assertTrue(screen.shutterCheck.isChecked());
        // Checking the shutter box disables the pointer box and posts notification 8783 for
        // screenshot mode.
        Notification mode = shadowOf(notifications()).getNotification(8783);
        assertNotNull(mode);

        flip(200);
        assertTrue(appears(dated(0)));

        // Delivering that notification's intent ends the mode: the box unchecks, the notification
        // is removed, and a later flip saves no dated(1).
        host.rec().onStartCommand(shadowOf(mode.contentIntent).getSavedIntent(), 0, 2);
        Host.waitFor(() -> !screen.shutterCheck.isChecked(), 3000);
        assertFalse(screen.shutterCheck.isChecked());
        assertNull(shadowOf(notifications()).getNotification(8783));
        flip(200);
        Host.waitFor(() -> false, 500);
        assertFalse(dated(1).exists());
    }

    @Test
    public void onlyAFlipOf50To500MillisecondsTakesAShot() {
        // The mode is started on the service without the activity, so names carry no date. Gaps of
        // 40 and 600 ms are rejected, while 50 and 500 ms each give a shot, so both bounds are
        // inclusive.
        host.rec().startScreenshotMode();
        flip(40);
        flip(600);
        Host.waitFor(() -> false, 500);
        assertEquals(0, saved("").list().length);
        flip(50);
        assertTrue(appears(saved("shot_0.png")));
        flip(500);
        assertTrue(appears(saved("shot_1.png")));
    }

    @Test
    public void continuousShotsStartAfterSixSecondsAndFollowEachSavedFile() throws Exception {
        Screencast screen = host.launch().screen();
        assertTrue(host.ready());
        screen.pointerCheck.performClick();
        Host.waitFor(() -> !screen.shutterCheck.isEnabled(), 3000);
        assertNotNull(shadowOf(notifications()).getNotification(8784));
        // In continuous mode no shot exists after 5 s, and one appears by 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(dated(0).exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(appears(dated(0)));

        // The next shot is expected within 2 s once the previous file is reported written.
        host.fileWritten(dated(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(appears(dated(1)));

        // Turning the mode off removes notification 8784, and a later written report no longer
        // leads to dated(2).
        screen.pointerCheck.performClick();
        Host.waitFor(() -> screen.shutterCheck.isEnabled(), 3000);
        assertNull(shadowOf(notifications()).getNotification(8784));
        host.fileWritten(dated(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dated(2).exists());
    }

    @Test
    public void theNextIndexIsFreeInEveryFormat() throws Exception {
        // Indexes 0 and 1 are taken in other formats and 3 as PNG, so the lowest index free in
        // every format is 2, which gives shot_2.png.
        File dir = host.rec().ensureSaveDirectory();
        Files.write(new File(dir, "shot_0.bmp").toPath(), new byte[1]);
        Files.write(new File(dir, "shot_1.jpg").toPath(), new byte[1]);
        Files.write(new File(dir, "shot_3.png").toPath(), new byte[1]);
        assertTrue(host.rec().takeScreenshot());
        assertTrue(appears(saved("shot_2.png")));
    }

    @Test
    public void thePrefixDateAndFormatSettingsNameTheShot() {
        // commit() writes synchronously, so takeScreenshot sees the new prefix, date flag and JPEG
        // format. The shot must also be the only file in the directory.
        RuntimeEnvironment.getApplication().getSharedPreferences("ScPrefs", 0).edit()
                .putString("SS_FILENAME_PREFIX", "snap").putBoolean("SSAPPENDDATE", true)
                .putString("SSFORMAT", "JPEG").commit();
        assertTrue(host.rec().takeScreenshot());
        String date = new SimpleDateFormat("MMM_dd_yyyy").format(new Date());
        assertTrue(appears(saved("snap_" + date + "_0.jpg")));
        assertEquals(Arrays.asList("snap_" + date + "_0.jpg"), Arrays.asList(saved("").list()));
    }
}

/*
 * Exercises recording through the record image of a launched Screencast: starting and stopping by
 * click, stopping from the recording notification, the free version's time limit, and audio. setUp
 * launches the activity and asserts it is ready. recording() then waits up to 10 s for the status
 * label to read Recording. Files are checked in RecService.getExternalSaveDir() under the default
 * video name.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private final Host host = new Host();
    private Screencast screen;

    @Before
    public void setUp() {
        screen = host.launch().screen();
        assertTrue(host.ready());
    }

    @After
    public void tearDown() {
        host.close();
    }

    private boolean recording() {
        return Host.waitFor(() -> "Recording".equals(screen.statusLabel.getText().toString()), 10000);
    }

    private File firstVideo() {
        // Matches the name the app gives its first video under default settings: prefix video, the
        // current date in MMM_dd_yyyy form, and index 0.
        String date = new SimpleDateFormat("MMM_dd_yyyy").format(new Date());
        return new File(RecService.getExternalSaveDir(), "video_" + date + "_0.mp4");
    }

    private NotificationManager notifications() {
        return (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void recordButtonStartsARecordingWithTheDemoNoticeAndStopsIt() {
        screen.recordImage.performClick();
        assertTrue(recording());
        assertTrue(firstVideo().exists());
        assertTrue(host.rec().isRecording());
        assertEquals("Limited Demo Version", Host.dialogTitle());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // The demo dialog's positive button opens the store page of com.ms.screencast, a package
        // id that differs from this app's own.
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 200);
        assertEquals("market://details?id=com.ms.screencast", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.recordImage.performClick();
        assertTrue(host.ready());
        assertFalse(host.rec().isRecording());
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void theNotificationStopsTheRecording() {
        screen.recordImage.performClick();
        assertTrue(recording());
        Notification n = shadowOf(notifications()).getNotification(host.rec().recordingNotificationId);
        // Robolectric does not fire the PendingIntent, so its saved Intent is handed to
        // onStartCommand directly.
        host.rec().onStartCommand(shadowOf(n.contentIntent).getSavedIntent(), 0, 1);
        assertTrue(host.ready());
        assertFalse(host.rec().isRecording());
    }

    @Test
    public void theDemoLimitStopsEveryRecordingAfter21Seconds() {
        screen.recordImage.performClick();
        assertTrue(recording());
        // Main looper time is advanced virtually. After 20 s the recording still runs and one more
        // second ends it, so the limit falls after 20 s and by 21 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(host.rec().isRecording());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.ready());
        assertFalse(host.rec().isRecording());
    }

    @Test
    public void withAudioOnTheMicrophoneReachesTheRecordingAsWholePackets() throws Exception {
        screen.tabViews.get(3).findViewById(R.id.enable_audio_checkbox).performClick();
        screen.recordImage.performClick();
        assertTrue(recording());
        // Before stopping, the file must hold at least two 14336-byte units. After the stop, its
        // length must be an exact multiple of 14336, so no partial unit is left.
        Host.waitFor(() -> firstVideo().length() >= 2 * 14336, 5000);
        screen.recordImage.performClick();
        assertTrue(host.ready());
        assertTrue(firstVideo().length() >= 2 * 14336);
        assertEquals(0, firstVideo().length() % 14336);
    }
}

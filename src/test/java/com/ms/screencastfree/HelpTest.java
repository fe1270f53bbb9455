/*
 * Checks the help dialogs, the player notice, the problem report and the search-key activity. Each
 * test launches the activity through Host and waits for it to be ready. Dialogs are read through
 * Host.dialog, and press clicks one of the latest dialog's buttons, then runs 200 ms of clock so
 * that any dialog it opens is shown. Activities started by a button are read back from the
 * activity's shadow.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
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

    private void press(int button) {
        Host.dialog().getButton(button).performClick();
        // A condition that never holds makes waitFor simply advance the looper for the full 200
        // ms.
        Host.waitFor(() -> false, 200);
    }

    @Test
    public void aNewVersionShowsWhatsNewAndTheEightPageTour() {
        // The first dialog shown after launch is the what's-new notice, and the launch stores the
        // version string under RUNINTRO.
        assertEquals("What's new:", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle()));
        assertEquals("3.2a", screen.getSharedPreferences("ScPrefs", 0).getString("RUNINTRO", ""));
        // Opens the dialog with id 17 directly; pressing its negative button leads into the tour.
        screen.showDialog(17);
        press(AlertDialog.BUTTON_NEGATIVE);
        // Pages 1 to 7 each end their title with (n/8), and seven neutral presses reach page 8,
        // the last.
        for (int page = 1; page < 8; page++) {
            assertTrue(Host.dialogTitle().endsWith("(" + page + "/8)"));
            press(AlertDialog.BUTTON_NEUTRAL);
        }
        assertEquals("Settings Tab:\n(8/8)", Host.dialogTitle());
    }

    @Test
    public void theTimelapseAndScreenshotHelpOpen() {
        // help_image on the fourth tab opens the timelapse help, and that dialog's negative button
        // opens a video link.
        screen.tabViews.get(3).findViewById(R.id.help_image).performClick();
        assertEquals("Timelapse Mode:", Host.dialogTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://www.youtube.com/watch?v=tZEPPS6jlTc", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.tabViews.get(3).findViewById(R.id.pointer_download_image).performClick();
        assertEquals("How to take Screenshots:", Host.dialogTitle());
    }

    @Test
    public void thePlayerNoticeCanBeDismissedForGood() {
        // Each gallery update shows the player notice. The positive button opens a store search,
        // the negative one dismisses the notice, so the third update adds no dialog and
        // saveSettings then writes MOBODISMISS as true.
        Screencast.onGalleryUpdated(screen);
        assertEquals("MoboPlayer Not Found!!", Host.dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=MoboPlayer", shadowOf(screen).getNextStartedActivity().getDataString());
        Screencast.onGalleryUpdated(screen);
        press(AlertDialog.BUTTON_NEGATIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        Screencast.onGalleryUpdated(screen);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        screen.saveSettings();
        assertTrue(screen.getSharedPreferences("ScPrefs", 0).getBoolean("MOBODISMISS", false));
    }

    @Test
    public void reportAProblemMailsTheTextLogsAndDevice() {
        // The report text typed into the dialog's edit view starts the mail body, which then
        // carries device and log sections.
        shadowOf(screen).clickMenuItem(R.id.menu_main_report);
        assertEquals("Report a problem", Host.dialogTitle());
        ((EditText) shadowOf(Host.dialog()).getView()).setText("It stops at once");
        press(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.startsWith("It stops at once\n"));
        assertTrue(body.contains("Device and log information:"));
        assertTrue(body.contains("----Begin ScLog-----"));
        assertTrue(body.contains("Board:\t"));
        assertTrue(body.contains("---------END LOGCAT--------"));
    }

    @Test
    public void theSearchKeyRecordingNoticeClosesAtOnce() {
        // setup runs the whole lifecycle at once; the activity must already be finishing and have
        // shown its toast.
        Activity notice = Robolectric.buildActivity(StartStopRecordingActivity.class).setup().get();
        assertTrue(notice.isFinishing());
        assertEquals("Please buy the full version to use this widget.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Changes settings through the widgets of the fourth tab of a launched Screencast and checks what
 * reaches the ScPrefs preferences and, in one test, what a recording reports to its server. setUp
 * waits for four tabs, clicks the last one and waits until its view has a width, so that its
 * controls are laid out. select() sets a spinner position and pauses so that its listener runs
 * before the next step.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Host host = new Host();
    private Screencast screen;
    private View settings;

    @Before
    public void setUp() {
        screen = host.launch().screen();
        assertTrue(host.ready());
        Host.waitFor(() -> screen.tabHost.getTabWidget().getTabCount() == 4, 3000);
        screen.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
        settings = screen.tabViews.get(3);
        assertTrue(Host.waitFor(() -> settings.getWidth() > 0, 3000));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private SharedPreferences prefs() {
        return screen.getSharedPreferences("ScPrefs", 0);
    }

    private void select(int spinner, int position) {
        ((Spinner) settings.findViewById(spinner)).setSelection(position);
        Host.waitFor(() -> false, 300);
    }

    @Test
    public void theSettingsAreKeptAndUsedByTheNextRecording() {
        // Quality position 0 stores High and reports res 1.0. Fps position 1 stores 15.
        // Orientation position 3 stores Rotate Left, which is reported as land 270.
        select(R.id.video_quality_spinner, 0);
        select(R.id.video_fps_spinner, 1);
        select(R.id.video_orientation_spinner, 3);
        settings.findViewById(R.id.invert_checkbox).performClick();
        // This click removes the date from video names, and the prefix box gains _clip after its
        // default text, so the first file is expected to be video_clip_0.mp4.
        settings.findViewById(R.id.video_appenddate_checkbox).performClick();
        ((EditText) settings.findViewById(R.id.settings_video_filename_editbox)).getText().append("_clip");
        assertEquals(15, prefs().getInt("FPS", 0));
        assertEquals("High", prefs().getString("VIDEO_RES", ""));
        assertEquals("Rotate Left", prefs().getString("ORIENTATION", ""));

        screen.recordImage.performClick();
        assertTrue(Host.waitFor(() -> "Recording".equals(screen.statusLabel.getText().toString()), 10000));
        SocketClient server = host.rec().connection;
        server.drainResponses();
        // The colon-separated query gets one reply line per item, in the same order.
        server.writeLine("gfps:gres:gland:ginv:gfile");
        assertEquals("fps = 15", server.readLine());
        assertEquals("res = 1.0", server.readLine());
        assertEquals("land = 270", server.readLine());
        assertEquals("inv = 1", server.readLine());
        assertEquals("file = " + new File(RecService.getExternalSaveDir(), "video_clip_0.mp4"), server.readLine());
    }

    @Test
    public void aPrefixTakesOnlyLettersDigitsAndUnderscores() {
        EditText box = (EditText) settings.findViewById(R.id.settings_screenshot_filename_editbox);
        // An append with a disallowed character is refused as a whole: -1 leaves shot unchanged
        // and shows the toast, while _2b is accepted.
        box.getText().append("-1");
        assertEquals("shot", box.getText().toString());
        assertEquals("Only letters, numbers and '_' are allowed", ShadowToast.getTextOfLatestToast());
        box.getText().append("_2b");
        assertEquals("shot_2b", screen.shotPrefix);
        // shotPrefix follows the box at once, and saveSettings writes it to the preferences.
        screen.saveSettings();
        assertEquals("shot_2b", prefs().getString("SS_FILENAME_PREFIX", ""));
    }

    @Test
    public void thirtyFramesASecondOrMoreWarnsOnlyOnAChange() {
        int shown = ShadowDialog.getShownDialogs().size();
        // Position 3 adds no dialog, while position 4 shows the CAUTION dialog and stores 30.
        select(R.id.video_fps_spinner, 3);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        select(R.id.video_fps_spinner, 4);
        assertEquals("CAUTION:", Host.dialogTitle());
        assertEquals(30, prefs().getInt("FPS", 0));
    }

    @Test
    public void theTimelapseDialogSetsTheMultiplier() {
        screen.timelapseText.performClick();
        assertEquals("Timelapse Multiplier:", Host.dialogTitle());
        ((SeekBar) Host.dialog().findViewById(R.id.seekBar_speed)).setProgress(4);
        Host.dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.waitFor(() -> "4x".equals(screen.timelapseText.getText().toString()), 2000);
        assertEquals("4x", screen.timelapseText.getText().toString());
        assertEquals(4, prefs().getInt("TIMELAPSE", 0));
    }

    @Test
    public void aTouchPointerIsExportedToPointerBin() {
        // Position 2 writes pointer.bin of 32*32*4 = 4096 bytes into the files directory and
        // stores its absolute path; position 0 stores None.
        select(R.id.touch_indicator_spinner, 2);
        File pointer = new File(screen.getFilesDir(), "pointer.bin");
        assertEquals(pointer.getAbsolutePath(), prefs().getString("TOUCHINDICATOR", ""));
        assertEquals(32 * 32 * 4, pointer.length());
        select(R.id.touch_indicator_spinner, 0);
        assertEquals("None", prefs().getString("TOUCHINDICATOR", ""));
    }

    @Test
    public void autoHideIsRefusedInTheFreeVersion() {
        // The click is undone: the box stays unchecked, and a toast states the reason.
        screen.autoHideCheck.performClick();
        assertFalse(screen.autoHideCheck.isChecked());
        assertEquals("This feature is only available in the paid version.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        RatingBar bar = (RatingBar) settings.findViewById(R.id.ratingBar);
        // Four stars start nothing. Five stars open this package's store page, set RATED and hide
        // the recommendation view.
        bar.setRating(4);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        bar.setRating(5);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.ms.screencastfree", store.getDataString());
        assertTrue(prefs().getBoolean("RATED", false));
        assertEquals(View.GONE, settings.findViewById(R.id.recomm_view).getVisibility());
    }
}

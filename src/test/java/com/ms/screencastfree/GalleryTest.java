/*
 * Exercises the gallery tab's selection, its action bar and its context menu. setUp writes a
 * one-byte video and a one-byte screenshot into RecService's save folder and registers each with
 * Host.decodable so the media retriever returns a frame for it. It then launches the activity,
 * switches to tab 1 and waits until the grid shows both files. The tests pick rows by each name's
 * index in galleryAdapter.files, because they do not fix the grid's order.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Host host = new Host();
    private Screencast screen;
    private File video, shot;

    @Before
    public void setUp() throws Exception {
        File dir = RecService.getExternalSaveDir();
        video = new File(dir, "video_0.mp4");
        shot = new File(dir, "shot_0.png");
        for (File file : new File[] { video, shot }) {
            // One byte is enough, since the file only has to exist; its size and frame come from
            // the retriever shadow.
            Files.write(file.toPath(), new byte[] { 1 });
            Host.decodable(file);
        }
        screen = host.launch().screen();
        assertTrue(host.ready());
        // Waits for all four tabs to be present before clicking the one at index 1.
        Host.waitFor(() -> screen.tabHost.getTabWidget().getTabCount() == 4, 3000);
        screen.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(Host.waitFor(() -> screen.galleryGrid.getChildCount() == 2, 10000));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a context menu item whose menu info names the grid row at position, as a long press
     * on that row would.
     */
    private RoboMenuItem contextItem(int id, int position) {
        View row = screen.galleryGrid.getChildAt(position);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, 0);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    @Test
    public void aTapSelectsAndTheActionBarDeletesTheSelectedFile() {
        // Flipper child 1 is shown while nothing is selected; a tap on a row selects it and
        // switches to child 0, which holds the action buttons.
        assertEquals(1, screen.galleryFlipper.getDisplayedChild());
        int position = screen.galleryAdapter.files.indexOf("video_0.mp4");
        screen.galleryGrid.performItemClick(screen.galleryGrid.getChildAt(position), position, 0);
        assertEquals(0, screen.galleryFlipper.getDisplayedChild());

        screen.galleryFlipper.findViewById(R.id.button3_gallery_delete).performClick();
        assertEquals("Permanently Delete 1 Video(s)?", Host.dialogTitle());
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes later on the looper; the grid dropping to one child marks it done,
        // after which only the video is gone and the flipper is back on child 1.
        Host.waitFor(() -> screen.galleryGrid.getChildCount() == 1, 3000);
        assertFalse(video.exists());
        assertTrue(shot.exists());
        assertEquals(1, screen.galleryAdapter.getCount());
        assertEquals(1, screen.galleryFlipper.getDisplayedChild());
    }

    @Test
    public void theActionBarViewsAndSharesTheSelectedFile() {
        int position = screen.galleryAdapter.files.indexOf("video_0.mp4");
        screen.galleryGrid.performItemClick(screen.galleryGrid.getChildAt(position), position, 0);
        screen.galleryFlipper.findViewById(R.id.button1_gallery_help).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(video.getAbsolutePath(), view.getData().getPath());

        // The row is tapped again before sharing; after the share, getCheckedCount must be 0.
        screen.galleryGrid.performItemClick(screen.galleryGrid.getChildAt(position), position, 0);
        screen.galleryFlipper.findViewById(R.id.button2_gallery_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT
        // extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/mp4", share.getType());
        assertEquals(0, screen.galleryAdapter.getCheckedCount());
    }

    @Test
    public void theContextMenuRenamesAFileInItsPlace() {
        int position = screen.galleryAdapter.files.indexOf("shot_0.png");
        // Here the item id context_action_delete brings up the rename dialog, whose title shows
        // the name without its extension.
        screen.onContextItemSelected(contextItem(R.id.context_action_delete, position));
        assertEquals("Rename 'shot_0':", Host.dialogTitle());
        ((EditText) Host.dialog().findViewById(R.id.value)).setText("beach");
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename completes later; once the old file is gone, the new name must keep the .png
        // extension and replace the adapter's entry at the same index.
        Host.waitFor(() -> !shot.exists(), 2000);
        assertFalse(shot.exists());
        assertTrue(new File(shot.getParentFile(), "beach.png").exists());
        assertEquals("beach.png", screen.galleryAdapter.files.get(position));
    }
}

/*
 * Drives the app from launch through Host, which starts the Screencast activity and its RecService
 * and is closed after each test. The first test checks a normal start. The second clears the
 * service's connected flag and reruns the startup checks to reach the no-root path.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launcherOpensFourTabsAndTheServiceTurnsTheRecordTabReady() {
        host.launch();
        assertTrue(host.ready());
        assertTrue(Host.waitFor(() -> host.screen().tabHost.getTabWidget().getTabCount() == 4, 3000));
        // After a single launch, exactly one client is expected to be registered with the service.
        assertEquals(1, host.rec().clients.size());
        assertEquals("Ready", host.screen().statusLabel.getText().toString());
    }

    @Test
    public void withoutRootTheRecordTabShowsTheRootErrorAndItsArticle() {
        host.launch();
        assertTrue(host.ready());
        // Clearing connected before sendStartupChecks makes the checks report no root even though
        // launch succeeded. The record image then has no click listener, and the dialog's positive
        // button opens a page whose data names rooting-explained.
        host.rec().connected = false;
        Screencast.sendStartupChecks(host.screen());
        assertTrue(Host.waitFor(() -> "Could Not Get Root Permission!".equals(host.screen().statusDetail.getText().toString()), 5000));
        assertFalse(host.screen().recordImage.hasOnClickListeners());
        assertEquals("Root Access Not Available", Host.dialogTitle());
        Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> false, 200);
        assertTrue(shadowOf(host.screen()).getNextStartedActivity().getDataString().contains("rooting-explained"));
    }
}

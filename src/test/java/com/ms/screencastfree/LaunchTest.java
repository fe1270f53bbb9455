package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(1, host.rec().clients.size());
        assertEquals("Ready", host.screen().statusLabel.getText().toString());
    }
}

/*
 * Talks to RecService through its handler with Messages and checks the codes it sends back, plus
 * the orientation and file name it gives its server connection. setUp registers a Messenger with a
 * what-0 message, and that Messenger's handler collects reply codes into codes on the main looper.
 * setUp then waits up to 10 s for the service to be connected and for its SocketClient to pass
 * checkConnection, which each test relies on.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    private final Host host = new Host();
    private final List<Integer> codes = new ArrayList<>();
    private RecService rec;

    @Before
    public void setUp() {
        rec = host.rec();
        Message register = Message.obtain(null, 0);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 128) { // the benchmark's stats lines come by themselves
                    codes.add(msg.what);
                }
            }
        });
        rec.handler.sendMessage(register);
        assertTrue(Host.waitFor(() -> rec.connected && rec.connection.checkConnection(), 10000));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private SharedPreferences prefs() {
        return rec.getSharedPreferences("ScPrefs", 0);
    }

    private int probe() {
        shadowOf(Looper.getMainLooper()).idle(); // codes that ending threads left queued come first
        codes.clear();
        // Message 8 asks for a status, and the last code received is taken as the answer.
        rec.handler.sendEmptyMessage(8);
        Host.waitFor(() -> !codes.isEmpty(), 5000);
        return codes.get(codes.size() - 1);
    }

    @Test
    public void theStatusProbeAnswersBenchmarkThenRecordingThenConnectedThenLost() {
        // Each answer follows the state set just before the probe. The test expects 122 at first,
        // 120 while recording, 130 once message 14 has created the benchmark file, and 107 after
        // message 16 ends the stats thread and the connection is dropped.
        assertEquals(122, probe());
        rec.startRecording(new Bundle());
        assertEquals(120, probe());
        rec.stopRecording();
        rec.handler.sendEmptyMessage(14);
        // Only the stats thread talks to the server while the benchmark runs
        Host.waitFor(() -> rec.benchmarkFile != null && rec.benchmarkFile.exists(), 5000);
        assertEquals(130, probe());
        rec.handler.sendEmptyMessage(16);
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RecordingStatsThread), 5000);
        rec.connection.disconnect();
        assertEquals(107, probe());
    }

    @Test
    public void withoutRootOrNeonEveryBroadcastIsReplaced() throws Exception {
        // broadcastCode replaces the code it is given. With connected false, 122 arrives as 109;
        // once neonSupported is also false, it arrives as 131.
        rec.connected = false;
        codes.clear();
        rec.broadcastCode(122);
        Host.waitFor(() -> !codes.isEmpty(), 2000);
        assertEquals(List.of(109), codes);

        // neonSupported is private, so it is set through reflection.
        Field neon = RecService.class.getDeclaredField("neonSupported");
        neon.setAccessible(true);
        neon.set(rec, false);
        codes.clear();
        rec.broadcastCode(122);
        Host.waitFor(() -> !codes.isEmpty(), 2000);
        assertEquals(List.of(131), codes);
    }

    @Test
    public void theOrientationSentFollowsTheSettingAndTheRotation() {
        // Each row is the setting, the display rotation and the expected land value. Under Auto,
        // rotation 1 gives 270 and rotation 3 gives 90. The fixed settings ignore rotation, as No
        // Rotation at rotation 1 giving 0 shows.
        String[][] cases = { { "Auto", "1", "270" }, { "Auto", "3", "90" }, { "Auto", "0", "0" },
                { "Rotate Left", "0", "270" }, { "Rotate Right", "0", "90" }, { "No Rotation", "1", "0" } };
        for (String[] c : cases) {
            prefs().edit().putString("ORIENTATION", c[0]).commit();
            shadowOf(rec.display).setRotation(Integer.parseInt(c[1]));
            rec.startRecording(new Bundle());
            // Older responses are drained so that the next line read answers this gland query.
            rec.connection.drainResponses();
            rec.connection.writeLine("gland");
            assertEquals(c[0] + " at " + c[1], "land = " + c[2], rec.connection.readLine());
            rec.stopRecording();
        }
    }

    @Test
    public void theNextVideoNameSkipsTakenMp4IndexesOnly() throws Exception {
        // Only mp4 files count as taken: clip_0.mp4 moves the index to 1, but clip_1.png does not
        // move it to 2. With the date appended, no dated clip exists, so the index restarts at 0.
        // The returned path carries no extension.
        File dir = rec.ensureSaveDirectory();
        Files.write(new File(dir, "clip_0.mp4").toPath(), new byte[1]);
        Files.write(new File(dir, "clip_1.png").toPath(), new byte[1]);
        prefs().edit().putString("VID_FILENAME_PREFIX", "clip").putBoolean("VIDAPPENDDATE", false).commit();
        rec.loadPreferences();
        assertEquals(dir + "/clip_1", rec.nextRecordingPath());

        prefs().edit().putBoolean("VIDAPPENDDATE", true).commit();
        rec.loadPreferences();
        String date = new SimpleDateFormat("MMM_dd_yyyy").format(new Date());
        assertEquals(dir + "/clip_" + date + "_0", rec.nextRecordingPath());
    }
}

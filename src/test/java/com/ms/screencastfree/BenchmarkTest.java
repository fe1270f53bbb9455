/*
 * Drives the benchmark tab end to end under Robolectric. Each test launches the activity through
 * Host, waits until the service reports it is ready, presses the benchmark button and then polls
 * the tab's text views while Host.waitFor moves the main looper's clock on. The tests cover a full
 * run that stores its scores in the ScPrefs preferences, a run fed a non-numeric fps line over a
 * SocketClient, and an early stop. tearDown closes the host so the threads and the native process
 * end before the next test.
 */
package com.ms.screencastfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenchmarkTest {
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

    /**
     * Reads a text view from the tab at index 2 of tabViews, where the benchmark's stat and score
     * labels live.
     */
    private String text(int id) {
        return ((TextView) screen.tabViews.get(2).findViewById(id)).getText().toString();
    }

    /**
     * The file the benchmark run writes on external storage; a test waits for it to vanish to know
     * the run's cleanup finished.
     */
    private static File benchmarkFile() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "benchmark_test.mp4");
    }

    @Test
    public void theBenchmarkShowsItsStatsAndKeepsTheLatestAndBestScore() {
        screen.benchmarkButton.performClick();
        assertTrue(Host.waitFor(() -> "Stop Benchmark".equals(screen.benchmarkButton.getText().toString()), 5000));
        assertTrue(Host.waitFor(() -> text(R.id.text_stat_1).startsWith("Recording Length"), 5000));
        int[] progress = { 0 }; // the ready state that follows the score sets it back to 0
        assertTrue(Host.waitFor(() -> {
            progress[0] = Math.max(progress[0], screen.benchmarkProgress.getProgress());
            return text(R.id.text_score_latest).matches("Encoding Score: [1-9][0-9]*");
        }, 15000));
        assertTrue(progress[0] > 0);
        assertTrue(text(R.id.text_stat_3).startsWith("Total Frames"));
        assertTrue(text(R.id.text_stat_4).startsWith("Frames/sec"));
        SharedPreferences prefs = screen.getSharedPreferences("ScPrefs", 0);
        int score = prefs.getInt("LATEST_SCORE", 0);
        // The best label ends with a space, and in a fresh test with no earlier run the best score
        // must equal the latest one.
        assertEquals("Best Score: " + score + " ", text(R.id.text_score_best));
        assertEquals(score, prefs.getInt("BEST_SCORE", 0));
        assertTrue(host.ready());
        assertTrue(Host.waitFor(() -> !benchmarkFile().exists(), 5000)); // the thread deletes it after the ready state

        // A lower score of 1 changes only the latest label; the best label keeps the earlier,
        // higher score.
        screen.showScore(1);
        assertEquals("Encoding Score: 1", text(R.id.text_score_latest));
        assertEquals("Best Score: " + score + " ", text(R.id.text_score_best));
    }

    @Test
    public void aNonNumericFpsInTheStatsDoesNotEndTheRunBeforeItsCleanUp() {
        screen.benchmarkButton.performClick();
        assertTrue(Host.waitFor(() -> "Stop Benchmark".equals(screen.benchmarkButton.getText().toString()), 5000));
        SocketClient server = new SocketClient();
        assertTrue(server.connect());
        // Sends a stats line through a SocketClient connection while the benchmark runs; its fps
        // field is not a number.
        server.writeLine("sfps nan");
        assertTrue(Host.waitFor(() -> text(R.id.text_stat_4).contains("nan fps"), 5000));
        // A valid line follows, so the run must still reach a score and delete its file after the
        // bad one.
        server.writeLine("sfps 60");
        server.disconnect();
        assertTrue(Host.waitFor(() -> text(R.id.text_score_latest).matches("Encoding Score: [1-9][0-9]*"), 15000));
        assertTrue(host.ready());
        assertTrue(Host.waitFor(() -> !benchmarkFile().exists(), 5000));
    }

    @Test
    public void stopEndsTheBenchmarkEarlyWithoutAScore() {
        screen.benchmarkButton.performClick();
        assertTrue(Host.waitFor(() -> "Stop Benchmark".equals(screen.benchmarkButton.getText().toString()), 5000));
        screen.benchmarkButton.performClick();
        assertTrue(host.ready());
        assertEquals("Start Benchmark", screen.benchmarkButton.getText().toString());
        // Lets a second of clock pass, so any late score write would have landed before
        // LATEST_SCORE is checked for 0.
        Host.waitFor(() -> false, 1000);
        assertEquals(0, screen.getSharedPreferences("ScPrefs", 0).getInt("LATEST_SCORE", 0));
        assertFalse(host.rec().isRecording());
    }
}

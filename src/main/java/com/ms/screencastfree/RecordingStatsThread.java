package com.ms.screencastfree;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;

/**
 * The thread polls recording stats and, when the run completes, reports a benchmark score.
 */
final class RecordingStatsThread extends Thread {
    private RecService service;
    volatile boolean stopRequested = false;

    public RecordingStatsThread(final RecService service) {
        super();
        this.service = service;
        // start() is called last so run() sees service already assigned.
        start();
    }

    @Override
    public final void run() {
        if (service.startBenchmark()) {
            double fps = 0.0;
            int frameCount = 0;
            String memUsed = "";
            String recLen = "";
            String totalFrames = "";
            String recFps = "";
            int progress = 0;

            // The loop ends on a stop request or once the frame count reaches service.benchmarkFrames.
            while (!stopRequested && frameCount < service.benchmarkFrames) {
                service.connection.drainResponses();
                service.connection.writeLine("st");
                String recLine = service.connection.readLine();
                // Lines are read until readLine returns null, which consumes the whole reply to
                // one "st" command.
                while (recLine != null) {
                    if (recLine.contains("Recording Length")) {
                        recLen = recLine;
                    } else if (recLine.contains("Memory Used")) {
                        memUsed = recLine;
                    } else if (recLine.contains("Total Frames")) {
                        try {
                            // The frame count is the text between the first '(' and ')'. If that
                            // text does not parse, the count resets to 0.
                            frameCount = Integer.parseInt(recLine.substring(recLine.indexOf('(') + 1, recLine.indexOf(')')));
                        } catch (NumberFormatException nfe) {
                            service.logError(nfe.getMessage());
                            nfe.printStackTrace();
                            frameCount = 0;
                        }
                        // This is the percentage of benchmarkFrames reached. For example, 150 of 300
                        // gives 50, using integer division.
                        progress = frameCount * 100 / service.benchmarkFrames;
                        totalFrames = recLine;
                    } else if (recLine.contains("Frames/sec")) {
                        try {
                            // As with the frame count, an fps that does not parse resets to 0.
                            fps = Double.parseDouble(recLine.substring(recLine.indexOf("=") + 1, recLine.indexOf(" fps")));
                        } catch (NumberFormatException nfe) {
                            service.logError(nfe.getMessage());
                            nfe.printStackTrace();
                            fps = 0.0;
                        }
                        recFps = recLine;
                    }
                    recLine = service.connection.readLine();
                }

                // A value not found in this reply keeps the one from the previous poll. Each message
                // gets its own bundle, so the handler never reads one that the next poll changes.
                final Bundle b = new Bundle();
                b.putString("RECLEN", recLen);
                b.putString("MEM", memUsed);
                b.putString("FRAMES", totalFrames);
                b.putString("FPS", recFps);
                b.putInt("PROGRESS", progress);
                final Message msg = Message.obtain(null, 128);
                msg.setData(b);
                service.handler.sendMessage(msg);
                try {
                    Thread.sleep(200);      // poll every 200ms
                } catch (InterruptedException ie) {
                    service.logError(ie.getMessage());
                    ie.printStackTrace();
                }
            }

            // A score is sent only when the loop ended by reaching benchmarkFrames. For example, fps 10
            // with threadCount 2 gives a factor of 1.5; at 480x800 and scaledDensity 1.5 that is
            // 10*1.5*384000*1.5/768 = 11250.
            if (!stopRequested) {
                // report the benchmark score
                final DisplayMetrics dm = new DisplayMetrics();
                service.display.getMetrics(dm);
                final int framesScore = (int) (fps * (0.5 + 0.5 * service.threadCount) * dm.widthPixels * dm.heightPixels * dm.scaledDensity / 768.0);
                final Message msg = Message.obtain(null, 129);
                msg.arg1 = framesScore;
                service.handler.sendMessage(msg);
            }
            // Cleanup runs whether the loop stopped or completed.
            service.stopMonitor();
            service.stopRecording();
            if (service.benchmarkFile.exists()) {
                service.benchmarkFile.delete();
            }
        }
    }
}

package com.ms.screencastfree;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

/**
 * Copies filtered logcat output to a file until stopRequested is set or the stream ends.
 */
final class LogcatWriterThread extends Thread {
	private RecService service;
	private BufferedReader reader;
	private FileWriter writer;
	volatile boolean stopRequested;
	private Process logcatProcess;
	
	public LogcatWriterThread(final RecService service) {
		super();
		this.service = service;
		try {
			// The filter keeps AndroidRuntime errors, DEBUG and the app tag at every level, and
			// errors only for everything else.
			logcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "AndroidRuntime:E DEBUG:V " + Screencast.logTag + ":V  *:E"});
			reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
			writer = new FileWriter("/mnt/sdcard/Screencast.log");
			stopRequested = false;
			// The thread is started only if both the process and the file opened.
			start();
		} catch (Exception e) {
            service.logError(e.getMessage());
			// A logcat already started for a file that did not open is not left running.
			if (logcatProcess != null) logcatProcess.destroy();
		}
	}
	
	@Override
	public final void run() {
		final String sep = System.getProperty("line.separator");
		String line;
		try {
			// stopRequested is seen only between lines, since readLine blocks until the next line
			// arrives.
			while (!stopRequested) {
				line = reader.readLine();
				if (line != null) {
					writer.write(line);
					writer.write(sep);
					// Flushing each line keeps the file current if the process is killed.
					writer.flush();
				} else {
					break;
				}
			}
		} catch (Exception e) {
		    service.logError(e.getMessage());
		} finally {
			// The file and the reader are closed and the logcat child destroyed on every exit, so
			// none outlives the thread.
			try {
				writer.close();
				reader.close();
			} catch (Exception e) {
			    service.logError(e.getMessage());
			}
			logcatProcess.destroy();
		}
	}	
}

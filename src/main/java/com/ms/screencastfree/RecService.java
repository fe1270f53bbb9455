/*
 * Runs a started and bound Android service that drives a native screen-recording server through a
 * root shell and a socket connection. Intents, including taps on its own notifications, carry
 * numeric action strings that onStartCommand forwards to a handler as message codes, and bound
 * clients get a Messenger and receive replies through broadcast. startServer gets a root process
 * and prepares busybox, then connectToServer starts the server if no native process is found and
 * opens a SocketClient, with up to three attempts. Recording, benchmark and screenshot commands
 * follow one order: colon-joined set arguments, a get query whose replies are only logged, a start
 * command, and, for recordings, an "isrec" check. Preferences are reloaded before each screenshot
 * and each preference-driven recording, and a DirectoryWatcher is kept in step with whether
 * external storage can be written.
 */
package com.ms.screencastfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public class RecService extends Service {

    // Service stuff
    private Process serverProcess;
    /**
     * Writes to the root shell's standard input; sendCommand falls back to startServer and then
     * this stream when it is given null.
     */
    private DataOutputStream commandStream;
    private SharedPreferences prefs;
    /**
     * When true, nextRecordingPath puts the current date between the prefix and the counter; it is
     * reloaded from "VIDAPPENDDATE" with false as the fallback.
     */
    private boolean appendDateToVideo = false;

    // Threads
    RecordingThread recordingThread;
    RecordingStatsThread statsThread;
    private LogcatWriterThread monitor;
    private DirectoryWatcher fileTracker;

    // Some flags and such
    boolean audioEnabled = false, hideNotifications = false;
    private boolean shutterEnabled = true, hapticEnabled = true;
    /**
     * The notification ids below double as mode selectors: showNotification compares its id
     * argument against them to pick the icon, title and tap command.
     */
    int recordingNotificationId = 8782;
    int continuousShotNotificationId = 8784;
    int timelapseNotificationId = 8785;
    String videoResolution = "Normal";
    String orientation = "Auto";
    String screenshotFormat = "PNG";
    private String videoFilePrefix = "video";
    String screenshotFilePrefix = "shot";
    private int screenshotNotificationId = 8783;
    boolean invertColors = false;
    /**
     * Sent to the server as "sfps"; the "FPS" preference overrides this default.
     */
    int fps = 21;
    /**
     * Sent as "stl"; a value of 1 gives the plain recording notification and any other value the
     * timelapse one.
     */
    int timelapseInterval = 1;
    String touchIndicator = "None";
    int benchmarkFrames = 250;
    /**
     * The processor count, sent as "sthr" for both normal and benchmark recordings.
     */
    int threadCount = Runtime.getRuntime().availableProcessors();
    long lastTime = 0L;
    boolean busy = false;

    // Various containers for data
    String lastFileName = "";
    /**
     * Allocated in onCreate as 256 buffers of 2048*bufferScale bytes, which is 14336 bytes each
     * with bufferScale 7.
     */
    byte[][] frameBuffers;
    /**
     * Laid out by onCreate as the header text, then 2*bufferScale*1024 bytes of sample space, then
     * a two-byte newline char at the end.
     */
    ByteBuffer audioBuffer;
    AudioRecord audioRecord;
    /**
     * Receivers for broadcast; any Messenger whose send throws RemoteException is dropped from the
     * list.
     */
    ArrayList<Messenger> clients = new ArrayList<>();

    // Message Handler and Messenger for service IPCs
    Handler handler;
    private Messenger messenger;
    SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener sensorListener;

    // Recording
    File saveDir;
    File benchmarkFile;
    boolean appendDateToScreenshot = false;

    // Fun stuff
    private Vibrator vibrator;

    // Logging related
    private String logTag = Screencast.logTag;
    private String logPrefix = "RecService";

    // Main display object
    Display display;
    private int pixelFormat = 0;
    /**
     * True only when the display reports pixel format 5, and passed to the server as "sbgra 1" or
     * "sbgra 0".
     */
    boolean bgra = false;

    /**
     * Called when the service is being created
     * Loads preferences and initializes some objects
     */
    @Override
    public void onCreate() {
        logWarning("onCreate called");
        super.onCreate();
        // Every postEmptyMessage call goes through this handler, so it must exist before
        // loadPreferences and any other step that could post.
        handler = new ServiceMessageHandler(this);
        messenger = new Messenger(handler);

        // One toast is reused; showSavedToast changes its text and takeScreenshot cancels it
        // before a new capture.
        toast = Toast.makeText(getApplication(), "", Toast.LENGTH_SHORT);

        frameBuffers = new byte[256][2048*bufferScale];
        // audioHeader and bufferScale are field initializers, so they are set before onCreate
        // runs; with "adata " (6 chars) and bufferScale 7 the capacity is 14336+6+2 = 14344 bytes.
        audioBuffer = ByteBuffer.allocate(2*bufferScale*1024 + audioHeader.length()+2);
        audioBuffer.put(audioHeader.getBytes(), 0, audioHeader.length());
        // Skips the sample area, so the position becomes 14336+6 = 14342 and putChar fills the
        // last two bytes, 14342 and 14343.
        audioBuffer.position(2*bufferScale*1024+audioHeader.length());
        audioBuffer.putChar('\n');
        loadPreferences();

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        pixelFormat = display.getPixelFormat();
        logInfo("PIX_FMT = "+Integer.toString(pixelFormat));
        // 5 is the BGRA_8888 pixel format
        if (display.getPixelFormat() == 5)
            this.bgra = true;
        // A nonzero result counts as NEON support; when it is false, startServer refuses to run
        // and broadcast swaps every outgoing message for code 131.
        if (Exec.hasNeon() != 0) {
            neonSupported = true;
        } else {
            neonSupported = false;
        }
        logInfo("RecService created");
    }

    /**
     * Handle an intent that was sent to the service, such as taking a screenshot
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logWarning("onStartCommand called");
        // START_STICKY restarts can deliver a null intent, which is ignored here.
        if (intent != null) {
            final String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                // The action must be a decimal integer, since it is used directly as the handler
                // message code; showNotification sets it to 5, 18 or 21 for notification taps.
                postEmptyMessage(Integer.parseInt(action));
            }
        }
        // Run until explicitly stopped
        return START_STICKY;
	}

    /*
     * Stops the audio thread, the root shell, the server connection, the watchers and screenshot
     * mode
     */
	@Override
    public void onDestroy() {
        if (recordingThread != null) {
            // Only a flag is set; the recording thread has to notice it and end on its own.
            recordingThread.stopRequested = true;
        }
        if (serverProcess != null) {
            serverProcess.destroy();
        }
        if (connection != null) {
            // The server is told to quit before the socket is closed, and clearing the field stops
            // later calls from reusing the old client.
            connection.writeLine("quit");
            connection.disconnect();
            connection = null;
        }
        stopMonitor();
        stopScreenshotMode();
        if (this.fileTracker != null) {
            fileTracker.stop();
            fileTracker = null;
        }

        logInfo("RecService destroyed");
        Toast.makeText(this, "RecService Destroyed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private int sampleRate = 22050;
    int bufferScale = 7;

	/**
	 * The buffer is 2*7*1024*50 = 716800 bytes, which at 22050 Hz mono 16-bit is about 16 seconds
	 * of samples.
	 */
	public final void initAudioRecord() {
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 2*bufferScale*1024*50);
    }

	String audioHeader = "adata ";

    boolean connected = false;

	/**
	 * A non-null sensorManager marks screenshot mode as active, so a repeated call does nothing;
	 * the notification and message 132 follow only when the orientation listener registers.
	 */
	public final void startScreenshotMode() {
        if (sensorManager == null) {
        	// Clears silent so that showSavedToast reports the files this mode saves.
        	this.silent = false;
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            sensorListener = new FaceSensorListener(this);
            if (sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                showNotification(screenshotNotificationId, "Screenshot mode is active", "Tap to exit Screenshot mode");
        		postEmptyMessage(132);
            }
        }
	}

	/**
	 * Unregister the sensor listener and cancel the associated notification
	 */
	public final void stopScreenshotMode() {
        // Mirrors startScreenshotMode; nulling sensorManager lets a later start register the
        // listener again, and message 133 is posted only when the mode was active.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .cancel(screenshotNotificationId);
            sensorManager = null;
    		postEmptyMessage(133);
        }
	}

	/**
	 * Load preferences from shared preferences xml file
	 */
    final void loadPreferences() {
        // Each getter falls back to the field's current value, so the field initializers act as
        // defaults until a key is stored; the two date flags fall back to false.
        prefs = getSharedPreferences("ScPrefs", MODE_PRIVATE);
        prefs.edit();
        fps = prefs.getInt("FPS", fps);
        videoResolution = prefs.getString("VIDEO_RES", videoResolution);
        videoFilePrefix = prefs.getString("VID_FILENAME_PREFIX", videoFilePrefix);
        screenshotFilePrefix = prefs.getString("SS_FILENAME_PREFIX", screenshotFilePrefix);
        orientation = prefs.getString("ORIENTATION", orientation);
        screenshotFormat = prefs.getString("SSFORMAT", screenshotFormat);
        audioEnabled = prefs.getBoolean("AUDIO_EN", audioEnabled);
        invertColors = prefs.getBoolean("INVERT", invertColors);
        appendDateToVideo = prefs.getBoolean("VIDAPPENDDATE", false);
        appendDateToScreenshot = prefs.getBoolean("SSAPPENDDATE", false);
        timelapseInterval = prefs.getInt("TIMELAPSE", timelapseInterval);
        hideNotifications = prefs.getBoolean("HIDENOTIFICATIONS", hideNotifications);
        shutterEnabled = prefs.getBoolean("ENABLESHUTTER", shutterEnabled);
        hapticEnabled = prefs.getBoolean("ENABLEHAPTIC", hapticEnabled);
        touchIndicator = prefs.getString("TOUCHINDICATOR", touchIndicator);
    }

    /*
     * Use messaging to delegate tasks to the handler, passing the code as arg1 of message 116
     */
    public final void sendHandlerMessage(int msgId) {
        // The requested code travels in arg1 of a message with what = 116, so the handler must
        // unpack it from there.
        Message rm = Message.obtain(null, 116);
        rm.arg1 = msgId;
        handler.sendMessage(rm);
    }

    void broadcastCode(int code) {
        broadcast(Message.obtain(null, code));
    }

    /**
     * The code a caller asks for reaches clients only when NEON is supported and the root shell is
     * connected; otherwise every client gets 131 or 109 instead.
     */
    void broadcast(Message msg) {
        if (!neonSupported)
            msg = Message.obtain(null, 131);
        else if (!connected)
            msg = Message.obtain(null, 109);
        // Walking from the end means removing a dead client does not shift the indices still to be
        // visited.
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                clients.get(i).send(msg);
            } catch (RemoteException e) {
                clients.remove(i);
            }
        }
    }

    /*
     * Ask the native server over the connection whether it is recording ("isrec" command)
     */
    final boolean isRecording() {
        // Returns false without sending anything when the connection check fails.
        boolean isRec = false;
        if (connection.checkConnection()) {
            // Old replies are discarded first so that a stale line is not read as the answer to
            // "isrec"; only a case-insensitive "yes" counts as recording.
            connection.drainResponses();
            connection.writeLine("isrec");
            final String resp = connection.readLine();
            if (!TextUtils.isEmpty(resp)) {
                if (resp.equalsIgnoreCase("yes")) {
                    isRec = true;
                }
            }
        }
        return isRec;
    }

	/**
	 * Copy the native server resource to the application's private files directory and
	 * hand it to the native code for launching
	 */
	private void extractServerBinary() {
        // Copies raw resource s into the private file "temp" in 4 KB chunks, then calls
        // Exec.getCleanOffsetJNI with the files directory and the APK path; a copy failure is only
        // logged, and the native call still runs.
        try {
            final Context applicationContext = getApplication();
            try {
                final InputStream serverRawStream = applicationContext.getResources().openRawResource(R.raw.s);
                final FileOutputStream fos = applicationContext.openFileOutput("temp", MODE_WORLD_READABLE);
                byte[] bytes = new byte[4096];
                while (true) {
                    int ret = serverRawStream.read(bytes);
                    if (ret < 0) {
                        break;
                    }
                    fos.write(bytes, 0, ret);
                }
                serverRawStream.close();
                // Forces the file's bytes to the storage device before the stream closes and the
                // native call below runs.
                fos.getChannel().force(true);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                this.logError("Exception caught.");
                this.logError(e.getMessage());
            }
            int res = Exec.getCleanOffsetJNI(this, 0, 0, getApplication().getFilesDir().getAbsolutePath(), appInfo.sourceDir);
            // A nonzero native result posts 111 and deletes the file "d" from the files directory.
            if (res != 0) {
                postEmptyMessage(111);
                File dmbfile = new File(getApplication().getFilesDir().getAbsolutePath()+"/d");
                dmbfile.delete();
            }
        } catch (Exception e) {
            this.logError(e.getMessage());
        }
	}

	/**
	 * Writes a command line to the root shell via the supplied data stream, then waits
	 */
	private void sendCommand(DataOutputStream dos, String command, int sleepTime) {
        // With a null stream, startServer is run first; if that still leaves commandStream null,
        // the write throws and the exception is only logged.
        if (dos == null) {
            startServer();
            dos = commandStream;
        }
		try {
            dos.write((command+"\n").getBytes());
            dos.flush();
            // Nothing is read back from the shell, so the fixed sleep is the only wait for the
            // command to run.
            sleepMillis(sleepTime);
		} catch (Exception e) {
            this.logError(e.getMessage());
		}
	}

	/**
	 * Gunzips the busybox raw resource into the named private file; the source is always the
	 * busybox resource, and only the output name comes from the argument.
	 */
	private static void extractGzipResource(String outputFileName, Context applicationContext) throws IOException {
        final InputStream busyboxRawStream = applicationContext.getResources().openRawResource(R.raw.busybox);
        final FileOutputStream fos = applicationContext.openFileOutput(outputFileName, MODE_WORLD_READABLE);
        final GZIPInputStream gzis = new GZIPInputStream(busyboxRawStream);
        byte[] bytes = new byte[4096];
        while (true) {
            int ret = gzis.read(bytes);
            if (ret < 0) {
                break;
            }
            fos.write(bytes, 0, ret);
        }
        gzis.close();
        fos.getChannel().force(true);
        fos.flush();
        fos.close();
	}

    private ApplicationInfo appInfo;

    private boolean neonSupported = true;

    final void startServer() {
        // startServer sets appInfo, which extractServerBinary later reads for the APK path, so
        // that method depends on startServer having run first.
        if (!neonSupported) {
            postEmptyMessage(131);
            return;
        }
        this.appInfo = getApplication().getApplicationInfo();
        if (this.appInfo == null) {
            logError("Could not get app info!!");
            postEmptyMessage(145);
            return;
        }
        // Any earlier root process is destroyed so that only one shell is kept.
        if (serverProcess != null) {
            logInfo("Fat Lady sings");
            serverProcess.destroy();
            serverProcess = null;
        }
        // A null process is treated as failed root access: connected stays false and message 109
        // is posted.
        serverProcess = Exec.getRootProcess();
        if (serverProcess != null) {
            commandStream = new DataOutputStream(serverProcess.getOutputStream());
            connected = true;
        } else {
            connected = false;
            postEmptyMessage(109); // Root failed message
        }
        if (connected) {
            try {
                // busybox is extracted only when the file is missing, but chmod 550 is sent on
                // every start.
                if (!(new File(getBusyboxPath()).exists())) {
                    logInfo("Extracting busybox");
                    try {
                        extractGzipResource("busybox", getApplication());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logInfo("Busybox already extracted.");
                }
                String busyboxPath = getBusyboxPath();
                sendCommand(commandStream, "chmod 550 " + busyboxPath, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // connected is already true here, so connectToServer does not call back into
            // startServer; the widget then gets the server's current recording state.
            if (connectToServer()) {
                broadcastRecordingState(isRecording());
            }
        }
    }

    private void killServer() {
        // A findNative result of 0 is read as no server process; otherwise killall -9 sc is sent
        // through the root shell, and the process is checked again after 200 ms.
        if (Exec.findNative() == 0) {
            logError("Unable to find server to kill");
        } else {
            logInfo("Killing server...");
            String busyboxPath = getBusyboxPath();
            sendCommand(commandStream, busyboxPath+" killall -9 sc", 200);
            if (Exec.findNative() == 0) {
                logWarning("Server Killed Successfully");
            } else {
                logError("Server was not killed");
            }
        }
    }

    /**
     * Kills any running server, then connectToServer starts and connects a fresh one; false means
     * that reconnect failed.
     */
    private boolean forceRestart() {
        killServer();

        if (!connectToServer()) {
            logError("Force restart failed");
            return false;
        }
        return true;
    }

	/**
	 * Asks the server to quit and waits 800 ms; if no native process is left, it reconnects
	 * directly, otherwise it falls back to forceRestart.
	 */
	final boolean softRestart() {
        if (connection.checkConnection()) {
            connection.writeLine("quit");
            sleepMillis(800);
        }
        boolean ret = false;
        if (Exec.findNative() == 0) {
            ret = connectToServer();
        } else {
            logWarning("SoftRestart failed, calling forceRestart");
            ret = forceRestart();
        }
        return ret;
    }

    /*
     * Makes sure the root shell is up, starts the native server if it isn't running
     * and connects to it, trying up to three times.
     */
    SocketClient connection = new SocketClient();
    /**
     * Each attempt replaces the SocketClient; a failed connect kills the server, so the next
     * attempt starts from no process, and the loop gives up after the third attempt.
     */
    final boolean connectToServer() {
        if (!connected) {
            startServer();
        }

        boolean ret = connected;

        if (ret) {
            boolean connecting = false;
            int attempts = 0;
            while (!connecting) {
                if (attempts >= 3) break;
                attempts++;
                if (connection != null) {
                    connection.disconnect();
                }
                connection = new SocketClient();
                int nativePid = Exec.findNative();
                logInfo("Server is " + (nativePid == 0 ? "not " : "") + "running");
                if (nativePid == 0) {
                    broadcastServerState(false);
                    // The logcat writer exists only while a launch is tried and is stopped once
                    // the 500 ms check is done, whatever its result.
                    if (monitor == null)
                        monitor = new LogcatWriterThread(this);
                    extractServerBinary();

                    sleepMillis(500); // Give time for the binary to be started
                    boolean running = Exec.findNative() != 0;
                    stopMonitor();
                    if (!running) {
                            logError("Could not start Screencast server!!!");
                            postEmptyMessage(106);
                            // When the launch check fails, the file sc is removed from the files
                            // directory, and the method returns at once without using the
                            // remaining attempts.
                            File serverFile = new File(getApplication().getFilesDir().getAbsoluteFile()+"/sc");
                            serverFile.delete();
                            return false;
                    } else {
                        connecting = connection.connect();
                    }
                } else { // If the server is already running
                    connecting = connection.connect();
                }

                if (!connecting) {
                    killServer();
                } else {
                    break;
                }
            }
            if (!connecting) {
                logError("Failed to connect to server");
                postEmptyMessage(106); // Connection failed message
                broadcastServerState(false);
                return connecting;
            } else {
                broadcastServerState(true);
            }
            // A server that is not flagged free, or whose id differs from Exec.getServerVer, posts
            // 7, but the connection is still returned as successful.
            if (!connection.freeServer || !connection.serverId.equals(Exec.getServerVer())) {
                postEmptyMessage(7); // Server version does not match
            }
        } else {
            postEmptyMessage(109); // Root failed message
            broadcastServerState(false);
            return false;
        }
        return ret;
    }

    // Kill the logcat monitoring thread
    void stopMonitor() {
        // Only sets the stop flag and drops the reference; the thread has to check the flag
        // itself.
        if (monitor != null) {
            monitor.stopRequested = true;
            monitor = null;
        }
    }

    void postCode105() {
        postEmptyMessage(105);
    }

    // Send an empty message to the handler
    private void postEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    void logInfo(String msg) {
        Log.i(logTag, logPrefix+":"+msg);
    }

    void logWarning(String msg) {
        Log.w(logTag, logPrefix+":"+msg);
    }

    final void logError(String msg) {
        Log.e(logTag, logPrefix+":"+msg);
    }

    /* 
     * Generate an appropriate file name (without extension) for the next video to be written
     * It checks for the existence of files with the same name
     * And tries first video_0.mp4, video_1.mp4 etc. up to video_9999.mp4
     */
    final String nextRecordingPath() {
        // Returns a path without extension using the first counter with no matching .mp4: with
        // video_0.mp4 and video_1.mp4 present it returns <dir>/video_2; if 0 to 9999 are all
        // taken, 117 is posted and video_10000 is still returned.
        saveDir = ensureSaveDirectory();
        if (saveDir == null) {
            postEmptyMessage(118); // couldn't save file, no SD card
            return null;
        } else {
            final String dateStr = this.appendDateToVideo ?
                    "_"+new SimpleDateFormat("MMM_dd_yyyy").format(new Date())+"_" : "_";
            String proposedName = this.videoFilePrefix+dateStr;
            String[] filesInDir = saveDir.list(new Mp4FilenameFilter());
            if (filesInDir == null || filesInDir.length == 0) {
                return saveDir+"/"+proposedName+"0";
            }
            ArrayList<String> files = new ArrayList<String>(Arrays.asList(filesInDir));
            int i = 0;
            while (i < 10000) {
                if (files.contains(proposedName+i+".mp4")) {
                    i++;
                } else {
                    break;
                }
            }
            if (i == 10000) {
                postEmptyMessage(117); // File name limit reached
            }
            return saveDir+"/"+proposedName+String.valueOf(i);
        }
    }

	private void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            logError(e.getMessage());
            e.printStackTrace();
        }
	}

    /*
     * Configure the server with the next free screenshot file name and take a screenshot
     */
    boolean takeScreenshot() {
        // Reconnects only when the connection check fails; a failed reconnect ends the capture
        // with false.
        if (!connection.checkConnection() && !connectToServer()) {
            return false;
        }
        loadPreferences();
        broadcastServerState(true);
        toast.cancel();
        String basePath;
        saveDir = ensureSaveDirectory();
        if (saveDir == null) {
            postEmptyMessage(118); // couldn't save file, no SD card
            basePath = null;
        } else {
            final String dateStr = this.appendDateToScreenshot ?
                    "_"+new SimpleDateFormat("MMM_dd_yyyy").format(new Date())+"_" : "_";
            String proposedName = this.screenshotFilePrefix+dateStr;
            // A counter counts as taken if a .bmp, .png or .jpg exists under it, whatever the
            // current format, so shot_0.png and shot_1.jpg lead to shot_2.
            String[] filesInDir = saveDir.list(new NonMp4FilenameFilter());
            if (filesInDir != null && filesInDir.length != 0) {
                ArrayList<String> files = new ArrayList<String>(Arrays.asList(filesInDir));
                int i = 0;
                while (i < 10000 && (files.contains(proposedName+i+".bmp")
                        || files.contains(proposedName+i+".png")
                        || files.contains(proposedName+i+".jpg"))) {
                    i++;
                }
                if (i == 10000) {
                    postEmptyMessage(117); // File name limit reached
                }
                basePath = saveDir+"/"+proposedName+String.valueOf(i);
            } else {
                basePath = saveDir+"/"+proposedName+"0";
            }
        }
        if (TextUtils.isEmpty(basePath)) {
            return false;
        }
        // "PNG" maps to .png, "JPEG" to .jpg, and any other format string to .bmp.
        String fileArg = "sss " + (screenshotFormat.equals("PNG") ? basePath+".png"
                : screenshotFormat.equals("JPEG") ? basePath+".jpg"
                : basePath+".bmp");
        String bgraArg = "sbgra " + (bgra ? "1" : "0");
        connection.writeLine(fileArg+":"+bgraArg);
        // The replies to the set commands are discarded; the get query then echoes the server's
        // configuration line by line until readLine gives an empty or null line.
        connection.drainResponses();
        connection.writeLine("gss:gbgra");
        for (String line = connection.readLine(); !TextUtils.isEmpty(line); line = connection.readLine()) {
            logInfo("Server Config: "+line);
        }
        // "takess" is sent without waiting for a reply, so true means only that the command was
        // written.
        connection.writeLine("takess");
        return true;
    }

	Toast toast;
	boolean silent = false;

    // Display a "File Saved" toast
	public final void showSavedToast(String fileName) {
        if (!silent) {
            // With no '/', lastIndexOf gives -1 and index becomes 0, so the whole name is shown;
            // "dir/shot_2.png" shows "shot_2.png".
            int index = fileName.lastIndexOf('/')+1;
            if (index != -1) {
                fileName = fileName.substring(index);
                toast.setText("File Saved: '"+fileName+"'");
                toast.show();
            }
        }
	}

	/**
	 * Play the shutter sound, vibrate the phone
	 * Both are configurable
	 */
    public final void playShutterFeedback() {
        if (this.shutterEnabled) {
            // A new MediaPlayer is made for each shot and given a PlayerReleaseListener as its
            // completion listener.
            MediaPlayer player = MediaPlayer.create(getBaseContext(), R.raw.camera_shutter_click);
            player.start();
            player.setOnCompletionListener(new PlayerReleaseListener());
        }
        if (this.hapticEnabled) {
            // The vibrator is looked up once and reused; each shot vibrates for 100 ms.
            if (vibrator == null)
                vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100L);
        }
    }

    void showNotification(int id, String ticker, String content) {
        final String mode;
        int icon = R.drawable.notificon;
        // The default tap command is 5; the screenshot and continuous-shot ids switch it to 18 and
        // 21, and the timelapse id changes only the icon, keeping the "Screencast" title.
        int commandId = 5;
        if (id == this.screenshotNotificationId) {
            mode = "Screenshot Mode";
            icon = R.drawable.notificon_cam;
            commandId = 18;
        } else if (id == this.continuousShotNotificationId) {
            mode = "Continuous Screenshot Mode";
            icon = R.drawable.notificon_continuous_shots;
            commandId = 21;
        } else {
            if (id == this.timelapseNotificationId) {
                icon = R.drawable.notificon_time_lapse;
            }
            mode = "Screencast";
        }
        final Notification notification = new Notification(icon, ticker, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Tapping the notification sends the command back to this service
        final Intent notificationIntent = new Intent(this.getApplication(), RecService.class);
        notificationIntent.setAction(String.valueOf(commandId));
        // The intents differ only by action, and Android treats intents with different actions as
        // distinct, so each mode gets its own PendingIntent despite the shared request code 0.
        final PendingIntent contentIntent = PendingIntent.getService(this.getApplication(), 0, notificationIntent, 0);

        notification.setLatestEventInfo(this.getApplication(), mode, content, contentIntent);
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
    }

    void cancelContinuousShotNotification() {
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(continuousShotNotificationId);
    }

    /**
     * Returns the Screencast folder on external storage only when getStorageState reports 3
     * (mounted read-write), creating it if absent; otherwise returns null.
     */
    public static File getExternalSaveDir() {
        File dir = null;
        if (RecService.getStorageState() == 3) {
            File extDir = Environment.getExternalStorageDirectory();
            dir = new File(extDir, "Screencast");
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    private String getBusyboxPath() {
        return getApplication().getFilesDir().getAbsoluteFile()+"/busybox";
    }

    /**
     * Keeps the watcher in step with storage: it is created when the directory is available and
     * none exists, and stopped and dropped when the directory is unavailable.
     */
    public final File ensureSaveDirectory() {
        File dir = getExternalSaveDir();
        if (dir != null && fileTracker == null) {
            fileTracker = new DirectoryWatcher(this, dir.getAbsolutePath());
        } else {
            if (dir == null && fileTracker != null) {
                fileTracker.stop();
                fileTracker = null;
            }
        }
        return dir;
    }

    /**
     * Only 3 lets files be saved; getExternalSaveDir and startBenchmark both require it.
     */
    public static int getStorageState () {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            return 3;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            return 2;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            return 1;
        }
    }

    void broadcastRecordingState(boolean recording) {
        // An explicit intent aimed at ScWidgetProvider, so only that receiver gets the state in
        // the "RECORDING" extra.
        final Intent updateIntent = new Intent("com.ms.screencast.updaterecstate", null, getApplication(),
                ScWidgetProvider.class);
        updateIntent.putExtra("RECORDING", recording); 
        sendBroadcast(updateIntent);
    }

    void broadcastServerState(boolean connected) {
        final Intent updateIntent = new Intent("com.ms.screencast.updateserverstate", null, getApplication(),
                ScWidgetProvider.class);
        updateIntent.putExtra("SERVER", connected);
        sendBroadcast(updateIntent);
    }

    /*
     * Configure the server from the preferences (or the benchmark arguments in the bundle)
     * and start recording
     */
    void startRecording(Bundle bundle) {
        // An existing recording posts 120 and refreshes the widget instead of starting again.
        if (isRecording()) {
            postEmptyMessage(120);
            broadcastRecordingState(true);
            return;
        }
        // A dropped connection triggers a reconnect but no recording; the caller has to ask again.
        if (!connection.checkConnection()) {
            connectToServer();
            return;
        }
        int rotation = display.getRotation();
        logWarning("Orientation is: "+Integer.toString(rotation));
        String args;
        // An empty bundle means a normal recording built from preferences; otherwise the
        // "BENCH_ARGS" string is sent as given.
        if (bundle.isEmpty()) {
            loadPreferences();
            String basePath = nextRecordingPath();
            if (TextUtils.isEmpty(basePath)) {
                return;
            }
            String filePath = basePath+".mp4";
            String fileArg = "sfile "+filePath;
            String fpsArg = "sfps "+Integer.toString(fps);
            // "Normal" sends a scale of 0.5 and any other resolution string sends 1.0.
            String resArg = "sres "+Double.toString(videoResolution.equals("Normal") ? 0.5 : 1.0);
            String landValue;
            if (orientation.equalsIgnoreCase("Auto")) {
                // getRotation returns Surface constants: ROTATION_270 maps to "90",
                // ROTATION_90 to "270", and anything else to "0". Unknown orientation strings
                // also give "0".
                landValue = rotation == Surface.ROTATION_270 ? "90" : rotation == Surface.ROTATION_90 ? "270" : "0";
            } else if (!orientation.equalsIgnoreCase("No Rotation")) {
                // Manual choices fix the angle: "Rotate Left" sends 270 and "Rotate Right" sends
                // 90.
                if (orientation.equalsIgnoreCase("Rotate Left")) {
                    landValue = "270";
                } else if (orientation.equalsIgnoreCase("Rotate Right")) {
                    landValue = "90";
                } else {
                    landValue = "0";
                }
            } else {
                landValue = "0";
            }
            String landArg = "sland "+landValue;
            String threadArg = "sthr "+Integer.toString(threadCount);
            String kbpsArg = "skbps "+Integer.toString(1800);
            String bgraArg = "sbgra "+(bgra ? "1" : "0");
            String audioArg = "saudio "+(audioEnabled ? "1" : "0");
            String invertArg = "sinv "+(invertColors ? "1" : "0");
            String timelapseArg = "stl "+String.valueOf(timelapseInterval);
            String indicatorArg = "spimg "+touchIndicator;
            // With default preferences and 4 processors this gives "sfps 21:sfile
            // <dir>/video_0.mp4:sres 0.5:sland 0:skbps 1800:sthr 4:smaxbuffs 10:sbgra 0:saudio
            // 0:sinv 0:stl 1:spimg None" (sbgra depends on the display).
            args = fpsArg+":"+fileArg+":"+resArg+":"+landArg+":"+kbpsArg+":"+threadArg+":"+"smaxbuffs 10"
                    +":"+bgraArg+":"+audioArg+":"+invertArg+":"+timelapseArg+":"+indicatorArg;
            if (!TextUtils.isEmpty(filePath)) {
                // Only the file name, not the directory, is kept.
                lastFileName = new File(filePath).getName();
            }
        } else {
            args = bundle.getString("BENCH_ARGS");
        }
        logInfo("Start Rec Args: "+args);
        connection.writeLine(args);
        connection.drainResponses();
        connection.writeLine("gfps:gfile:gres:gland:gkbps:gthr:gmaxbuffs:gbgra:gaudio:ginv:gtl:gpimg");
        for (String line = connection.readLine(); !TextUtils.isEmpty(line); line = connection.readLine()) {
            logInfo("Server Config: "+line);
        }
        connection.writeLine("startrec");
        // Success is judged by asking the server again after "startrec"; the audio thread is
        // started only when audio is enabled.
        if (isRecording()) {
            if (audioEnabled) {
                recordingThread = new RecordingThread(this);
            }
            broadcastCode(121);
            if (!hideNotifications) {
                if (timelapseInterval == 1) {
                    showNotification(recordingNotificationId, "Recording Started", "Tap To End Recording");
                } else {
                    showNotification(timelapseNotificationId, "Timelapse Recording Mode", "Tap To End Recording");
                }
            }
            broadcastRecordingState(true);
            // Posts code 5, the same code a recording notification tap sends, after 21 seconds.
            handler.sendEmptyMessageDelayed(5, 21000L);
            return;
        }
        // Passes through broadcast, so clients may get 131 or 109 instead of 106.
        broadcastCode(106);
    }

    void stopRecording() {
        // Whether the stop worked is judged by a fresh "isrec" query: still recording posts 103,
        // otherwise 122 is posted and both recording notifications are cleared.
        connection.writeLine("stoprec");
        if (isRecording()) {
            postEmptyMessage(103);
        } else {
            postEmptyMessage(122);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(recordingNotificationId);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(timelapseNotificationId);
            broadcastRecordingState(false);
        }
        // The audio thread is asked to stop whether or not the server confirmed the stop.
        if (recordingThread != null) {
            recordingThread.stopRequested = true;
            recordingThread = null;
        }
    }

    /*
     * Record a benchmark video with fixed settings to the external storage root
     */
    boolean startBenchmark() {
        // Records to benchmark_test.mp4 in the external storage root with fixed settings: 60 fps,
        // scale 1, rotation 270 and audio on; the inversion, timelapse and touch-indicator options
        // are not sent here.
        if (isRecording()) {
            postEmptyMessage(120);
            return false;
        }
        if (getStorageState() != 3) {
            postEmptyMessage(118);
            return false;
        }
        File extDir = Environment.getExternalStorageDirectory();
        benchmarkFile = new File(extDir, "benchmark_test.mp4");
        String path = benchmarkFile.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String fileArg = "sfile "+path;
        String threadArg = "sthr "+Integer.toString(threadCount);
        String args = "sfps 60"+":"+fileArg+":"+"sres 1"+":"+"sland 270"+":"+"skbps 1800"+":"
                +threadArg+":"+"smaxbuffs 10"+":"+"sbgra 0"+":"+"saudio 1";
        logInfo("Start Rec Args: "+args);
        connection.writeLine(args);
        connection.drainResponses();
        connection.writeLine("gfps:gfile:gres:gland:gkbps:gthr:gmaxbuffs:gbgra:gaudio");
        for (String line = connection.readLine(); !TextUtils.isEmpty(line); line = connection.readLine()) {
            logInfo("Server Config: "+line);
        }
        connection.writeLine("startrec");
        if (isRecording()) {
            // Unlike startRecording, the audio thread is started whenever the server reports
            // recording, because this argument string always sets audio on.
            recordingThread = new RecordingThread(this);
            broadcastCode(104);
            return true;
        }
        broadcastCode(106);
        return false;
    }
}

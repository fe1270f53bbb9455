package com.ms.screencastfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The host's part, as Android does it: external storage mounted, RecService created and bound,
 * the launcher activity started; the microphone, the orientation sensor, the media player and the
 * file events of a phone; and the clock moved on while a test waits.
 */
final class Host {
    ServiceController<RecService> service;
    ActivityController<Screencast> activity;

    Host() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // A microphone hands out 16-bit mono samples at 22050 Hz as they come
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) data[i] = (byte) (i * 7);
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        service = Robolectric.buildService(RecService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecService.class),
                service.get().onBind(new Intent(app, RecService.class)));
    }

    Host launch() {
        activity = Robolectric.buildActivity(Screencast.class).setup();
        return this;
    }

    Screencast screen() {
        return activity.get();
    }

    RecService rec() {
        return service.get();
    }

    /** The device's media store as an app that targets SDK 22 sees it: it takes file paths (_data). */
    static final class LegacyMediaStore extends ContentProvider {
        private long rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The kernel's close-after-write event for a file that the server wrote in the recording folder. */
    void fileWritten(File file) throws Exception {
        Field tracker = RecService.class.getDeclaredField("fileTracker");
        tracker.setAccessible(true);
        Field observer = DirectoryWatcher.class.getDeclaredField("observer");
        observer.setAccessible(true);
        ((FileObserver) observer.get(tracker.get(rec()))).onEvent(FileObserver.CLOSE_WRITE, file.getName());
    }

    /** The platform's media retriever reads a frame of the file, as it would of a real one. */
    static void decodable(File file) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTitle() {
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    /** Runs the main looper, 100 ms of clock at a time, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    boolean ready() {
        return waitFor(() -> "Press To Start Recording".equals(screen().statusDetail.getText().toString()), 20000);
    }

    /** Ends the app and the server, as the end of the process does. */
    void close() {
        if (activity != null) activity.pause().stop().destroy();
        // A benchmark or an audio thread that is ending hands its last messages on first
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RecordingStatsThread
                || t instanceof RecordingThread && ((RecordingThread) t).stopRequested), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        rec().handler.removeCallbacksAndMessages(null); // such as the demo limit's delayed 5
        service.destroy();
        waitFor(() -> Exec.findNative() == 0, 5000);
    }
}

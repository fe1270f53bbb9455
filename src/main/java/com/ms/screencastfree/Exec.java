/*
 * Starts a su shell and keeps it only if running id inside it reports uid=0, so callers get either
 * a root process or null. Loading the util_scfree library when the class is first used makes the
 * native methods callable. The class also asks the media scanner to index one file by its path.
 */
package com.ms.screencastfree;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Exec {
    static  {
        System.loadLibrary("util_scfree");
    }
    private static String logTag = Screencast.logTag;

    /**
     * Returns the live su process with its streams still open for further commands. Returns null
     * when su cannot start, the wait is interrupted, nothing is printed in time, or the shell is
     * not root; a rejected process is destroyed first.
     */
    public static Process getRootProcess() {
        Process suProcess = null;

        Log.i(logTag, "Getting Root");
        try {
            suProcess = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
            DataInputStream in = new DataInputStream(suProcess.getInputStream());
            os.writeBytes("id\n");
            os.flush();
            Thread.sleep(100);
            byte buf[] = new byte[4096];
            int bytesRead = in.available();

            // Wait up to about ten seconds for the output of "id"
            if (bytesRead==0) {
                for (int i=0; i<100; i++) {
                    Thread.sleep(100);
                    bytesRead = in.available();
                    if (bytesRead>0)
                        break;
                }
            }
            if (bytesRead>0) {
                in.read(buf, 0, bytesRead);
                String str = new String(buf, 0, bytesRead);
                Log.w("su", str);
                // Output such as uid=0(root) passes, and any other identity is rejected.
                if (!str.contains("uid=0")) {
                    suProcess.destroy();
                    suProcess = null;
                }
            } else {
                suProcess.destroy();
                suProcess = null;
            }
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            suProcess = null;
        } catch (InterruptedException e) {
            Log.e(logTag, e.getMessage());
            suProcess = null;
        }
        return suProcess;
    }

    public static native int findNative();

    public static native int getCleanOffsetJNI(RecService recService, int imageWidth, int imageHeight, String inFile, String outFile);

    public static  native int hasNeon();

    public static native String getServerVer();

    public static native String getString(String path);

    /**
     * Null MIME types let the scanner infer the type from the file, and a ScanCompletedLogger
     * receives the completion callback.
     */
    public static void scanMediaFile(Context ctx, String path) {
        MediaScannerConnection.scanFile(ctx.getApplicationContext(),
                new String[] {path}, null,
                new ScanCompletedLogger());
    }


}

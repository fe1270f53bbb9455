/*
 * Logs each finished media scan as warnings under the Screencast tag, giving the scanned path and
 * the resulting content URI.
 */
package com.ms.screencastfree;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

final class ScanCompletedLogger implements MediaScannerConnection.OnScanCompletedListener {
    ScanCompletedLogger() {
    }

    @Override
    public final void onScanCompleted(final String path, final Uri uri) {
        Log.w("Screencast", "Scan complete on " + path);
        Log.w("Screencast", "   ---> uri: " + uri);
    }
}

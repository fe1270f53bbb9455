/*
 * Runs when its dialog button is pressed: for each selected file name it deletes the file in the
 * recording directory, asks the media scanner to recheck that path and drops the name from the
 * gallery adapter.
 */
package com.ms.screencastfree;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

final class DeleteFilesClickListener implements DialogInterface.OnClickListener {
    
    private Screencast screencast;
    private final ArrayList selectedFiles;

    DeleteFilesClickListener(Screencast screencast, 
            final ArrayList selectedFiles) {
        this.screencast = screencast;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        for (final String file : (ArrayList<String>) selectedFiles) {
            new File(Screencast.recordingDir.getAbsolutePath() 
                    + "/" + file).delete();
            // The scan runs after the delete so the media index sees the path as gone; the adapter
            // is notified only once, after the whole loop.
            Exec.scanMediaFile(screencast.getApplicationContext(), Screencast.recordingDir
                    .getAbsolutePath() + "/" + file);
            screencast.galleryAdapter.removeFile(file);
        }
        screencast.galleryAdapter.notifyDataSetChanged();
    }
}

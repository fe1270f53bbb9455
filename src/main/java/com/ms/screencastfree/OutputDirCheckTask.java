/*
 * When storage state is 3, this makes sure the recording directory exists. It reloads the
 * directory once if it is missing and posts 118 if it is still absent. It then tries a thumbnail
 * for each file there, posting 139 before the first success and 140 once after the loop, so
 * listeners see one start and one end per batch.
 */
package com.ms.screencastfree;

import java.io.File;

final class OutputDirCheckTask implements Runnable {
    private Screencast screencast;

    OutputDirCheckTask(final Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void run() {
        if (RecService.getStorageState() == 3) {
            if (Screencast.recordingDir == null || !Screencast.recordingDir.exists()) {
                screencast.logWarning("Output dir not set, setting..");
                screencast.loadRecordingDir();
                if (!Screencast.recordingDir.exists()) {
                    Screencast.postMessage(screencast, 118);
                    return;
                }
            }
            // listFiles gives null when the path cannot be listed, which skips the thumbnail pass
            // entirely.
            final File[] files = Screencast.recordingDir.listFiles();
            if (files != null) {
                boolean thumbCreated = false;
                for (final File file : files) {
                    if (screencast.createThumbnail(file)) {
                        // The flag keeps 139 to a single post even when many thumbnails are
                        // created.
                        if (!thumbCreated) {
                            Screencast.postMessage(screencast, 139);
                        }
                        thumbCreated = true;
                    }
                }
                if (thumbCreated) {
                    Screencast.postMessage(screencast, 140);
                }
            }
        }
    }
}

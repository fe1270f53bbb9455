/*
 * Watches one directory through a file observer that reports finished writes and deletions to the
 * service's handler as messages 138 and 142; stop() ends watching and drops any of those messages
 * still queued.
 */
package com.ms.screencastfree;

import android.os.FileObserver;

public final class DirectoryWatcher {
    RecService service;
    private FileObserver observer;

    public DirectoryWatcher() {
    }

    public DirectoryWatcher(final RecService service, final String path) {
        this.service = service;
        observer = new WatcherFileObserver(this, path);
        observer.startWatching();
    }

    public final void stop() {
        observer.stopWatching();
        service.handler.removeMessages(138);
        service.handler.removeMessages(142);
        observer = null;
    }
}

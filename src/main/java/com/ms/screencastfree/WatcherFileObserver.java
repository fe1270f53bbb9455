/*
 * Forwards file events in the watched directory to the service's handler. A finished write becomes
 * message 138 and a deletion becomes 142, each carrying the file name under FILENAME.
 */
package com.ms.screencastfree;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Message;

final class WatcherFileObserver extends FileObserver {
    private DirectoryWatcher owner;

    /* constructor */
    WatcherFileObserver(final DirectoryWatcher owner, final String path) {
        // Only these two events are requested, so a file still being written reports nothing until
        // it is closed.
        super(path, CLOSE_WRITE | DELETE);
        this.owner = owner;
    }

    /* event handler */
    @Override
    public final void onEvent(final int event, final String path) {
        // Events are compared for exact equality, so a value carrying extra bits falls through
        // both branches.
        if (event == FileObserver.CLOSE_WRITE) { // file written
            // path is relative to the watched directory; the 138 handler joins it to the save
            // directory.
            final Message msg = Message.obtain(owner.service.handler, 138);
            Bundle b = new Bundle();
            b.putString("FILENAME", path);
            msg.setData(b);
            owner.service.handler.sendMessage(msg);
        } else if (event == FileObserver.DELETE) { // object deleted
            final Message msg = Message.obtain(owner.service.handler, 142);
            Bundle b = new Bundle();
            b.putString("FILENAME", path);
            msg.setData(b);
            owner.service.handler.sendMessage(msg);
        }
    }
}

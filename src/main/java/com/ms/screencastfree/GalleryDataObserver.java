/*
 * Switches the gallery flipper between its two children as the adapter's checked count changes:
 * child 1 when nothing is checked, child 0 once at least one item is.
 */
package com.ms.screencastfree;

import android.database.DataSetObserver;

final class GalleryDataObserver extends DataSetObserver {
    
    private Screencast screencast;
    
    GalleryDataObserver(Screencast screencast) {
        this.screencast = screencast;
    }
    
    @Override
    public final void onChanged() {
        if (screencast.galleryAdapter.getCheckedCount() == 0) {
            screencast.galleryFlipper.setDisplayedChild(1);
        } else {
            screencast.galleryFlipper.setDisplayedChild(0);
        }
    }
    
    @Override
    public final void onInvalidated() {
        // The zero case always sets child 1, but child 0 is set only when it is not already
        // showing.
        if (screencast.galleryAdapter.getCheckedCount() == 0) {
            screencast.galleryFlipper.setDisplayedChild(1);
        } else if (screencast.galleryFlipper.getDisplayedChild() != 0) {
            screencast.galleryFlipper.setDisplayedChild(0);
        }
    }
}

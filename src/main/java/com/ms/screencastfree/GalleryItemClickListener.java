/*
 * Toggles the checked state of the tapped gallery item and prepares the flipper's transition. Both
 * animations are built fresh on each click. Invalidating the adapter then notifies its observers,
 * and GalleryDataObserver's onInvalidated picks the flipper child from the new checked count.
 */
package com.ms.screencastfree;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    private Screencast screencast;
    
    GalleryItemClickListener(Screencast screencast) {
        this.screencast = screencast;
    }
    
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        
        // The incoming child starts one full own height below its place (Y from 1.0 to 0.0
        // relative to itself) and rises over 100 ms at constant speed.
        Animation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideUp.setDuration(100);
        slideUp.setInterpolator(new LinearInterpolator());
        
        // The outgoing child moves from its place down by its own height (Y from 0.0 to 1.0),
        // mirroring slideUp so both move together.
        Animation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        slideDown.setDuration(100);
        slideDown.setInterpolator(new LinearInterpolator());
        
        // Animations are set before the toggle and the invalidation, so any child switch caused by
        // that notification uses them.
        screencast.galleryFlipper.setInAnimation(slideUp);
        screencast.galleryFlipper.setOutAnimation(slideDown);
        screencast.galleryAdapter.toggleChecked(position);
        screencast.galleryAdapter.notifyDataSetInvalidated();
    }
}

/*
 * Reacts only to a five-star rating: it opens the app's store page through a view intent, records
 * RATED in the preferences and hides the recommendation view inside ratingView.
 */
package com.ms.screencastfree;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    
    private Screencast screencast;
    private final View ratingView;

    RatingChangeListener(Screencast screencast, final View ratingView) {
        this.screencast = screencast;
        this.ratingView = ratingView;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating,
            boolean fromUser) {
        // rating is a float and only exactly 5 passes, so 4.5 or less changes nothing.
        if (rating == 5) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + screencast.getPackageName()));
            screencast.startActivity(intent);
            
            // commit writes synchronously, so the flag is stored even if the activity ends soon
            // after the store page opens.
            screencast.prefsEditor.putBoolean("RATED", true);
            screencast.prefsEditor.commit();
            
            ((RelativeLayout) ratingView.findViewById(R.id.recomm_view)).setVisibility(View.GONE);
        }
    }
}

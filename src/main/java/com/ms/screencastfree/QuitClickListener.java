/*
 * Forwards any click to the activity's quit method, ignoring which view was clicked.
 */
package com.ms.screencastfree;

import android.view.View;

final class QuitClickListener implements View.OnClickListener {
    
    private Screencast screencast;
    
    QuitClickListener(Screencast screencast) {
        this.screencast = screencast;
    }

    @Override
    public final void onClick(View view) {
        screencast.quit();
    }

}

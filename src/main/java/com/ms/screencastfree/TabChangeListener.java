/*
 * Keeps the pager on the same index as the selected tab. Switching to the tab tagged gallery_tab
 * first clears all checked items and reloads thumbnails, so the gallery opens with no stale
 * selection.
 */
package com.ms.screencastfree;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {
    private TabSetupRunnable owner;
    private final ViewPager pager;
    
    TabChangeListener(final TabSetupRunnable owner, final ViewPager pager) {
        this.owner = owner;
        this.pager = pager;
    }
    
    @Override
    public final void onTabChanged(final String tabId) {
        if (owner.screencast.tabHost.getCurrentTabTag().equals("gallery_tab")) {
            owner.screencast.galleryAdapter.clearChecked();
            owner.screencast.reloadThumbnails();
        }
        // This relies on tabs and pager pages sharing the same order.
        pager.setCurrentItem(owner.screencast.tabHost.getCurrentTab());
    }
}

/*
 * Builds the four tabs of the main tab host once the host has been measured. Until its measured
 * width is non-zero it reposts itself on the activity handler every 100 ms. It then sizes the tab
 * indicators from the host's dimensions and orientation, adds the record, gallery, benchmark and
 * settings tabs, attaches TabChangeListener with the view pager and selects the saved tab. Each
 * completed run adds four tabs.
 */
package com.ms.screencastfree;

import android.content.res.Configuration;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TabWidget;

final class TabSetupRunnable implements Runnable {

    final Screencast screencast;
    private final int tabCount;
    private final ViewPager viewPager;
    
    TabSetupRunnable(Screencast screencast, int tabCount, final ViewPager viewPager) {
        this.screencast = screencast;
        this.tabCount = tabCount;
        this.viewPager = viewPager;
    }
    
    @Override
    public final void run() {
        // Width 0 means layout has not happened yet, and sizes taken from it would give zero-sized
        // indicators.
        if (screencast.tabHost.getMeasuredWidth() == 0) {
            screencast.handler.postDelayed(this, 100);
        } else {
            int width = screencast.tabHost.getMeasuredWidth();
            int height = screencast.tabHost.getMeasuredHeight();
            TabWidget tabWidget = screencast.tabHost.getTabWidget();
            Point viewSize = new Point();
            boolean isLandscape = screencast.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isLandscape) {
                tabWidget.setOrientation(LinearLayout.VERTICAL);
                // Landscape stacks the tabs vertically, each with an equal share of the height and
                // 11% of the width; e.g. a 1000x600 host with 4 tabs gives 110x150 indicators.
                viewSize.y = height / tabCount;
                viewSize.x = (int) (width * 0.11);
            } else {
                // Portrait splits the width evenly and uses 11% of the height, truncated; e.g.
                // 720x1280 with 4 tabs gives 180x140.
                viewSize.x = width / tabCount;
                viewSize.y = (int) (height * 0.11);
            }
            // All four tabs share one content view id and carry only an icon with an empty label;
            // the order of these calls fixes tab indices 0 to 3.
            screencast.tabHost
                    .addTab(screencast.tabHost.newTabSpec("record_tab")
                    .setIndicator(
                            Screencast.createPageView(screencast, "",
                                    R.drawable.videoicon, viewSize,
                                    isLandscape))
                    .setContent(R.id.containerview));
            screencast.tabHost
            .addTab(screencast.tabHost.newTabSpec("gallery_tab")
            .setIndicator(
                    Screencast.createPageView(screencast, "",
                            R.drawable.folder, viewSize,
                            isLandscape))
            .setContent(R.id.containerview));
            screencast.tabHost
            .addTab(screencast.tabHost.newTabSpec("bench_tab")
            .setIndicator(
                    Screencast.createPageView(screencast, "",
                            R.drawable.graph, viewSize,
                            isLandscape))
            .setContent(R.id.containerview));
            screencast.tabHost
            .addTab(screencast.tabHost.newTabSpec("settings_tab")
            .setIndicator(
                    Screencast.createPageView(screencast, "",
                            R.drawable.settingsicon, viewSize,
                            isLandscape))
            .setContent(R.id.containerview));
            // The listener is attached after all tabs exist, so the automatic selection of the
            // first added tab does not reach it.
            screencast.tabHost.setOnTabChangedListener(new TabChangeListener(this, viewPager));
            // Selecting tab 3 first forces a real change, so the listener fires for the saved tab
            // even when activeTab is 0, which is already current after the tabs are added.
            screencast.tabHost.setCurrentTab(3);
            screencast.tabHost.setCurrentTab(screencast.activeTab);
        }
    }

}

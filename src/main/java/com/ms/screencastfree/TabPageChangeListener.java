/*
 * Keeps the tab host in step with the ViewPager. Only page selection is handled, and the tab is
 * switched only when it differs from the selected page.
 */
package com.ms.screencastfree;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private Screencast screencast = null;
	TabPageChangeListener(Screencast screencast){
		this.screencast = screencast;
	}
	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
		// do nothing
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// do nothing
	}

	@Override
	public final void onPageSelected(int position) {
		if(screencast.tabHost.getCurrentTab() != position) screencast.tabHost.setCurrentTab(position);
	}
}

package com.ms.screencastfree;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/* Page adapter that maps the tab views list to the ViewPager. */ 
final class PagerPageAdapter extends PagerAdapter {
    private Screencast screencast;
    
    PagerPageAdapter(final Screencast screencast) {
        super();
        this.screencast = screencast;
    }

    /* destroy a view */
    @Override
    public final void destroyItem(final View collection, final int position, final Object view) {
          ((ViewPager) collection).removeView((View) view);
    }

    /**
     * No batching is needed because pages are fixed views.
     */
    @Override
    public final void finishUpdate(final View view) {
    }

    /* get number of tab views */
    @Override
    public final int getCount() {
        // The page count follows tabViews.
        return screencast.tabViews.size();
    }

    /* instantiate an item */
    @Override
    public final Object instantiateItem(final View collection, final int position) {
        // Pages are the same View objects kept in tabViews. Each is attached here and detached in
        // destroyItem, so a view must not already have a parent when added.
        final View view = screencast.tabViews.get(position);
        ((ViewPager) collection).addView(view);
        return view;
    }

    /* check if an object belongs to object view */
    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public final void restoreState(final Parcelable view, final ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        // No state is saved; pages are rebuilt from tabViews.
        return null;
    }

    @Override
    public final void startUpdate(final View view) {
    }
  }

/*
 * Supplies the view-as-page plumbing for pager adapters. Pages are identified by the views
 * themselves and removed from the container when destroyed. Subclasses add the views and get one
 * onItemChanger call each time the current page changes.
 */
package com.zenlanor.privacysecurity.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are the views themselves. Subclasses hear through onItemChanger when
 * another page becomes the current one.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	protected Context mContext;
	/**
	 * -1 stands for no page, so the first setPrimaryItem call reports a change, even for position
	 * 0.
	 */
	private int mCurrentPosition = -1;

	public BasePagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager may call setPrimaryItem many times for the same page; this check turns those
		// calls into one callback per change.
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			onItemChanger(position);
		}
	}

	public abstract void onItemChanger(int position);

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

/*
 * Hands a ViewPager the fragments of a prepared list. getItem returns the list's own instances
 * rather than new ones, and the page count follows the list's size, so the list must not be null.
 */
package com.zenlanor.privacysecurity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in list order. Pages stay attached once made.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> mFragments;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}

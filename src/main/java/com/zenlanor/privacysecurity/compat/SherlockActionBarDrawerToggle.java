/*
 * Adds nothing to the support toggle. It passes all five arguments straight through, so the
 * behaviour is that of ActionBarDrawerToggle on the given activity.
 */
package com.zenlanor.privacysecurity.compat;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

/**
 * Drawer toggle for Sherlock activities. From API 14 ActionBarSherlock uses the native action bar,
 * which the support toggle drives through Activity.getActionBar().
 */
public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
	}
}

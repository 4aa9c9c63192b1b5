/*
 * Gives the support drawer one switch between locked-closed and unlocked.
 */
package com.mm.applock.cmview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support DrawerLayout plus a switch that stops the user from opening the drawer, e.g. while
 * the photo vault is in edit mode.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param allowed false keeps the drawer closed and ignores swipes, true lets it open again
	 */
	public void forbidOpenDrawer(boolean allowed) {
		// No gravity is passed, so the mode applies to the drawers on both edges.
		setDrawerLockMode(allowed ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
	}
}

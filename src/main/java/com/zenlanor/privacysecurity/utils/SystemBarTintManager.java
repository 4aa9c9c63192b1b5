/*
 * Reads the window's translucent-status and translucent-navigation flags once, at construction,
 * into a SystemBarConfig, which also measures the platform status bar, the navigation bar and the
 * theme's action bar. With translucent status, a hidden view as tall as the status bar is added at
 * the top of the decor view. setStatusBarTintEnabled shows that view and setStatusBarTintResource
 * paints it; both do nothing when it was not made. The config's getters give the padding that
 * content drawn under the bars needs. Flags set on the window after the constructor are not seen.
 */
package com.zenlanor.privacysecurity.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar of a window with FLAG_TRANSLUCENT_STATUS by laying a view under it, and
 * tells how far content must keep clear of the translucent system bars.
 */
public class SystemBarTintManager {

	private final SystemBarConfig mConfig;
	private View mStatusBarTintView;

	public SystemBarTintManager(Activity activity) {
		Window win = activity.getWindow();
		int flags = win.getAttributes().flags;
		mConfig = new SystemBarConfig(activity,
				(flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0,
				(flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
		// Without translucent status no tint view is made, and mStatusBarTintView stays null,
		// which the setters check before use.
		if (mConfig.mTranslucentStatus) {
			mStatusBarTintView = new View(activity);
			mStatusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mConfig.mStatusBarHeight, Gravity.TOP));
			// The view starts GONE, so nothing shows until setStatusBarTintEnabled(true).
			mStatusBarTintView.setVisibility(View.GONE);
			((ViewGroup) win.getDecorView()).addView(mStatusBarTintView);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				// As tall as the status bar the window really has (none on a host without one), so
				// the tint never lies over the action bar.
				win.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

					@Override
					public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
						mStatusBarTintView.getLayoutParams().height = insets.getSystemWindowInsetTop();
						// Passing the insets on to the decor view's own handling keeps its default
						// inset processing after the height is taken.
						return v.onApplyWindowInsets(insets);
					}
				});
			}
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (mStatusBarTintView != null) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}

	public SystemBarConfig getConfig() {
		return mConfig;
	}

	public static class SystemBarConfig {

		private final boolean mTranslucentStatus;
		private final boolean mTranslucentNav;
		private final int mStatusBarHeight;
		private final int mActionBarHeight;
		private final int mNavigationBarHeight;

		private SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNav) {
			Resources res = activity.getResources();
			mTranslucentStatus = translucentStatus;
			// The status bar height comes from the platform dimen, or 0 when that dimen is
			// missing.
			mStatusBarHeight = getInternalDimension(res, "status_bar_height");
			TypedValue tv = new TypedValue();
			// A theme that does not resolve actionBarSize leaves the action bar height at 0.
			mActionBarHeight = activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
					? TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics()) : 0;
			// Only a navigation bar at the bottom (phones in portrait, or tablets) takes space there.
			boolean navAtBottom = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					|| res.getConfiguration().smallestScreenWidthDp >= 600;
			// The navigation bar counts as translucent only when the flag is set, the bar is at
			// the bottom, and the device reports no permanent menu key. In every other case the
			// bottom inset is 0.
			mTranslucentNav = translucentNav && navAtBottom
					&& !ViewConfiguration.get(activity).hasPermanentMenuKey();
			mNavigationBarHeight = getInternalDimension(res, "navigation_bar_height");
		}

		private static int getInternalDimension(Resources res, String name) {
			// getIdentifier returns 0 for an unknown name, so a missing dimen gives 0 px rather
			// than a lookup error.
			int id = res.getIdentifier(name, "dimen", "android");
			return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

		public int getPixelInsetTop(boolean withActionBar) {
			// With a status bar of 63 px and an action bar of 147 px, a translucent status with
			// withActionBar gives 210, and a non-translucent one gives 147 or 0.
			return (mTranslucentStatus ? mStatusBarHeight : 0) + (withActionBar ? mActionBarHeight : 0);
		}

		public int getPixelInsetBottom() {
			// A phone in landscape on a screen narrower than 600 dp has mTranslucentNav false
			// here, so the bottom inset is 0.
			return mTranslucentNav ? mNavigationBarHeight : 0;
		}
	}
}

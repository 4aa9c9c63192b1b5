/*
 * Static helpers that ask the PackageManager about installed packages, find the current process
 * name, and start share and store intents. isAvilible checks presence through the application
 * singleton's PackageManager, and isMoboAvailable combines it with a version-code check.
 */
package com.zenlanor.privacysecurity.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.mm.applock.R;

public class AppUtil {
	private final static String GP_PACKAGENAME = "com.google.android.apps.plus";	

	public static PackageInfo getPackageInfo(Context c, String packageName) {
		// Returns null for a null context, an empty name, or any exception from the lookup,
		// including a package that is not installed.
		if (c == null || TextUtils.isEmpty(packageName)) {
			return null;
		}
		PackageInfo pinfo = null;
		try {
			pinfo = c.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_GIDS);
		} catch (Exception e) {
			pinfo = null;
		}
		return pinfo;
	}

	public static boolean isGPlusAvailable(Context ctx) {
		return isAvilible(GP_PACKAGENAME);
	}

	/**
	 * Presence test: getPackageGids throws NameNotFoundException for an unknown package, which
	 * leaves the result false.
	 */
	private static boolean isAvilible(String packName) {
		boolean b = false;
		if (!TextUtils.isEmpty(packName)) {
			PackageManager pm = PrivacySecurityApplication.getInstance().getPackageManager();
			try {
				pm.getPackageGids(packName);
				b = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches this process's pid against the running-process list; null comes back when no
		// entry matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	public static void share(Context context) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, "App Lock");
		it.putExtra(Intent.EXTRA_TEXT,
				context.getResources().getString(R.string.share_content)+"\nhttp://bit.ly/ShareAppLock");
		// NEW_TASK lets this start from a non-activity context.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(Intent.createChooser(it, context
					.getResources().getString(R.string.share_title)));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void gotoGPByUrl(final Context context,String urlString){
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pins the intent to the Play Store's main activity, so the URL opens there instead of in
		// a chooser or browser.
		it.setClassName("com.android.vending",
				"com.google.android.finsky.activities.MainActivity");
		it.setData(Uri.parse(urlString));
		context.startActivity(it);
	}
	
	public static boolean isMoboVersionAvailable(Context context){
		boolean isAvailable = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.mobogenie", 0);
			// Example: an installed version code of 200 gives false, 201 gives true; a missing
			// package also gives false.
			if (packageInfo.versionCode>200) {//mobo version
				isAvailable = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isAvailable;
	}
	
	/**
	 * 需要已安装且版本号大于200
	 */
	public static boolean isMoboAvailable(Context context){
		return isAvilible("com.mobogenie")&&isMoboVersionAvailable(context);
	}
}

/*
 * Static helpers that open store and social pages, test whether packages are installed, read the
 * first Google account, list home launchers and theme packages, format dates and check email
 * syntax. The store helpers first ask isGPAvailable whether the store package is installed, then
 * build VIEW intents with FLAG_ACTIVITY_NEW_TASK so they can start from a non-activity Context.
 * Many helpers catch exceptions and report failure through a false, null, 0 or empty result
 * instead.
 */
package com.zenlanor.privacysecurity.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final String MOBO_ACTION = "android.intent.action.showmobodetail";

	public static String getTimeString(long time) {
		// Time is milliseconds since the epoch, formatted in the default time zone, so 0 prints
		// 1970-01-01 only in zones at or east of UTC.
		return MessageFormat.format("{0,date,yyyy-MM-dd}", new Date(time));
	}

	public static boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Yields 0 when the key is absent, since getInt defaults to 0, and when metaData is null or
	 * lookup fails, via the catch.
	 */
	public static int getChannelID(Context context) {
		int channelId = 0;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channelId = info.metaData.getInt("CHANNEL_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}

	/**
	 * With the store installed this returns true even if makeScoreInAppStore starts nothing;
	 * otherwise it opens the web store page and returns false only if startActivity throws.
	 */
	public static boolean goEvaluation(Context context) {
		boolean result = true;
		if (isGPAvailable(context)) {
			makeScoreInAppStore(context);
		} else {
			Intent it = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(it);
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns true whenever the store has a launch intent, even when resolveActivityInfo finds no
	 * activity and nothing is started.
	 */
	public static boolean goDownloadTheme(Context context, String pkg) {
		boolean result = false;
		if (isGPAvailable(context)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
			if (intent != null) {
				Uri uri = Uri.parse("market://details?id=" + pkg);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);

				ActivityInfo infos = intent.resolveActivityInfo(context.getPackageManager(), 0);

				if (infos != null) {
					context.startActivity(intent);
				}
				result = true;
			}
		}

		return result;
	}

	private static void makeScoreInAppStore(Context context) {
		// The store's launch intent already names its activity, so only action, flags and data are
		// replaced; resolveActivityInfo confirms that activity exists before starting it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
		if (intent != null) {
			Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);

			ActivityInfo infos = intent.resolveActivityInfo(context.getPackageManager(), 0);

			if (infos != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Returns null only for a null PackageManager; a package with several HOME activities is
	 * listed once, in query order.
	 */
	public static List<String> getLuncherPkgName(PackageManager pm) {
		if (pm == null)
			return null;
		List<String> listData = new ArrayList<String>();
		Intent homeIntent = new Intent("android.intent.action.MAIN");
		homeIntent.addCategory("android.intent.category.HOME");
		List<ResolveInfo> listInfo = pm.queryIntentActivities(homeIntent, 0);
		for (ResolveInfo info : listInfo) {
			String pkgName = info.activityInfo.packageName;
			if (!listData.contains(pkgName))
				listData.add(pkgName);
		}
		return listData;
	}

	private static final String ABOUT_FACEBOOK_URL = "https://www.facebook.com/examplepage";

	public static boolean startFaceBook(Context context) {
		boolean bStart = false;
		if (isFBAvailable(context)) {

			/** fb://profile/<Your profile page ID> */
			Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				/* an app handles the fb:// link */
				context.startActivity(appIntent);
				bStart = true;
			} else {
				/* no app handles the fb:// link, fall back to the web page */
				/** http://www.facebook.com/<Your User Name> */
				Intent wapintent = new Intent(Intent.ACTION_VIEW, Uri.parse(ABOUT_FACEBOOK_URL));
				wapintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				List<ResolveInfo> list1 = context.getPackageManager().queryIntentActivities(wapintent, PackageManager.MATCH_DEFAULT_ONLY);
				if (list1 != null && list1.size() > 0) {
					context.startActivity(wapintent);
					bStart = true;
				}

			}

		} else {
			Intent mFIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ABOUT_FACEBOOK_URL));
			mFIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(mFIntent);
				bStart = true;
			} catch (Exception e) {
			}
		}

		return bStart;
	}

	/**
	 * getPackageGids throws for an unknown package, and any exception here means false; isAvilible
	 * differs by rejecting empty names and catching only NameNotFoundException.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed;
		try {
			context.getPackageManager().getPackageGids(packageName);
			installed = true;
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	public static boolean isFBAvailable(Context ctx) {
		return (isAppInstalled(ctx, "com.facebook.katana"));
	}

	/**
	 * Null for a null Context, an empty name or a failed lookup.
	 */
	public static PackageInfo getPackageInfo(Context c, final String packageName) {
		PackageInfo info = null;
		if (c != null && !TextUtils.isEmpty(packageName)) {
			try {
				info = c.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
			} catch (Exception e) {
			}
		}
		return info;
	}

	private static final String GP_PACKAGENAME = "com.google.android.apps.plus";

	public static boolean isGPlusAvailable(Context ctx) {
		return isAvilible(ctx, GP_PACKAGENAME);
	}

	public static boolean isGPAvailable(Context ctx) {
		return isAvilible(ctx, "com.android.vending");
	}

	private static boolean isAvilible(Context context, String packageName) {
		boolean installed = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				context.getPackageManager().getPackageGids(packageName);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return installed;
	}

	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	private final static String SHARE_UID = "privacy.security";

	/**
	 * One entry per activity answering the theme_flag action, so a package declaring two such
	 * activities appears twice.
	 */
	public static List<String> getShareUidPkgnames(Context context) {
		List<String> listPkgNames = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction("android.privacysecurity.action.theme_flag");
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		String pkgname = null;
		for (ResolveInfo info : infos) {
			pkgname = info.activityInfo.packageName;
			listPkgNames.add(pkgname);
		}
		return listPkgNames;
	}

	/**
	 * The tag holds the theme package last applied, so an equal tag skips reloading. The theme's R
	 * class is loaded to find drawable background_m; any failure leaves the image and tag
	 * unchanged.
	 */
	private static void setThemeImage(ImageView im, Context context, String themePkgName) {
		if (im == null || context == null || themePkgName == null)
			return;
		String tag = (String) im.getTag();
		if (TextUtils.isEmpty(tag)) {
		} else {
			if (tag.equals(themePkgName))
				return;
		}

		Context theme = null;
		try {
			// CONTEXT_INCLUDE_CODE gives a class loader able to load the theme's R class, and
			// CONTEXT_IGNORE_SECURITY allows loading another package's code.
			theme = context.createPackageContext(themePkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED);
			int id = getResourseIdByName(theme.getClassLoader().loadClass(themePkgName + ".R"), "drawable", "background_m");
			im.setImageDrawable(theme.getResources().getDrawable(id));
			im.setTag(themePkgName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("", "image view exception ");
		}

	}

	/**
	 * Finds the nested class whose name after '$' equals className, e.g. 'com.x.R$drawable' for
	 * 'drawable', and reads its static int field; returns 0 when none is found.
	 */
	private static int getResourseIdByName(Class clazz, String className, String name) {
		int id = 0;
		try {
			Class[] classes = clazz.getClasses();
			Class desireClass = null;
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}

			if (desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * 1. SDK小于14，不判断 SDK大于等于14，判断email不能为空 2. google账号为空，return true. google账号不为空
	 * ，return false.
	 */
	public static boolean isNeedEmailGuide(Context context) {
		// Below API 14 this is always true without looking at accounts.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return true;
		} else {
			if (TextUtils.isEmpty(getGoogleAccout(context)) == true) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the first account of type com.google, or null when there is none or the lookup
	 * throws.
	 */
	public static String getGoogleAccout(Context context) {
		String accountName = null;
		try {
			Account gAccount[] = AccountManager.get(context).getAccountsByType(ACCOUNT_GOOGLE_TYPE);
			if (gAccount.length > 0) {
				accountName = gAccount[0].name;
			}
		} catch (Exception ex) {

		}
		return accountName;
	}

	private static final String ACCOUNT_GOOGLE_TYPE = "com.google";

	/**
	 * Targets the named store activity explicitly; an exception from startActivity reaches the
	 * caller.
	 */
	public static boolean gotoGPByUrl(Context context, String url) {
		boolean result = false;
		if (isGPAvailable(context)) {
			Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
			it.setData(Uri.parse(url));
			context.startActivity(it);
			result = true;
		}
		return result;
	}

	/**
	 * Unlike the other helpers no FLAG_ACTIVITY_NEW_TASK is set, and any failure to start,
	 * including no handler for MOBO_ACTION, is ignored.
	 */
	public static void goDownloadMoboApp(Context context, String pkgName) {
		Intent intent = new Intent(Utils.MOBO_ACTION);
		intent.setData(Uri.parse("market://details?id=" + pkgName));
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
		}
	}
}

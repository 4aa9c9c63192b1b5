/*
 * Static helpers that read device and app facts for the push feature, such as SIM country,
 * language, version name and code, CHANNEL_ID manifest metadata, SDK level, package name and
 * phone-or-pad class, and that open market pages. Lookups that fail fall back to an empty string
 * or 0 instead of throwing, and the market launchers either report launch failures or swallow
 * them.
 */
package com.zenlanor.privacysecurity.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.privacysecurity.utils.Utils;

import java.util.Locale;

public class PushUtils {

    public static final String MOBO_ACTION = "android.intent.action.showmobodetail";

    /**
     * 获取SIM卡国家码
     * 
     * @param context
     * @return 国家码
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string when the telephony service is unavailable.
        return telManager == null ? "" : telManager.getSimCountryIso();
    }

    /**
     * 获取语言类型
     * 
     * @param context
     * @return 如：zh
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
    /**
     * @param context
     * @return 版本名
     */
    public static String getVersionName(Context context) {
        String versioName = "";
        try {
            // The name stays empty if the package lookup throws NameNotFoundException.
            versioName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioName;
    }
    
    /**
     * Reads versionCode from the app's own PackageInfo and returns 0 if the lookup fails.
     */
    public static int getVersionCode(Context context){
        int code = 0;
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            code = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * 获取渠道ID
     * 
     * @param context
     * @return 渠道Id
     */
    public static int getChannelId(Context context) {
        int channelId = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 when CHANNEL_ID is absent, the same value returned when the
            // lookup throws.
            channelId = appInfo.metaData.getInt("CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId;
    }
    /**
     * 获取Android操作系统的版本(系统API版本)
     * 
     * @return
     */
    public static int getAndroidOS() {
        return Build.VERSION.SDK_INT;
    }
    /**
     * 获取包名
     * 
     * @param context
     * @return
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
 
    /**
     * 判断是phone还是pad
     */
    public static int phoneORPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Pixels divided by dots per inch give each side in inches, and the diagonal follows by
        // Pythagoras. For 1080x1920 at 480 dpi: 2.25² + 4.0² = 21.06, whose square root is about
        // 4.59 inches, so the result is PHONE.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        // Screens with a diagonal of 6.0 inches or more count as PAD.
        if (screenInches >= 6.0) {
            return PushConstant.PAD;
        } else {
            return PushConstant.PHONE;
        }

    }
/**
 * 打开 Google Play
 * 
 * @param context 本类运行的上下文
 * @param url google play 市场中产品的URL
 * @return
 */
    public static boolean gotoGPByUrl(Context context, String url) {
        // Gives up without launching when the Play Store is unavailable or Utils.getGoogleAccout
        // returns an empty value.
        if (!PackageUtil.isGPAvailable(context)
                || TextUtils.isEmpty(Utils.getGoogleAccout(context))) {
            return false;
        }
        Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pins the intent to the Play Store's main activity, so the URL opens there and not in a
        // chooser.
        it.setClassName("com.android.vending",
                "com.google.android.finsky.activities.MainActivity");
        it.setData(Uri.parse(url));
        // Returns false if the activity cannot be started and true otherwise.
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * 打开mobogenie 市场详情侧
     * @param context
     * @param pkgName
     */
    public static void goDownloadMoboApp(Context context, String pkgName){
        // Sends the custom MOBO_ACTION with a market details URI for pkgName; any launch failure,
        // such as no matching handler, is silently ignored.
        Intent intent = new Intent(MOBO_ACTION);
        intent.setData(Uri.parse("market://details?id="+pkgName));
        try {
            context.startActivity(intent);
        } catch (Exception e) {}
    }
}

/*
 * Keeps the app's settings (unlock type and passwords, disguise mode, feature flags, prompt state)
 * in a content provider instead of in this process. A single shared instance holds the
 * ContentResolver. Each public getter or setter calls a typed private helper, and that helper goes
 * through the two synchronized primitives, queryProvidor for reads and updateValue for writes.
 * Values always travel as strings together with a type code. Reads fall back to a per-key default
 * when the provider has no value.
 */
package com.zenlanor.privacysecurity.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public class GlobPre {
	private Context mContext =null;
	/**
	 * The singleton, created lazily by getIns and then kept for the life of the process.
	 */
	public static GlobPre mGlobPre =null;
	private ContentResolver mCR= null;
	private static final int SHOW_AGGIN = 1;
	
	/**
	 * Provider key for the unlock type. Its value is UNLOCK_TYPE_PIN (1) or UNLOCK_TYPE_PATTERN
	 * (2).
	 */
	public static final String UNLOCK_TYPE_TAG ="UL";
	public static final int UNLOCK_TYPE_PIN =1;
	public static final int UNLOCK_TYPE_PATTERN =UNLOCK_TYPE_PIN+1;
	
	/**
	 * Values written under "disguiseType". getDisguiseType returns DISGUISE_TYPE_NONE when nothing
	 * is stored.
	 */
	public static final int DISGUISE_TYPE_EXCEPTIONEXIT = 100;
	public static final int DISGUISE_TYPE_FINGER_PRINTING = 200;
	public static final int DISGUISE_TYPE_NONE = 300;
	
	private GlobPre(Context con){
		mContext = con;
		if (mCR == null){
			mCR = mContext.getContentResolver();
		}		
	}
	
	/**
	 * Synchronized so that two threads calling at the same time on first use still get one
	 * instance. Only the Context passed on the first call is used; later arguments are ignored.
	 */
	public static synchronized GlobPre getIns(Context con){
		if (mGlobPre == null){
			mGlobPre = new GlobPre(con);
		}
		return mGlobPre;
	}
	
	// Values live in the config content provider; "what" is the value type code
	// (1 boolean, 2 int, 3 string, 4 long).
	private synchronized String queryProvidor(String key,String what){
		// The URI path carries the key and then the type code, for example key "UL" with code "2"
		// gives the base authority followed by /UL/2. The stored value comes back as the String
		// that getType returns, not through a cursor. A null or empty result makes every typed
		// getter return its default.
		Uri uri = Uri.parse("content://com.cyour.privacy.configprovicer/"+key+"/"+what);
		String val = mCR.getType(uri);
		return val;
	}
	
	/**
	 * Writes one row with the columns config_key, config_value and cong_what into the provider's
	 * base URI. Whether an existing key is replaced is up to the provider. Both primitives lock
	 * this instance, so reads and writes made through it never overlap.
	 */
	private synchronized void updateValue(String key,String val,String what){
		ContentValues cv = new ContentValues();
		cv.put("config_key", key);
		cv.put("config_value", val);
		cv.put("cong_what", what);
		mCR.insert(Uri.parse("content://com.cyour.privacy.configprovicer"), cv);
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; any other non-empty
	 * text gives false, not the default.
	 */
	private boolean getBoolean(String key, boolean defVal) {
		String eVal = queryProvidor(key,"1");
		if (!TextUtils.isEmpty(eVal)){
			defVal = Boolean.parseBoolean(eVal);
		}
		return defVal;
	}

	private String getString(String key, String defVal) {
		String eVal = queryProvidor(key,"3");
		if (!TextUtils.isEmpty(eVal)){
			defVal = eVal;
		}
		return defVal;
	}

	/**
	 * A non-empty stored value that is not a decimal int makes Integer.parseInt throw
	 * NumberFormatException instead of returning the default.
	 */
	private int getInt(String key, int defVal) {
		String eVal = queryProvidor(key,"2");
		if (!TextUtils.isEmpty(eVal)){
			defVal = Integer.parseInt(eVal);
		}
		return defVal;
	}
	
	/**
	 * Same rule as getInt: an empty value gives defVal, and a non-numeric value throws
	 * NumberFormatException.
	 */
	private long getLong(String key,long defVal){
		String eVal = queryProvidor(key,"4");
		if (!TextUtils.isEmpty(eVal)){
			defVal = Long.parseLong(eVal);
		}
		return defVal;
	}

	private void putString(String key, String val) {
		updateValue(key, val, "3");
	}

	private void putInt(String key, int val) {
		// The int is turned into text by concatenation, so 42 is stored as "42" and read back by
		// getInt.
		updateValue(key, val+"", "2");
	}
	
	private void putLong(String key,long val){
		updateValue(key, val+"", "4");
	}

	private void putBoolean(String key, boolean val) {
		// Stored as "true" or "false", which getBoolean parses back.
		updateValue(key, val+"", "1");
	}
	
	
	
	public void setUnlockType(int type){
		putInt(UNLOCK_TYPE_TAG,type);
	}
	
	public int getUnlockType(){
		// Nothing stored yet means PIN unlock (1).
		return getInt(UNLOCK_TYPE_TAG,UNLOCK_TYPE_PIN);
	}
	
	public String getPinPwd() {
		return getString("pinp", "");
	}

	public void setPinPwd(String pwd) {
		putString("pinp", pwd);
	}
	
	public String getPatternPwd(){
		return getString("patp", "");
	}
	
	public void setPatternPwd(String pwd){
		putString("patp", pwd);
	}

	public String getLastUnlock() {
		return getString("lupn", "");
	}

	public void setLastUnlockPkgname(String lastPkgName) {
		putString("lupn", lastPkgName);
	}

	public long getExitTime() {
		return getLong("exitTime", 0);
	}

	public void setExitTime(long exitTime) {
		putLong("exitTime", exitTime);
	}

	public boolean bApplockOpen() {
		// App lock counts as on until setApplockOpen(false) is written.
		return getBoolean("bOpen", true);
	}

	public void setApplockOpen(boolean bOpen) {
		putBoolean("bOpen", bOpen);
	}

	public void setAllowShortExitOpen(boolean isOpen) {
		putBoolean("isAllow", isOpen);
	}

	public boolean isAllowShortExitOpen() {
		return getBoolean("isAllow", false);
	}

	public void setTimePointMargin(int margin) {
		putInt("timePointMargin", margin);
	}

	public int getTimePointMargin() {
		return getInt("timePointMargin", 0);
	}

	public void setPatterLockShow(boolean show) {
		putBoolean("pattern_show", show);
	}

	public boolean getPatterLockShow() {
		return getBoolean("pattern_show", true);
	}

	public boolean isHapticFeedBack() {
		return getBoolean("is_haptic_feeback", false);
	}

	public void setHapticFeedBack(boolean bFeedback) {
		putBoolean("is_haptic_feeback", bFeedback);
	}
	public boolean bAppsChange(){
		return getBoolean("app_change", false);
	}
	/**
	 * In this class, "app_change" is written only here and always with true, so once it is set,
	 * bAppsChange stays true.
	 */
	public void onChange(){
		putBoolean("app_change", true);
	}

	/**
	 * Stays true until setFirst stores false.
	 */
	public boolean bFirst() {
		return getBoolean("bFirst", true);
	}

	public void setFirst() {
		putBoolean("bFirst", false);
	}

	public void setDisguiseType(int flag) {
		putInt("disguiseType", flag);
	}

	public int getDisguiseType() {
		return getInt("disguiseType", DISGUISE_TYPE_NONE);
	}

	public String getUuid() {
		return getString("uuid", "");
	}

	public void setUuid(String uuid) {
		putString("uuid", uuid);
	}

	public boolean isCheckIn() {
		return getBoolean("check_in", false);
	}

	public void setCheckIn(boolean bCheck) {
		putBoolean("check_in", bCheck);
	}

	public String getCommunicateType() {
		// Defaults to the string "1" when nothing has been stored.
		return getString("COMMUNICATE_TYPE", "1");
	}

	public void setCommunicateType(String type) {
		putString("COMMUNICATE_TYPE", type);
	}

	public boolean bDisguiseRead() {
		return getBoolean("disg_be_read", false);
	}

	public void setDisguiseRead(boolean b) {
		putBoolean("disg_be_read", b);
	}
	
	public void setEncryptedEmail(String address){
		putString("emailAddress", address);
	}
	public String getEncryptedEmail(){
		return getString("emailAddress","");
	}
	
	public void setEncryptedEmailTemp(String address){
		putString("emailAddressTemp", address);
	}
	public String getEncryptedEmailTemp(){
		return getString("emailAddressTemp","");
	}

	public void setAuthCode(String code) {
		putString("authCode", code);
	}

	public String getAuthCode() {
		return getString("authCode", "");
	}

	public void setCountdownTime(long time) {
		putLong("pwd_retrv_countdown_time", time);
	}

	/**
	 * The caller supplies the fallback used when no countdown time is stored.
	 */
	public long getCountdownTime(long defaltTime) {
		return getLong("pwd_retrv_countdown_time", defaltTime);
	}

	public void setDisguiseHelpOpen(boolean b) {
		putBoolean("disguiseHelpOpen", b);
	}

	public boolean bDisguiseHelpOpen() {
		return getBoolean("disguiseHelpOpen", false);
	}

	public void setWatchFingerPrintingAnim(boolean b) {
		putBoolean("watchFingerPrintingAnim", b);
	}

	public boolean bWatchFingerPrintingAnim() {
		return getBoolean("watchFingerPrintingAnim", false);
	}

	public void setWatchExceAnim(boolean b) {
		putBoolean("watchExceAnim", b);
	}

	public boolean bWatchExceAnim() {
		return getBoolean("watchExceAnim", false);
	}

	public long getLastDay() {
		return getLong("mobo_last_day", 0);
	}

	public void setLastDay(long value) {
		putLong("mobo_last_day", value);
	}

	public boolean bSecretFileScaned() {
		return getBoolean("secret_have_scaned", false);
	}

	public void setSecretFileScaned(boolean b) {
		putBoolean("secret_have_scaned", b);
	}

	public void setDecorHigth(int higth) {
		putInt("decor_higth", higth);
	}

	public int getDecorHigth() {
		return getInt("decor_higth", 0);
	}

	public boolean bThirdStepHome() {
		return getBoolean("third_step_home", true);
	}

	public void setThirdStepHome(boolean b) {
		putBoolean("third_step_home", b);
	}

	public void setWidgetEnable(boolean b) {
		putBoolean("widget_enable", b);
	}

	public boolean getWidgetEnable() {
		return getBoolean("widget_enable", false);
	}

	public void setShowFiveStarTipCount(int count) {
		putInt("show_five_star_count1", count);
	}

	public int getShowFiveStarTipCount() {
		return getInt("show_five_star_count1", 0);
	}

	public void setShowFiveStarTipTime(long time) {
		putLong("show_five_star_time1", time);
	}

	public long getShowFiveStarTipTime() {
		return getLong("show_five_star_time1", 0);
	}

	public void setCurrentThemePkgName(String pkgName) {
		putString("theme_pkgname", pkgName);
	}

	public String getCurrentThemePkgName() {
		return getString("theme_pkgname", "");
	}

	public String getApplyCustomTheme() {
		return getString("apply_theme", "");
	}

	public void setApplyCustomTheme(String theme) {
		putString("apply_theme", theme);
	}

	public void setCheckOnlineDownload(boolean b) {
		putBoolean("is_check", b);
	}

	public boolean isCheckOlineDownload() {
		return getBoolean("is_check", false);
	}

	/**
	 * Records the ignore time together with a mark for this version pair. getAlertIngoredTime
	 * returns the time only while the same pair is passed in.
	 */
	public void setAlertIgnored(long currentVersioncode, long newVersionCode, int time) {
		putString("alert_ignore_versioncode", getVersionCodeMark(currentVersioncode, newVersionCode));
		putInt("alert_ignore_time", time);
	}

	/**
	 * A stored mark that does not match the current pair returns 1, so a time saved for an older
	 * pair is not used. For example, saving with (12, 13) and then asking with (12, 14) compares
	 * "1214" with "1213" and returns 1.
	 */
	public int getAlertIngoredTime(long currentVersioncode, long newVersionCode) {
		String versionCodeMark = getString("alert_ignore_versioncode", "");
		if (getVersionCodeMark(currentVersioncode, newVersionCode).equals(versionCodeMark)) {
			return getInt("alert_ignore_time", 1);
		}
		return 1;
	}

	public void setAlert(long currentVersioncode, long newVersionCode, boolean isAlert) {
		putString("is_alert_versioncode", getVersionCodeMark(currentVersioncode, newVersionCode));
		putBoolean("is_alert", isAlert);
	}

	/**
	 * Works like getAlertIngoredTime. Any pair other than the last one saved gives true, and so
	 * does a matching pair with no stored flag.
	 */
	public boolean isAlert(long currentVersioncode, long newVersionCode) {
		String vc = getString("is_alert_versioncode", "");
		if (getVersionCodeMark(currentVersioncode, newVersionCode).equals(vc)) {
			return getBoolean("is_alert", true);
		}
		return true;
	}

	/**
	 * The two codes are joined as decimal text with nothing between them, for example 12 and 13
	 * give "1213".
	 */
	private String getVersionCodeMark(long currentVersioncode, long newVersionCode) {
		return currentVersioncode + "" + newVersionCode;
	}

	public void setPhotoValutCardVisible(boolean b) {
		putBoolean("photo_valut_card_visible", b);
	}

	public boolean bPhotoValutCardVisible() {
		// The card counts as visible until false is stored.
		return getBoolean("photo_valut_card_visible", true);
	}

	public void setHaveShowDisguiseCard(boolean isHaveShow) {
		putBoolean("have_show_disguise_card", isHaveShow);
	}

	public boolean isHaveShowDisguiseCard() {
		return getBoolean("have_show_disguise_card", false);
	}

	public void setSecretVideoRdressList(String list) {
		putString("secret_video_should_be_redress", list);
	}

	public String getSecretVideoRedressList() {
		return getString("secret_video_should_be_redress", "");
	}
	
	public boolean bShowExploreItem(){
		return getBoolean("show_menu_explore", false);
	}
	
	public void setShowExploreItem(boolean b){
		putBoolean("show_menu_explore", b);
	}
	
	public boolean isExploreRead(){
		return getBoolean("explore_read", false);
	}
	
	/**
	 * This only ever stores true; the class has no setter that clears the flag.
	 */
	public void setExploreRead(){
		putBoolean("explore_read", true);
	}
}

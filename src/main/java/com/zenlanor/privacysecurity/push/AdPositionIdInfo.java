/*
 * Mutable holder for one promoted app: a parser fills it through the setters, and readers take the
 * name, package, description, icon path, download path and market code back out. Nothing is
 * checked, so any field that was never set stays null or zero.
 */
package com.zenlanor.privacysecurity.push;

/**
 * One promoted app of the ad-position list, as read by Parser.
 */
public class AdPositionIdInfo {

	private String name;
	private String packageName;
	private String describe;
	private String iconPath;
	private String downloadPath;
	private String versionName;
	private long versionCode;
	private int channel;
	/**
	 * Any int is accepted; callers decide what to do with codes other than the two listed at
	 * getDownloadMarket.
	 */
	private int downloadMarket;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * 1 = Google Play, 2 = Mobogenie.
	 */
	public int getDownloadMarket() {
		return downloadMarket;
	}

	public void setDownloadMarket(int downloadMarket) {
		this.downloadMarket = downloadMarket;
	}
}

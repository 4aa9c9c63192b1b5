/*
 * Carries a package name, app name, install time and theme flag, written directly by classes in
 * the same package and read through getters.
 */
package com.zenlanor.privacysecurity.appmonitor;

public class AppInfo {
	protected String 	pkgName;
	protected String 	appName;
	protected long 		installTime;
	protected boolean 	bTheme;
	
	
	public String getAppName() {
		return appName;
	}
	
	public String getPkgName() {
		return pkgName;
	}
	
	public long getInstallTime() {
		return installTime;
	}
	
	public boolean isTheme() {
		return bTheme;
	}
	
	
}

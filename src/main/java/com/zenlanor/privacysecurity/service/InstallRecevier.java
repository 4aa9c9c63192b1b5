/*
 * Reacts to package added, removed and replaced broadcasts. It refreshes GlobPre, tells the app
 * monitor about installs and uninstalls, and deletes the themes of removed packages. When a
 * package that was the active theme at removal returns as a replacement, it restores that theme.
 */
package com.zenlanor.privacysecurity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.ServiceAppMonitor;
import com.zenlanor.privacysecurity.theme.server.ClassicalThemeServerImpl;
import com.zenlanor.privacysecurity.utils.GlobPre;

public class InstallRecevier extends BroadcastReceiver {
	/**
	 * Package name of a removed active theme, kept between broadcasts so the following
	 * PACKAGE_REPLACED can put it back; empty otherwise.
	 */
	public static String LastPkgName = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		IAppMonitor appMonitor = ServiceAppMonitor.getIns(context);
		Uri uri = intent.getData();
		// The package name is the scheme-specific part of the intent's data URI.
		String pkgName = uri.getSchemeSpecificPart();
		GlobPre.getIns(context).onChange();
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			appMonitor.notifyInstall(pkgName);

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			appMonitor.notifyUninstall(pkgName);
			
			try {
				ClassicalThemeServerImpl.getIns(context).deleteThemeByPkg(pkgName);
				
				if(GlobPre.getIns(context).getCurrentThemePkgName().equals(pkgName)){
					GlobPre.getIns(context).setCurrentThemePkgName("");
					LastPkgName = pkgName;
				}else{
					LastPkgName = "";
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			if (pkgName.equals(LastPkgName)) {
				GlobPre.getIns(context).setCurrentThemePkgName(LastPkgName);
				// Ends this process right after the theme is reinstated.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

}

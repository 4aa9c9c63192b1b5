/*
 * Defines a source of install and uninstall events: listeners register, and each notify call
 * passes one package name on to them.
 */
package com.zenlanor.privacysecurity.appmonitor;

public interface IAppMonitor {
	
	public interface IAppInstallListener {

		public void onInstall(AppInfo app);

		public void onUninstall(AppInfo app);

	}

	public void addListener(IAppInstallListener __listener);

	public void removeListener(IAppInstallListener __listener);

	public void notifyInstall(String pkgName);

	public void notifyUninstall(String pkgName);
}

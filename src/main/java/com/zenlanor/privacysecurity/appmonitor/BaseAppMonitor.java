/*
 * Keeps a list of install listeners and passes package install and uninstall events to each of
 * them. Adding, removing and notifying all hold the same lock. Each event is wrapped in a new
 * AppInfo that carries only the package name.
 */
package com.zenlanor.privacysecurity.appmonitor;

import java.util.ArrayList;
import java.util.List;

public class BaseAppMonitor implements IAppMonitor {
	protected List<IAppInstallListener> mListeners = new ArrayList<IAppInstallListener>();
	/**
	 * Static, so one lock guards the listener lists of every monitor instance, subclasses
	 * included.
	 */
	public static final Object SlOCK = new Object();
	@Override
	public void addListener(IAppInstallListener __listener) {
		synchronized (SlOCK) {
			mListeners.add(__listener);
		}
	}

	@Override
	public void removeListener(IAppInstallListener __listener) {
		synchronized (SlOCK) {
			mListeners.remove(__listener);
		}
	}

	@Override
	public void notifyInstall(String pkgName) {
		AppInfo app = new AppInfo();
		// Only the package name is set; app name, install time and theme flag stay at their
		// default values.
		app.pkgName = pkgName;
		synchronized (SlOCK) {
			// Listeners are called in registration order while the lock is held, so add and remove
			// calls from other threads wait until every listener has returned.
			for (IAppInstallListener listener : mListeners) {
				listener.onInstall(app);
			}
		}
	}

	@Override
	public void notifyUninstall(String pkgName) {
		AppInfo app = new AppInfo();
		app.pkgName = pkgName;
		synchronized (SlOCK) {
			for (IAppInstallListener listener : mListeners) {
				listener.onUninstall(app);
			}
		}

	}

}

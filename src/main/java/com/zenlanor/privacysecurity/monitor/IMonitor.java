/*
 * Declares the callbacks for a component that tracks the foreground app, keeps a list of locked
 * packages and decides when to ask for unlocking.
 */
package com.zenlanor.privacysecurity.monitor;

import android.content.Context;

public interface IMonitor {
	void addLock(String pkgName);

	void close();

	void onCreate(Context context);

	void onDestory();

	void onExitTimeChange();

	void onScreenClose();

	void onScreenOpen();

	void onStart();

	void open();

	void removeLock(String pkgName);

	void setExitTime(long time);
}

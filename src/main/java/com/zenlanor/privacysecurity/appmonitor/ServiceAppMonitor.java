/*
 * Hands out one shared monitor per process, created lazily on the first getIns call while the
 * class lock is held.
 */
package com.zenlanor.privacysecurity.appmonitor;

import android.content.Context;

public class ServiceAppMonitor extends BaseAppMonitor {

	public static IAppMonitor mIns = null;

	public static synchronized IAppMonitor getIns(Context context) {
		if (mIns == null) {
			mIns = new ServiceAppMonitor();
		}
		return mIns;
	}

}

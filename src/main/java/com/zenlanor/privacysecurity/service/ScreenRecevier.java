/*
 * On screen on, reopens the monitor when app lock is enabled and reports the event; on screen off,
 * closes the monitor and its UI process. After either, at most once per UTC day number, it sends
 * an active-user analytics event and runs a short Flurry session on a background thread. register
 * and unregister record their effect in mRegisted.
 */
package com.zenlanor.privacysecurity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.ManifestUtil;
import com.flurry.android.FlurryAgent;

public class ScreenRecevier extends BroadcastReceiver {
	
	private boolean mRegisted = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_ON)) {
			if (GlobPre.getIns(context).bApplockOpen()) {
				MonitorImpl.getIns().open();
			}
			MonitorImpl.getIns().onScreenOpen();
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			MonitorImpl.getIns().close();
			MonitorImpl.getIns().closeUiProcess();
			MonitorImpl.getIns().onScreenClose();
		}
		// Checked for every delivered action, so whichever screen event comes first on a new day
		// triggers the daily report.
		if (isAnotherDay(context)) {
			GaHelper.sendEvent(context, "Active users", "Background", ManifestUtil.getChannelID(context) + "", null);
			
			new Thread() {
				@Override
				public void run() {
					FlurryAgent.onStartSession(PrivacySecurityApplication.getInstance(), "FLURRY_API_KEY");
					FlurryAgent.logEvent("Active users: " + ManifestUtil.getChannelID(PrivacySecurityApplication.getInstance()));
					try {
						// Holds the session open for one second between logging the event and
						// ending the session.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FlurryAgent.onEndSession(PrivacySecurityApplication.getInstance());
				}
			}.start();
			
		}
	}

	public boolean isRegisted(){
		return mRegisted;
	}
	
	public void unregister(Context context) {
		if (context != null) {
			// unregisterReceiver throws if this receiver is not registered with that context;
			// mRegisted is not consulted first.
			context.unregisterReceiver(this);
			mRegisted = false;
		}
	}

	public void register(Context context) {
		if (context != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(this, intentFilter);
			mRegisted = true;
		}
	}

	private boolean isAnotherDay( Context context) {
		// Counts whole days since the epoch in UTC, so 86,400,000 ms gives day 1. The first call
		// on a new day stores it, so later calls that day return false.
		long currentDay = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
		long lastDay = GlobPre.getIns(context).getLastDay();
		
		boolean result = currentDay != lastDay;
		if (result) {
			GlobPre.getIns(context).setLastDay(currentDay);
		}
		return result;
	}

}

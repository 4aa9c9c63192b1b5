package com.zenlanor.privacysecurity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlanor.privacysecurity.utils.GaHelper;

import java.net.URLDecoder;
import java.util.HashMap;

public class ApplockTrackingReceiver extends BroadcastReceiver {
	public static final String CAMPAIGN = "utm_campaign";
	public static final String MEDIUM = "utm_medium";
	public static final String SOURCE = "utm_source";
	public static final String REFERRER_KEY = "referrer";
	public static final String PACKAGE_NAME_KEY = "package_name";
	private static final String APPLOCK_INSTALL_ACTION = "com.zenlanor.privacysecurity.INSTALL_REFERRER";
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String pkgName = intent.getStringExtra(PACKAGE_NAME_KEY);
		String referrer = intent.getStringExtra(REFERRER_KEY);
		if ((APPLOCK_INSTALL_ACTION.equals(intent.getAction()))
				&& referrer != null) {
			String tmp_SOURCE = "";
			try {
				referrer = URLDecoder.decode(referrer, "GBK");
				String rr[] = referrer.split("&");
				if (rr.length > 0) {
					HashMap<String, String> refer = new HashMap<String, String>();
					for (int i = 0; i < rr.length; i++) {
						String ps[] = rr[i].split("=");
						if (ps.length == 2) {
							refer.put(ps[0], ps[1]);
							if (SOURCE.equals(ps[0].trim().toLowerCase())) {
								tmp_SOURCE = ps[1];
							} else if (MEDIUM.equals(ps[0].trim()
									.toLowerCase())) {
								String tmp_MEDIUM = ps[1];
							} else if (CAMPAIGN.equals(ps[0].trim()
									.toLowerCase())) {
								String tmp_campaign = ps[1];
							}
						}
					}
				}
				if (tmp_SOURCE.equals(context.getPackageName())) {
					GaHelper.sendEvent(context, "Explore",
							"Promo app installs", pkgName, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}

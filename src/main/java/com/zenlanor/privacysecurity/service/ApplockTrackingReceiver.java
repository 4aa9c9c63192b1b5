/*
 * Handles install-referrer broadcasts that carry this app's own action. It URL-decodes the
 * referrer as GBK and splits it into key=value pairs. When utm_source equals this app's package
 * name, it sends an analytics event naming the package from the package_name extra.
 */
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
			String source = "";
			try {
				// A decoding failure, or any other exception, is printed and the event is skipped.
				referrer = URLDecoder.decode(referrer, "GBK");
				String pairs[] = referrer.split("&");
				if (pairs.length > 0) {
					HashMap<String, String> refer = new HashMap<String, String>();
					for (int i = 0; i < pairs.length; i++) {
						String pair[] = pairs[i].split("=");
						// Pairs without exactly one '=' are ignored; keys are matched after
						// trimming and lower-casing.
						if (pair.length == 2) {
							refer.put(pair[0], pair[1]);
							if (SOURCE.equals(pair[0].trim().toLowerCase())) {
								source = pair[1];
							} else if (MEDIUM.equals(pair[0].trim()
									.toLowerCase())) {
								String medium = pair[1];
							} else if (CAMPAIGN.equals(pair[0].trim()
									.toLowerCase())) {
								String campaign = pair[1];
							}
						}
					}
				}
				// source stays empty when there is no utm_source pair, so only a matching source
				// sends the event. For "utm_source=<own package>&utm_medium=x", it is sent.
				if (source.equals(context.getPackageName())) {
					GaHelper.sendEvent(context, "Explore",
							"Promo app installs", pkgName, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}

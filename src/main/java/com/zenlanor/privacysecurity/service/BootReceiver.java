/*
 * Starts PrivacyService for any broadcast this receiver gets, without checking the action.
 */
package com.zenlanor.privacysecurity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			Intent in = new Intent();
			in.setClass(context, PrivacyService.class);
			context.startService(in);
	}

}

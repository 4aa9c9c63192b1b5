/*
 * Device-admin receiver that adds no behavior of its own and passes every broadcast to
 * DeviceAdminReceiver.
 */
package com.zenlanor.privacysecurity.service;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceReceiver extends DeviceAdminReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}

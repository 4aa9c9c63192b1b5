/*
 * Hosts the secret-storage binder: each bind returns a new SecretMasterImpl for this service.
 * While the service exists, it listens for media removal, eject, unmount, sharing and
 * no-filesystem broadcasts. Any of these clears the static bMount flag, and nothing in this
 * service sets it back to true.
 */
package com.zenlanor.privacysecurity.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zenlanor.privacysecurity.secret.server.SecretMasterImpl;

public class SecretMasterService extends Service {
	
	private BroadcastReceiver mStorageReceiver;
	/**
	 * Public and static, so its value is shared across the whole process; it starts true.
	 */
	public static boolean bMount = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if (action == Intent.ACTION_MEDIA_REMOVED
							|| action == Intent.ACTION_MEDIA_BAD_REMOVAL
							|| action == Intent.ACTION_MEDIA_EJECT
							|| action == Intent.ACTION_MEDIA_NOFS
							|| action == Intent.ACTION_MEDIA_SHARED
							|| action == Intent.ACTION_MEDIA_UNMOUNTED) {
					bMount = false;
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry the volume as a file: URI, which a filter without a scheme never matches.
		intentFilter.addDataScheme("file");
		
		registerReceiver(mStorageReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which always creates the receiver before
		// registering it.
		unregisterReceiver(mStorageReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A fresh binder object on every onBind call, built with this service as its context.
		return new SecretMasterImpl(SecretMasterService.this);
	}
	

}

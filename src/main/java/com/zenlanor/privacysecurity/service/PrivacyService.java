/*
 * Long-lived service that, on creation, registers a screen on/off receiver and goes foreground on
 * older platforms. It also initializes the upgrade library outside one channel and starts the
 * MonitorImpl singleton. Start and destroy calls are forwarded to that monitor, and binding
 * returns a lazily created ServiceBinder.
 */
package com.zenlanor.privacysecurity.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.privacysecurity.binder.ServiceBinder;
import com.zenlanor.privacysecurity.monitor.IMonitor;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;
import com.zenlanor.privacysecurity.push.PushConstant;
import com.zenlanor.privacysecurity.utils.ManifestUtil;

public class PrivacyService extends Service {
	private ServiceBinder mBinder;
	private IMonitor mMonitor;
	private ScreenRecevier recevier;
	@Override
	public IBinder onBind(Intent intent) {
		if (mBinder == null) {
			mBinder = new ServiceBinder(getApplicationContext());
		}
		return mBinder;
	}

 
	public void onCreate() {
		super.onCreate();
		init();
		setForeGround();
		initUpgrade();
		// mMonitor is set only here, so onStart and onDestroy depend on onCreate having run first.
		mMonitor = MonitorImpl.getIns();
		mMonitor.onCreate(this);
	}
	
	
	private void initUpgrade() {
		// The upgrade library is skipped only for the CHANNL_GP channel.
		if (ManifestUtil.getChannelID(this) != PushConstant.CHANNL_GP) {
			UpgradeAndAuxiliaryLib.getInstance().init(this);
		}
	}


	
 
	private void init() {
		recevier = new ScreenRecevier();
		recevier.register(getApplicationContext());

	}

	/**
	 * 是否需要设置成前台进程
	 */
	private void setForeGround() {
		// Only at JELLY_BEAN_MR1 and below, with an empty notification under id 1220.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Notification notification = new Notification();
			startForeground(1220, notification);
		}
	}

 

	public void onDestroy() {
		super.onDestroy();
		mMonitor.onDestory();
		if (recevier != null) {
			recevier.unregister(getApplicationContext());
		}
	};

 
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mMonitor.onStart();
	}


 

}

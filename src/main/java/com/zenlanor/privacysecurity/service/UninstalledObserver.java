/*
 * Starts a native uninstall observer from the uninstalledObserver-jni library, which is loaded
 * when the class initializes. registerObserver calls the native init and keeps the int it returns
 * in mObserverProcessPid. It passes the current user's serial number on JELLY_BEAN_MR1 and later,
 * and null before that. getIns must supply a Context first, since getUserSerial reads the user
 * service through it.
 */
package com.zenlanor.privacysecurity.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenlanor.privacysecurity.utils.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UninstalledObserver {
	/**
	 * Static and replaced on every getIns call, so the latest caller's context is the one used.
	 */
	private static Context mContext;
 
	private int mObserverProcessPid = -1;
	private static final String TAG = "UninstalledObserverActivity";
 		private UninstalledObserver() {
	}

	public void registerObserver() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mObserverProcessPid = init(null);
		} else {
			mObserverProcessPid = init(getUserSerial());
		}
	}

	public void unregisterObserver() {

	}

 

 

	// native
	// functions-----------------------------------------------------------------

	private native int init(String userSerial);

 

	

	private static UninstalledObserver mUninstalledObserver;

	/**
	 * Lazily creates the singleton without synchronization and always overwrites mContext, even
	 * when the instance already exists.
	 */
	public static UninstalledObserver getIns(Context context) {
		if (mUninstalledObserver == null) {
			mUninstalledObserver = new UninstalledObserver();
		}
		mContext = context;
		return mUninstalledObserver;
	}

	static {
		MLog.d(TAG, "load lib --> uninstalled_observer");
		System.loadLibrary("uninstalledObserver-jni");
	}
 

	private String getUserSerial() {
		Object userManager = mContext.getSystemService(Context.USER_SERVICE);

		if (userManager == null)
			Log.e(TAG, "userManager not exsit !!!");
		else {

			try {

				// Reflection reaches Process.myUserHandle and UserManager.getSerialNumberForUser;
				// because myUserHandle is static, its invoke target argument is ignored.
				Method myUserHandleMethod = android.os.Process.class
						.getMethod("myUserHandle");
				Object myUserHandle = myUserHandleMethod.invoke(
						android.os.Process.class, (Object[]) null);

				Method getSerialNumberForUser = userManager
						.getClass().getMethod("getSerialNumberForUser",
								myUserHandle.getClass());
				long userSerial = (Long) getSerialNumberForUser.invoke(
						userManager, myUserHandle);

				return String.valueOf(userSerial);

			} catch (NoSuchMethodException e) {
				Log.e(TAG, "", e);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "", e);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "", e);
			} catch (InvocationTargetException e) {
				Log.e(TAG, "", e);
			}

		}

		// Returns null when the user service is absent or any reflective step fails, so init then
		// receives null, as it does on older platforms.
		return null;
	}

}

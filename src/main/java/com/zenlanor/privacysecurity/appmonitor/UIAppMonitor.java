/*
 * Passes install and uninstall events from PrivacyService to listeners in the UI. Adding a
 * listener binds to the service. Once connected, a CallbackImpl is registered through IConnect,
 * and its calls feed the inherited notifyInstall and notifyUninstall. Removing the last listener
 * unbinds. bBinded makes repeated additions bind only once, and it makes an unbind happen only
 * after a bind.
 */
package com.zenlanor.privacysecurity.appmonitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenlanor.privacysecurity.binder.IConnect;
import com.zenlanor.privacysecurity.binder.IConnectCallback;
import com.zenlanor.privacysecurity.service.PrivacyService;

public class UIAppMonitor extends BaseAppMonitor {
	private Context mContext;
	private boolean bBinded = false;

	public UIAppMonitor(Context context) {
		mContext = context;
	}
	
	private static  UIAppMonitor sIns = null;
	public static synchronized UIAppMonitor getIns(Context context)
	{
		if(sIns == null )
		{
			// The application context is stored so the shared instance does not hold on to the
			// caller's activity.
			sIns = new UIAppMonitor(context.getApplicationContext());
		}
		return sIns;
	}

	@Override
	public void addListener(IAppInstallListener __listener) {
		super.addListener(__listener);
		bind();
	}

	@Override
	public void removeListener(IAppInstallListener __listener) {
		super.removeListener(__listener);
		// While listeners remain the binding is kept; only an empty list leads to an unbind.
		if (mListeners != null && mListeners.size() != 0) {
		} else {
			mListeners.clear();
			try {
				// Exceptions from unbinding are caught and printed, so removeListener itself never
				// throws from here.
				unBind();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private MyServiceConnection mConnection;

	/**
	 * This lock is the instance monitor, separate from the static listener lock, and it keeps bind
	 * and unBind from overlapping.
	 */
	private synchronized void bind() {
		if (!bBinded) {
			bBinded = true;
			Intent intent = new Intent();
			intent.setClass(mContext, PrivacyService.class);
			mConnection = new MyServiceConnection();
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void unBind() {
		
		if (bBinded) {
			// The connection created in bind is reused here because unbindService must receive the
			// same connection object.
			mContext.unbindService(mConnection);
			bBinded = false;
		}
	}

	/**
	 * Binder calls into this stub arrive on a binder thread, so listeners are notified from that
	 * thread, not the main thread.
	 */
	class CallbackImpl extends IConnectCallback.Stub {

		@Override
		public void onInstall(String pkgName) throws RemoteException {
			notifyInstall(pkgName);
		}

		@Override
		public void onUninstall(String pkgName) throws RemoteException {
			notifyUninstall(pkgName);
		}

	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IConnect connect = IConnect.Stub.asInterface(service);
			try {
				// A new callback is handed to the service on each connection; a RemoteException
				// here is ignored, and then no events arrive.
				connect.setCallback(new CallbackImpl());
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

}

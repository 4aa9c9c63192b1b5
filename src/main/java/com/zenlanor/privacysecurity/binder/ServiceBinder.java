/*
 * Service-side IConnect endpoint that passes app install and uninstall events from
 * ServiceAppMonitor to the most recently set remote callback, as package names.
 */
package com.zenlanor.privacysecurity.binder;

import android.content.Context;
import android.os.RemoteException;

import com.zenlanor.privacysecurity.appmonitor.AppInfo;
import com.zenlanor.privacysecurity.appmonitor.IAppMonitor;
import com.zenlanor.privacysecurity.appmonitor.ServiceAppMonitor;

public class ServiceBinder extends IConnect.Stub
{
	private Context mContext;
	private IConnectCallback mCallback;

    public ServiceBinder(Context mContext)
    {
		this.mContext = mContext;
    }

    public void setCallback(IConnectCallback callback) throws RemoteException
    {
		// The listener is only added while no callback is held. Later calls just swap mCallback,
		// which the listener reads on every event.
		if(mCallback == null){
			ServiceAppMonitor.getIns(mContext).addListener(new IAppMonitor.IAppInstallListener(){

				public void onUninstall(AppInfo info) {
					if(mCallback != null){
						try{
							mCallback.onUninstall(info.getPkgName());
						}catch(RemoteException e){}
					}
				}

				public void onInstall(AppInfo info) {
					if(mCallback != null){
						try{
							mCallback.onInstall(info.getPkgName());
						}catch(RemoteException e){}
					}
				}
			});
		}
		mCallback = callback;
    }
}

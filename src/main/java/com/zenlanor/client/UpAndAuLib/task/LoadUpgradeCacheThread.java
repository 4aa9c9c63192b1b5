/*
 * Reads the upgrade response cached for the installed version code on a background thread and
 * passes it to the subclass through onLoadCacheOver, which runs on this worker thread when the
 * thread is started.
 */
package com.zenlanor.client.UpAndAuLib.task;

import android.content.Context;

import com.zenlanor.client.UpAndAuLib.cache.UpgradeMsgCache;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;

/**
 * 加载本地缓存的版本信息的线程
 *
 */
public abstract class LoadUpgradeCacheThread extends Thread{
	
	private Context mContext;
	
	public LoadUpgradeCacheThread(Context ctx){
		this.mContext=ctx;
	}
	
	
	@Override
	public void run() {
		
		/**取到已经缓存到本地的版本信息，并回调给调用方*/
		UpgradeMsgCache upgradeCache=new UpgradeMsgCache(mContext, ManifestUtil.getVersionCode(mContext));
		upgradeCache=upgradeCache.findCache();
		// No callback happens when no cache is found or the cache holds no response.
		if(upgradeCache!=null && upgradeCache.getCacheResponse()!=null){
			onLoadCacheOver(upgradeCache.getCacheResponse());
		}
	
	}
	
	protected abstract void onLoadCacheOver(ULibResponse upgradeCache);
}

/*
 * Process-wide cache of launchable apps. A background thread queries the launcher activities,
 * marks the apps that are locked in the database and the suggested ones, publishes the list, and
 * posts MSG_LOAD_OK to a main-looper Handler. The handler calls callUI, which gives the listener a
 * sorted copy. load() may come before or after loading finishes: before, delivery waits for the
 * message; after, it happens at once. Search ranks copies of the cached list by name match. A
 * locale language change reloads the labels on a background thread and redelivers the list.
 */
package com.zenlanor.privacysecurity.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.db.AppLockDao;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.SuggestLockApp;
import com.zenlanor.privacysecurity.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CacheManagerImpl implements ICacheManager{
	
	private ICacheChangeListener<AppBean> mListener; 
	private Context mContext;
	private List<AppBean> mListdata; 
	private static CacheManagerImpl mCacheManagerImpl;
	/**
	 * Set true only after mListdata holds a finished list; load() uses it to decide whether to
	 * deliver immediately.
	 */
	private boolean bLoadOk;
	private Handler mHnadler;
	private static final int MSG_LOAD_OK = 1;
	private static final int MSG_SEARCH_OK = 2;
	/**
	 * Shared by initData and onConfigChange so that only one loading or relabelling thread is
	 * started at a time.
	 */
	private boolean bLoading = false;
	private String mLanguage = "";
	/**
	 * Loading starts at construction. The handler is bound to the main looper, so listener
	 * callbacks triggered by the background thread run on the UI thread.
	 */
	CacheManagerImpl(Context context){
		mContext = context;
		mLanguage = mContext.getResources().getConfiguration().locale.getLanguage(); 
		mHnadler = new CallUIHandler(context.getMainLooper());
		initData();
	}
	
	/**
	 * Synchronized so that only one instance is created. Before that, a null context yields null;
	 * after it, the argument is ignored.
	 */
	public synchronized static ICacheManager getIns(Context context){
		if(mCacheManagerImpl == null){
			if(context == null){
				return null;
			}
			mCacheManagerImpl = new CacheManagerImpl(context);
		}
		return mCacheManagerImpl;
	}
	
	private void initData(){
		if(!bLoading){
			bLoading = true;
			Thread initThread = new Thread(){
				@Override
				public void run() {
					Load();
					bLoading = false;
				}
			};
			initThread.start();
		}
	}
	
	/**
	 * Runs off the main thread. The list is filled aside, then replaces mListdata, so the main
	 * thread never copies a list being filled and copies taken earlier keep their contents.
	 */
	private void Load(){
		bLoadOk = false;
		List<AppBean> listdata = new ArrayList<AppBean>();
		PackageManager pm = mContext.getPackageManager();
		List<String> launchers = Utils.getLuncherPkgName(pm);
		List<String> themes = Utils.getShareUidPkgnames(mContext);
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(it, 0);
		AppLockDao dbDao = new AppLockDao(mContext);
	    List<AppBean> lockedList = dbDao.queryLockedApps();  
	    List<String> suggestList = SuggestLockApp.getSuggestList(); 
	    for(ResolveInfo info : resolveInfos){     	
	    	ApplicationInfo aplInfo = info.activityInfo.applicationInfo;
	    	AppBean bean = contains(lockedList,aplInfo.packageName);
   	    	// Skips this app itself and packages in the shared-uid list.
   	    	if(!aplInfo.packageName.equals(mContext.getPackageName())
	    			&&
	    			((themes == null || !themes.contains(aplInfo.packageName)))
	    			){
		    	if(bean == null){
		    		bean = new AppBean();
					bean.isLocked = false;
		    	}else{
		    		bean = new AppBean();
		    		bean.isLocked = true;
		    	}
		    	// Launcher apps are left out of the list.
		    	if(launchers != null && launchers.contains(aplInfo.packageName))
		    		continue;
				if(suggestList.contains(aplInfo.packageName)){
					bean.bSuggest = true;
				}
				bean.appName = info.activityInfo.loadLabel(pm).toString();
				bean.path = aplInfo.publicSourceDir;
	
				bean.pkgName = aplInfo.packageName;
				bean.actInfo = info.activityInfo;
				File file = new File(aplInfo.publicSourceDir);
				bean.lastTime = file.lastModified();
				// Updated system apps count as normal apps; see isThirdPartyApp.
				bean.appType = isThirdPartyApp(aplInfo) ? AppBean.NORMAL_APP : AppBean.SYSTEM_APP;
				listdata.add(bean);
			}		
		}		
		mListdata = listdata;
		mHnadler.sendEmptyMessage(MSG_LOAD_OK);
		bLoadOk = true;
	}
	
	/**
	 * Sorts in place; callUI passes its own copy, so mListdata keeps its load order.
	 */
	private void sort(List<AppBean> listdata){
		Collections.sort(listdata, new Comparator<AppBean>(){
			public int compare(AppBean app0, AppBean app1) {
				int result = 0;
				// Locked apps come first, then apps are ordered by first letter. Any char from 'a'
				// up is shifted down by 32, e.g. 'b' (98) becomes 'B' (66). An empty name sorts as
				// a space, before letters.
				if(app0.isLocked == app1.isLocked){
					result = compareByLetter((app0.appName + " ").charAt(0),(app1.appName + " ").charAt(0));
				}else{
					if(app0.isLocked){
						result = -1;
					}else{
						result = 1;
					}
				}
				return result;
			}
			private int compareByLetter(char c1,char c2){
				int result = 0;
				if(c1 >= 'a')
					c1 = (char) (c1 - ('a' - 'A'));
				if(c2 >= 'a')
					c2 = (char) (c2 - ('a' - 'A'));
				result = c1 - c2;
				return result;
			}
		});		
	}
	
	/**
	 * Does nothing without a listener. Copying first keeps the sort from reordering the cached
	 * list.
	 */
	private void callUI(){
		if(mListener != null){
			ArrayList<AppBean> listdata = new ArrayList<AppBean>(mListdata);
			sort(listdata);
			mListener.onCacheChange(listdata);
		}
	}
	
	class CallUIHandler extends Handler{
		public CallUIHandler(Looper loop){
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_LOAD_OK:
				callUI();
				break;
			case MSG_SEARCH_OK:
				break;
			}
		}
	}
	
	/**
	 * Linear search returning the first bean with the given package name. Null or empty input
	 * gives null.
	 */
	private AppBean contains(List<AppBean> list,String pkgName){
		AppBean result = null;
		if(list == null || list.size() == 0 || TextUtils.isEmpty(pkgName)){
			return result;
		}
		List<AppBean> uList = new ArrayList<AppBean>(list); 
		for(AppBean app:uList){
			if(app.pkgName.equals(pkgName)){
				result = app;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Replaces any earlier listener. If loading is already done, it delivers on the caller's
	 * thread; otherwise the pending MSG_LOAD_OK does so.
	 */
	public void load(ICacheChangeListener listener) {
		mListener = listener;
		if(bLoadOk){
			callUI();
		}
	}

	public void search(String searchContent) {
	}
	
	
    /**
     * For example, FLAG_SYSTEM together with FLAG_UPDATED_SYSTEM_APP gives true, FLAG_SYSTEM alone
     * gives false, and no flags gives true.
     */
    public static boolean isThirdPartyApp(ApplicationInfo appInfo) {
        boolean isUpdatedApp = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        boolean result = isUpdatedApp || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        return result;
    }

	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Ranks names case-insensitively: an exact match scores 3, a prefix 2, a substring 1 and
	 * anything else 0. For "cal", "Cal" scores 3, "Calendar" 2 and "Local" 1. Results are sorted
	 * by descending score and cut at the first 0. It always returns false.
	 */
	public boolean onQueryTextChange(final String newText) {
		if(mListdata == null || mListdata.size() == 0){
			return false;
		}
		// Only the list is copied; the beans are shared, so the sort scores are written on the
		// cached beans.
		ArrayList<AppBean> listdata = new ArrayList<AppBean>(mListdata);
		final List<AppBean> listdataResult = new ArrayList<AppBean>();
		if(TextUtils.isEmpty(newText)){
			if(mListener != null){
				// An empty query with a listener delivers an empty result.
				mListener.onCacheChange(listdataResult);
				return false;
			}
		}
		for(AppBean app:listdata){
			String name = app.appName.toLowerCase();
			if(TextUtils.isEmpty(newText)){
				app.sort = 0;
			}else if(name.equals(newText.toLowerCase())){
				app.sort = 3;
			}else if(name.startsWith(newText.toLowerCase())){
				app.sort = 2;
			}else if(name.contains(newText.toLowerCase())){
				app.sort = 1;
			}else{
				app.sort = 0;
			}
		}
		Collections.sort(listdata, new Comparator<AppBean>(){
			public int compare(AppBean app0, AppBean app1) {
				return app1.sort - app0.sort;
			}
		});
		// The list is sorted by descending score, so the first score of 0 ends every match.
		for(int i = 0;i < listdata.size();i ++){
			AppBean app = listdata.get(i);
			if(app.sort == 0){
				break;
			}
			listdataResult.add(app);
		}
		if(mListener != null){
			mListener.onCacheChange(listdataResult);
		}
		return false;
	}
	
	/**
	 * Reloads only when GlobPre reports that the set of apps changed.
	 */
	public void reload(){
		if(GlobPre.getIns(mContext).bAppsChange()){
			initData();
		}
	}

	@Override
	public void onConfigChange() {
		if(mContext != null){
			String language = mContext.getResources().getConfiguration().locale.getLanguage(); 
			if(!language.equals(mLanguage)){
				mLanguage = language;
				if(!bLoading){
					bLoading = true;
					chageLanguage();
				}
			}
		}
	}
	
	/**
	 * Reloads each label in the current locale on the existing beans, then posts MSG_LOAD_OK so
	 * that callUI re-sorts by the new names. With an empty list, no message is posted, but
	 * bLoading is still cleared.
	 */
	public void chageLanguage(){
		Thread change = new Thread(){
			@Override
			public void run() {
				PackageManager pm = mContext.getPackageManager();
				List<AppBean> beans = new ArrayList<AppBean>(mListdata);
				if(beans.size() > 0){
					for(AppBean bean : beans){
						if(bean.actInfo != null){
							bean.appName = bean.actInfo.loadLabel(pm).toString();
						}
					}
					mHnadler.sendEmptyMessage(MSG_LOAD_OK);
				}
				bLoading = false;
			}
		};
		change.start();
	}
}

/*
 * Names the app-lock table and its columns, which the schema helper and the DAO share. It also
 * declares the lock operations, each keyed by package name.
 */
package com.zenlanor.privacysecurity.db;

import android.net.Uri;

import com.zenlanor.privacysecurity.bean.AppBean;

import java.util.List;

public interface IApplockDb {

	/**
	 * Interface fields are implicitly static final, so these are constants.
	 */
	public String TB_APPLOCK = "tb_applock";
	public String APP_TYPE = "appType";
	public String LOCK_TIME = "lockTime";
	public String PASSWORD = "password";
	public String PKGNAME = "pkgName";

	public Uri insert(AppBean lockapp);
	
	public int delete(String pkgName);
	
	public int changePwd(String pkgName,String pwd);
	
	public AppBean queryLockedApp(String pkgName);
	
	public List<AppBean> queryLockedApps();
	
	public List<String> queryLockedAppsPkgName();
}

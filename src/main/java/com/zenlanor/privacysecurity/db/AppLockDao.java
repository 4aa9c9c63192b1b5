/*
 * Records which apps are locked, one row per package name. It goes through the ContentResolver to
 * the URI AppLockProvider gives for TB_APPLOCK. Every method is synchronized on the DAO, so
 * insert's existence check and its write cannot interleave with other calls on the same instance.
 * Query methods turn each cursor row into an AppBean through setBeanValues, which leaves a field
 * at its default when its column is missing.
 */
package com.zenlanor.privacysecurity.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.bean.AppBean;
import com.zenlanor.privacysecurity.provider.AppLockProvider;

import java.util.ArrayList;
import java.util.List;

public class AppLockDao implements IApplockDb {

	private ContentResolver mResolver;

	public AppLockDao(Context context) {
		if(mResolver == null){
			mResolver = context.getContentResolver();
		}
	}
	
	@Override
	public synchronized Uri insert(AppBean lockapp) {
		Uri uri = null;
		// A package that is already present gets no second row and returns null. A null result
		// therefore means either a duplicate or a failed provider insert.
		if (isAppLocked(lockapp.pkgName)) {
			return uri;
		}
		ContentValues values = new ContentValues();
		values.put(APP_TYPE, lockapp.appType);
		values.put(LOCK_TIME, lockapp.lockTime);
		values.put(PASSWORD, lockapp.password);
		values.put(PKGNAME, lockapp.pkgName);
		uri = mResolver.insert(AppLockProvider.getUri(TB_APPLOCK), values);
		return uri;
	}

	@Override
	public synchronized int delete(String pkgName) {
		return mResolver.delete(AppLockProvider.getUri(TB_APPLOCK),
				PKGNAME + " = ?", new String[] { pkgName });
	}

	@Override
	public synchronized int changePwd(String pkgName, String pwd) {
		ContentValues values = new ContentValues();
		// Writing the package name back leaves it unchanged. The returned count is 0 when the
		// package has no row.
		values.put(PKGNAME, pkgName);
		values.put(PASSWORD, pwd);
		return mResolver.update(AppLockProvider.getUri(TB_APPLOCK), values,
				PKGNAME + " = ?", new String[] { pkgName });
	}

	@Override
	public synchronized AppBean queryLockedApp(String pkgName) {
		Cursor c = mResolver.query(AppLockProvider.getUri(TB_APPLOCK), null,
				PKGNAME + " = ?", new String[] { pkgName }, null);
		AppBean lockapp = null;
		if (c != null) {
			// If several rows match, the last one wins; the result is null when none match.
			while (c.moveToNext()) {
				lockapp = new AppBean();
				setBeanValues(c, lockapp);
			}
			c.close();
		}
		return lockapp;
	}

	@Override
	public synchronized List<AppBean> queryLockedApps() {
		Cursor c = mResolver.query(AppLockProvider.getUri(TB_APPLOCK), null,
				null, null, null);
		List<AppBean> lockapps = new ArrayList<AppBean>();
		if (c != null) {
			while (c.moveToNext()) {
				AppBean lockapp = new AppBean();
				setBeanValues(c, lockapp);
				lockapps.add(lockapp);
			}
			c.close();
		}
		return lockapps;
	}

	@Override
	public synchronized List<String> queryLockedAppsPkgName() {
		Cursor c = mResolver.query(AppLockProvider.getUri(TB_APPLOCK), null,
				null, null, null);
		List<String> lockapps = new ArrayList<String>();
		if (c != null) {
			while (c.moveToNext()) {
				int index = c.getColumnIndex(PKGNAME);

				// A missing column leaves the empty string, which the check below then skips.
				String pkgName = "";
				if (index != -1)
					pkgName = c.getString(index);
				// Empty names and repeats are dropped, so two rows for the same package give one
				// list entry.
				if(!TextUtils.isEmpty(pkgName) && !lockapps.contains(pkgName))
					lockapps.add(pkgName);
			}
			c.close();
		}
		return lockapps;
	}

	private synchronized void setBeanValues(Cursor c, AppBean lockapp) {
		int index = c.getColumnIndex(APP_TYPE);
		if (index != -1)
			lockapp.appType = c.getInt(index);

		index = c.getColumnIndex(LOCK_TIME);
		if (index != -1)
			lockapp.lockTime = c.getLong(index);

		index = c.getColumnIndex(PASSWORD);
		if (index != -1)
			lockapp.password = c.getString(index);

		index = c.getColumnIndex(PKGNAME);
		if (index != -1)
			lockapp.pkgName = c.getString(index);
	}

	private synchronized boolean isAppLocked(String pkgName) {
		boolean isLocked = false;
		Cursor c = mResolver.query(AppLockProvider.getUri(TB_APPLOCK), null,
				PKGNAME + " = ?", new String[] { pkgName }, null);
		if (c != null) {
			// One matching row is enough, so only the first row is read.
			if (c.moveToNext()) {
				isLocked = true;
			}
			c.close();
		}
		return isLocked;
	}

}

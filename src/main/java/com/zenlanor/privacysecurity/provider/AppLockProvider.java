/*
 * Exposes the app-lock SQLite database as a content provider whose table is named by the URI's
 * last path segment, so getUri("tb_applock") addresses the tb_applock table. Inserts into
 * tb_applock, and deletes from it that select by pkgName, also add or remove the lock in
 * MonitorImpl, keeping the live monitor in step with the stored rows. One writable database,
 * opened in onCreate, serves every call.
 */
package com.zenlanor.privacysecurity.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.zenlanor.privacysecurity.db.ApplockDBHelper;
import com.zenlanor.privacysecurity.monitor.MonitorImpl;

public class AppLockProvider extends ContentProvider {
	public static final String AUTOHORITY = "com.zenlanor.privacy.applockprovider";
	public static final String BAST_URI = "content://" + AUTOHORITY + "/";
	private ApplockDBHelper mHelper;
	private SQLiteDatabase db;

	public static Uri getUri(String table) {
		return Uri.parse(BAST_URI + table);
	}

	@Override
	public boolean onCreate() {
		mHelper = new ApplockDBHelper(getContext());
		db = mHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri retUri = null;
		String tableName = getTableName(uri);
		// The package is registered with MonitorImpl before the row is written, whatever the
		// insert's outcome.
		if (tableName.equals("tb_applock")) {
			String curPkgName = values
					.getAsString("pkgName");
			MonitorImpl.getIns().addLock(curPkgName);
		}

		// 针对8以上版本覆盖掉冲突的行数据
		long rowId;
		// With CONFLICT_REPLACE, a row that clashes on a unique constraint is replaced instead of
		// making the insert fail.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			rowId = db.insertWithOnConflict(tableName, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} else {

			rowId = db.insert(tableName, null, values);
		}

		// A rowId of -1 means the insert failed, and the method then returns null instead of a row
		// URI.
		if (rowId != -1) {
			retUri = ContentUris.withAppendedId(uri, rowId);
		}
		return retUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tabName = getTableName(uri);
		if (tabName.equals("tb_applock")) {
			// Only selections beginning with pkgName touch MonitorImpl, and every selection
			// argument is then taken as a package name: selection "pkgName=?" with args ["com.a"]
			// unlocks com.a.
			if (selection != null && selection.startsWith("pkgName")) {
				for (String pkgName : selectionArgs) {
					MonitorImpl.getIns().removeLock(pkgName);
				}

			}
		}
		int result = db.delete(tabName, selection, selectionArgs);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tabName = getTableName(uri);
		int result = db.update(tabName, values, selection, selectionArgs);
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tabName = getTableName(uri);
		// The caller's projection is not used, so every column is returned.
		String[] columns = null;
		Cursor c = db.query(tabName, columns, selection, selectionArgs, null,
				null, sortOrder);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private String getTableName(Uri uri) {
		return uri.getLastPathSegment();
	}

}

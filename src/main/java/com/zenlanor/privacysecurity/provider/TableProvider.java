/*
 * Maps every provider call straight onto one SQLite database that a subclass supplies through
 * createHelper. The table name comes from the last path segment of each uri, so one provider
 * serves every table of its database. Selection, arguments and sort order are passed through
 * unchanged.
 */
package com.zenlanor.privacysecurity.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over one SQLite database, in the style of AppLockProvider: the table is the last path
 * segment of a uri.
 */
public abstract class TableProvider extends ContentProvider {
	private SQLiteDatabase db;

	protected abstract SQLiteOpenHelper createHelper();

	@Override
	public boolean onCreate() {
		// The helper is created once, and the writable database stays open for the provider's
		// lifetime; every later call uses this one connection.
		db = createHelper().getWritableDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = db.insert(getTableName(uri), null, values);
		// SQLiteDatabase.insert reports failure as -1, which becomes a null uri; otherwise the row
		// id is appended, e.g. .../secret_info with row 7 gives .../secret_info/7.
		return rowId != -1 ? ContentUris.withAppendedId(uri, rowId) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(getTableName(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return db.update(getTableName(uri), values, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// No grouping or having clause is applied.
		return db.query(getTableName(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are reported.
		return null;
	}

	private String getTableName(Uri uri) {
		return uri.getLastPathSegment();
	}

}

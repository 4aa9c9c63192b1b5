package com.zenlanor.privacysecurity.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenlanor.privacysecurity.theme.dao.ThemesDBHelper;

/**
 * Theme metadata of cy_themes.db (authority com.zenlanor.privacy.themeprovider). The last path
 * segment of a uri is the table name.
 */
public class ThemeProvider extends ContentProvider {
	private ThemesDBHelper mHelper;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		mHelper = new ThemesDBHelper(getContext());
		db = mHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri retUri = null;
		long rowId = db.insert(getTableName(uri), null, values);
		if (rowId != -1) {
			retUri = ContentUris.withAppendedId(uri, rowId);
		}
		return retUri;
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
		return db.query(getTableName(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private String getTableName(Uri uri) {
		return uri.getLastPathSegment();
	}

}

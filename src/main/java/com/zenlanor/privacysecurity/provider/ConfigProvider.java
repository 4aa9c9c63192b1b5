/*
 * Stores each setting as a string in the private "config" shared preferences. insert writes the
 * key and value and announces the change through ConfigFactory, and getType reads the value back
 * by the first path segment. The other provider operations do nothing.
 */
package com.zenlanor.privacysecurity.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * Settings store behind GlobPre. A value is written by insert of config_key, config_value and
 * cong_what (type code), and read back through getType(content://AUTHORITY/key/type), which
 * returns the stored string or null.
 */
public class ConfigProvider extends ContentProvider {
	public static final String AUTOHORITY = "com.cyour.privacy.configprovicer";
	private SharedPreferences mPrefs;

	@Override
	public boolean onCreate() {
		mPrefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Only the first path segment is the key; the trailing type segment does not affect the
		// lookup, and an unknown key gives null.
		return mPrefs.getString(uri.getPathSegments().get(0), null);
	}

	/**
	 * Stores the value, then tells the ConfigFactory listeners.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String key = values.getAsString("config_key");
		String value = values.getAsString("config_value");
		// commit writes synchronously before listeners run, so a listener that reads the setting
		// back gets the new value.
		mPrefs.edit().putString(key, value).commit();
		// A missing or non-numeric cong_what makes parseInt throw after the value is already
		// saved, so the write stays but no listener hears of it.
		ConfigFactory.getInstance(getContext()).notifyChange(key, value,
				Integer.parseInt(values.getAsString("cong_what")));
		// The returned uri is the request uri with the key appended.
		return Uri.withAppendedPath(uri, key);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Values are read through getType, so query always gives null.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}

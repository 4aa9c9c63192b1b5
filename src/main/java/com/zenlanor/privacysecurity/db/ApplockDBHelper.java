/*
 * Creates the SQLite file behind the app-lock table. On first open, onCreate builds TB_APPLOCK
 * with an autoincrement _ID and the four columns IApplockDb names.
 */
package com.zenlanor.privacysecurity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ApplockDBHelper extends SQLiteOpenHelper {
	
	public static final String DB_APPLOCK = "db_applock.db";
	public static final int DB_VERSION = 1;

	public ApplockDBHelper(Context context) {
		super(context, DB_APPLOCK, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createListTable(db);
	}

	/**
	 * Empty, so raising DB_VERSION keeps the existing table and its rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public void createListTable(SQLiteDatabase db) {
		// pkgName has no unique constraint, so only AppLockDao's existence check keeps rows from
		// repeating.
		String createSql = "CREATE TABLE " + IApplockDb.TB_APPLOCK + "("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ IApplockDb.APP_TYPE + " INTEGER," + IApplockDb.LOCK_TIME + " INTEGER,"
				+ IApplockDb.PASSWORD + " TEXT," + IApplockDb.PKGNAME + " TEXT" + ");";
		db.execSQL(createSql);
	}
	
	public void createPwdTable(SQLiteDatabase db) {
	}

}

/*
 * Names the SQLite database file and version and creates its secret_info table on first use. Both
 * this helper and SecretInfoDaoImpl use the public table name constant.
 */
package com.zenlanor.privacysecurity.secret.server.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SecretMasterDbHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "cy_secretmaster.db";
    private static final int DB_VERSION = 1;
    
    public static final String TABLE_NAME_SECRET_INFO = "secret_info";
    
    /**
     * id is a non-null primary key, so a duplicate insert fails.
     */
    private static final String CREATE_TABLE_SECRET_INFO_IMAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SECRET_INFO + " (" 
            + "id text primary key not null, "
            + "file_name text, "
            + "password text, "
            + "file_format integer, " 
            + "arithmetic integer, "
            + "origin_path text, "
            + "encrypt_path text, "
            + "encrypt_backup_path text, "
            + "encrypt_time long, "
            + "confirm integer" 
            + ");";
    
    public SecretMasterDbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * SQLiteOpenHelper calls this only when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_SECRET_INFO_IMAGE);
    }
    
    /**
     * With version fixed at 1, this is not called on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        return;
    }
}

/*
 * Opens the theme database and defines its two tables. CustomThemeInfosDaoImpl opens this database
 * directly, while ThemeInfosDaoImpl uses only the THEMES_INFOS name to build its provider URI.
 * Both creation and upgrade run the same CREATE TABLE IF NOT EXISTS statements.
 */
package com.zenlanor.privacysecurity.theme.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ThemesDBHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "cy_themes.db";
    private static final int VERSION = 1;
    public static final String THEMEINFOS_TABLE_NAME = "THEMES_INFOS";
    /**
     * Has the same value as the private constant in CustomThemeInfosDaoImpl; the two must stay
     * equal.
     */
    public static final String CUSTOMTHEME_TABLE_NAME = "CUSTOM_THEMES_INFOS";

    /**
     * The preview_list_thumb and preview_list columns hold comma-joined strings, and the time
     * columns receive numeric timestamps.
     */
    private static final String THEMES_INFOS = "CREATE TABLE IF NOT EXISTS " + THEMEINFOS_TABLE_NAME
            + " ("
            + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "updatetime DATETIME ,"// 更新时间，时间戳
            + "size NUMERIC ,"// 大小
            + "downloadtimes NUMERIC ,"// 总的下载次数
            + "grade NUMERIC ,"// 评分
            + "type NUMERIC ,"// 类型
            + "packagename TEXT ,"// 包名
            + "name TEXT ,"
            + "instruction TEXT ,"
            + "charged TEXT ,"// 是否收费
            + "preview_list_thumb TEXT ,"// 预览图
            + "preview_list TEXT ,"
            + "seqencing NUMERIC ,"// 排序
            + "createtime NUMERIC"// 创建时间，时间戳
            + " )";
    private static final String CUSTOM_THEMES_INFOS = "CREATE TABLE IF NOT EXISTS " + CUSTOMTHEME_TABLE_NAME
            + " ("
            + " id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "createtime NUMERIC ,"// 创建时间，时间戳
            + "name TEXT ,"
            + "path TEXT"
            + " )";

    public ThemesDBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the statements use IF NOT EXISTS, an upgrade only adds missing tables and leaves
        // existing tables and their columns unchanged.
        createTables(db);
    }

    /** 创建表 */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(THEMES_INFOS);
        db.execSQL(CUSTOM_THEMES_INFOS);
    }

}

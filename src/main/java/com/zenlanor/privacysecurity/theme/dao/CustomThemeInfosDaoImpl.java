/*
 * Reads, adds and deletes custom theme rows by opening the database through ThemesDBHelper
 * directly, not through a content provider. Each method opens its own database handle and closes
 * it before returning, so no connection is held between calls. Only one path per theme is stored:
 * insert writes the first array element, and find wraps the stored string back into a one-element
 * array.
 */
package com.zenlanor.privacysecurity.theme.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关数据库操作
 */
public class CustomThemeInfosDaoImpl implements CustomThemeInfosDao {

    private static final String CUSTOMTHEME_TABLE_NAME = "CUSTOM_THEMES_INFOS";

    private ThemesDBHelper mHelper;

    public CustomThemeInfosDaoImpl(Context context) {
        mHelper = new ThemesDBHelper(context);
    }

    public List<CustomThemeInfo> findCustomThemeInfo() {
        List<CustomThemeInfo> mCustomThemeInfos = new ArrayList<CustomThemeInfo>();

        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Columns are selected in the order id, path, name, createtime, which the index-based
        // getters below depend on; the oldest themes come first.
        String sql = "select id,path,name,createtime from CUSTOM_THEMES_INFOS order by createtime asc";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            CustomThemeInfo info = new CustomThemeInfo();
            // 获取每一列的值,0表示取得查询结果中第1列的值
            info.setId(cursor.getInt(0));
            // 获取每一列的值,1表示取得查询结果中第2列的值
            info.setPath(new String[]{cursor.getString(1)});
            // 获取每一列的值,2表示取得查询结果中第3列的值
            info.setName(cursor.getString(2));
            // 获取每一列的值,3表示取得查询结果中第4列的值
            info.setCreateTime(cursor.getLong(3));
            mCustomThemeInfos.add(info);
        }
        cursor.close();
        db.close();
        return mCustomThemeInfos;
    }

    public void insertCustomTheme(CustomThemeInfo themeInfo) {
        ContentValues values = new ContentValues();

        // Only element 0 is stored, so any further paths are dropped and an empty array throws an
        // index exception.
        values.put(PATH, themeInfo.getPath()[0]);
        values.put(NAME, themeInfo.getName());
        values.put(CREATETIME, themeInfo.getCreateTime());

        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.insert(CUSTOMTHEME_TABLE_NAME, null, values);
        db.close();
    }

    public void deleteCustomThemeById(int id) {
        String whereClause = ID + " = ?";
        String[] whereArgs = {id + ""};
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // Exceptions from the delete are printed and swallowed so the database is still closed
        // afterwards.
        try {
            db.delete(CUSTOMTHEME_TABLE_NAME, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }

}

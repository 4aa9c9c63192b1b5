/*
 * Reads and writes theme records through the content resolver, addressing the THEMES_INFOS table
 * by a content URI built from the provider authority and the table name. The three find methods
 * share one projection whose column order fixes the indexes read from the cursor, and they turn
 * comma-joined TEXT columns back into arrays with split; insertThemeInfos joins those arrays with
 * arrayToString first. Inserting first deletes any row with the same package name, and deleting by
 * id reports whether any row was removed. Unlike CustomThemeInfosDaoImpl, no database handle is
 * opened here; each cursor is closed before its method returns.
 */
package com.zenlanor.privacysecurity.theme.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关数据库操作
 */
public class ThemeInfosDaoImpl implements ThemeInfosDao {
    /**
     * Authority of the provider these calls go through; BAST_URI adds the scheme and a trailing
     * slash so a table name can be appended.
     */
    public static final String AUTOHORITY = "com.zenlanor.privacy.themeprovider";
    public static final String BAST_URI = "content://" + AUTOHORITY + "/";

    /**
     * These package-private fields repeat the interface constants with the same values and hide
     * them inside this class, so editing one set does not change the other.
     */
    String ID = "_id";
    String UPDATETIME = "updatetime";// 更新时间，时间戳
    String SIZE = "size";// 大小
    String DOWNLOADTIMES = "downloadtimes";// 总的下载次数
    String GRADE = "grade";// 评分
    String TYPE = "type";// 类型
    String PACKAGENAME = "packagename";// 包名
    String NAME = "name";
    String INSTRUCTION = "instruction";
    String CHARGED = "charged";// 是否收费
    String PREVIEWLISTTHUMB = "preview_list_thumb";// 预览图
    String PREVIEWLIST = "preview_list";
    String SEQENCING = "seqencing";// 排序
    String CREATETIME = "createtime";// 创建时间，时间戳
    /**
     * Used only to reach the content resolver; the caller's context is kept for the object's
     * lifetime.
     */
    private Context mContext;

    public ThemeInfosDaoImpl(Context context) {
        mContext = context;
    }

    /**
     * Appends the given path to BAST_URI, so passing the table name THEMES_INFOS makes it the last
     * path segment of the provider URI.
     */
    public static Uri getUri(String uri) {
        return Uri.parse(BAST_URI + uri);
    }

    public List<ClassicalThemeDecorator> findThemeInfos() {
        /** 构建查询数据的sql语句 */

        String[] projection = new String[]{ID, UPDATETIME, SIZE, DOWNLOADTIMES, INSTRUCTION, GRADE, TYPE, PACKAGENAME, NAME, CHARGED, PREVIEWLISTTHUMB, PREVIEWLIST, SEQENCING, CREATETIME};
        // Sorting by seqencing ascending sets the list order; with no selection every row is
        // returned.
        Cursor cursor = mContext.getContentResolver().query(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), projection, null, null, SEQENCING + " asc");
        List<ClassicalThemeDecorator> mThemeInfos = new ArrayList<ClassicalThemeDecorator>();

        // Each row becomes a new object; an empty table yields an empty list, not null.
        while (cursor.moveToNext()) {
            ClassicalThemeDecorator themeInfo = new ClassicalThemeDecorator();
            // 获取每一列的值,0表示取得查询结果中第1列的值
            themeInfo.setId(cursor.getString(0));
            // 获取每一列的值,1表示取得查询结果中第2列的值
            themeInfo.setUpdateTime(cursor.getLong(1));
            // 获取每一列的值,2表示取得查询结果中第3列的值
            themeInfo.setSize(cursor.getLong(2));
            // 获取每一列的值,3表示取得查询结果中第4列的值
            themeInfo.setDownloadTimes(cursor.getInt(3));
            // 获取每一列的值,4表示取得查询结果中第5列的值
            themeInfo.setInstruction(cursor.getString(4));
            // 获取每一列的值,5表示取得查询结果中第6列的值
            themeInfo.setGrade(cursor.getInt(5));
            // 获取每一列的值,6表示取得查询结果中第7列的值
            themeInfo.setType(cursor.getInt(6));
            // 获取每一列的值,7表示取得查询结果中第8列的值
            themeInfo.setPackageName(cursor.getString(7));
            // 获取每一列的值,8表示取得查询结果中第9列的值
            themeInfo.setName(cursor.getString(8));
            // 获取每一列的值,9表示取得查询结果中第10列的值
            themeInfo.setCharged(cursor.getString(9));
            // 获取每一列的值,10表示取得查询结果中第11列的值
            themeInfo.setPreviewListThumb(cursor.getString(10).split(","));
            // 获取每一列的值,11表示取得查询结果中第12列的值
            themeInfo.setPreviewList(cursor.getString(11).split(","));
            // 获取每一列的值,13表示取得查询结果中第14列的值
            themeInfo.setmCreateTime(cursor.getLong(13));
            // Column 12, seqencing, is used only for ordering and is not copied onto the object.
            mThemeInfos.add(themeInfo);
        }
        cursor.close();

        return mThemeInfos;
    }

    public ClassicalThemeDecorator findThemeInfoById(int id) {
        /** 构建查询数据的sql语句 */
        String[] projection = new String[]{ID, UPDATETIME, SIZE, DOWNLOADTIMES, INSTRUCTION, GRADE, TYPE, PACKAGENAME, NAME, CHARGED, PREVIEWLISTTHUMB, PREVIEWLIST, SEQENCING, CREATETIME};
        String selection = ID + "=?";
        // The int id is passed as text, e.g. 5 as "5", and bound to the ? in the selection.
        Cursor cursor = mContext.getContentResolver().query(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), projection, selection, new String[]{String.valueOf(id)}, null);

        ClassicalThemeDecorator themeInfo = null;
        // Each matching row overwrites themeInfo, so the last row wins; with no match the method
        // returns null.
        while (cursor.moveToNext()) {
            themeInfo = new ClassicalThemeDecorator();
            // 获取每一列的值,0表示取得查询结果中第1列的值
            themeInfo.setId(cursor.getString(0));
            // 获取每一列的值,1表示取得查询结果中第2列的值
            themeInfo.setUpdateTime(cursor.getLong(1));
            // 获取每一列的值,2表示取得查询结果中第3列的值
            themeInfo.setSize(cursor.getLong(2));
            // 获取每一列的值,3表示取得查询结果中第4列的值
            themeInfo.setDownloadTimes(cursor.getInt(3));
            // 获取每一列的值,4表示取得查询结果中第5列的值
            themeInfo.setInstruction(cursor.getString(4));
            // 获取每一列的值,5表示取得查询结果中第6列的值
            themeInfo.setGrade(cursor.getInt(5));
            // 获取每一列的值,6表示取得查询结果中第7列的值
            themeInfo.setType(cursor.getInt(6));
            // 获取每一列的值,7表示取得查询结果中第8列的值
            themeInfo.setPackageName(cursor.getString(7));
            // 获取每一列的值,8表示取得查询结果中第9列的值
            themeInfo.setName(cursor.getString(8));
            // 获取每一列的值,9表示取得查询结果中第10列的值
            themeInfo.setCharged(cursor.getString(9));
            // 获取每一列的值,10表示取得查询结果中第11列的值
            themeInfo.setPreviewListThumb(cursor.getString(10).split(","));
            // 获取每一列的值,11表示取得查询结果中第12列的值
            themeInfo.setPreviewList(cursor.getString(11).split(","));
            // 获取每一列的值,13表示取得查询结果中第14列的值
            themeInfo.setmCreateTime(cursor.getLong(13));
        }
        cursor.close();
        return themeInfo;
    }

    /** 根据主题包查找信息 */
    public ClassicalThemeDecorator findThemeInfoByPkg(String pkgName) {
        /** 构建查询数据的sql语句 */
        String[] projection = new String[]{ID, UPDATETIME, SIZE, DOWNLOADTIMES, INSTRUCTION, GRADE, TYPE, PACKAGENAME, NAME, CHARGED, PREVIEWLISTTHUMB, PREVIEWLIST, SEQENCING, CREATETIME};
        String selection = PACKAGENAME + "=?";
        // Matches rows whose packagename equals pkgName exactly; null is returned when none match.
        Cursor cursor = mContext.getContentResolver().query(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), projection, selection, new String[]{pkgName}, null);

        ClassicalThemeDecorator themeInfo = null;
        // If several rows share the package name, the last one read is returned.
        while (cursor.moveToNext()) {
            themeInfo = new ClassicalThemeDecorator();
            // 获取每一列的值,0表示取得查询结果中第1列的值
            themeInfo.setId(cursor.getString(0));
            // 获取每一列的值,1表示取得查询结果中第2列的值
            themeInfo.setUpdateTime(cursor.getLong(1));
            // 获取每一列的值,2表示取得查询结果中第3列的值
            themeInfo.setSize(cursor.getLong(2));
            // 获取每一列的值,3表示取得查询结果中第4列的值
            themeInfo.setDownloadTimes(cursor.getInt(3));
            // 获取每一列的值,4表示取得查询结果中第5列的值
            themeInfo.setInstruction(cursor.getString(4));
            // 获取每一列的值,5表示取得查询结果中第6列的值
            themeInfo.setGrade(cursor.getInt(5));
            // 获取每一列的值,6表示取得查询结果中第7列的值
            themeInfo.setType(cursor.getInt(6));
            // 获取每一列的值,7表示取得查询结果中第8列的值
            themeInfo.setPackageName(cursor.getString(7));
            // 获取每一列的值,8表示取得查询结果中第9列的值
            themeInfo.setName(cursor.getString(8));
            // 获取每一列的值,9表示取得查询结果中第10列的值
            themeInfo.setCharged(cursor.getString(9));
            // 获取每一列的值,10表示取得查询结果中第11列的值
            themeInfo.setPreviewListThumb(cursor.getString(10).split(","));
            // 获取每一列的值,11表示取得查询结果中第12列的值
            themeInfo.setPreviewList(cursor.getString(11).split(","));
            // 获取每一列的值,13表示取得查询结果中第14列的值
            themeInfo.setmCreateTime(cursor.getLong(13));
        }
        cursor.close();
        return themeInfo;
    }

    /**
     * Neither seqencing nor _id is written by this method, so the new row gets no ordering value
     * from here.
     */
    public void insertThemeInfos(ClassicalThemeDecorator themeInfo) {
        String whereClause = PACKAGENAME + " = ?";
        String[] whereArgs = {themeInfo.getPackageName()};

        ContentValues values = new ContentValues();
        values.put(UPDATETIME, themeInfo.getUpdateTime());
        values.put(SIZE, themeInfo.getSize());

        values.put(DOWNLOADTIMES, themeInfo.getDownloadTimes());
        values.put(GRADE, themeInfo.getGrade());
        values.put(TYPE, themeInfo.getType());

        values.put(PACKAGENAME, themeInfo.getPackageName());
        values.put(NAME, themeInfo.getName());
        values.put(INSTRUCTION, themeInfo.getInstruction());
        values.put(CHARGED, themeInfo.getCharged());
        // Arrays are joined with commas here and split on commas by the find methods, so an
        // element must not contain a comma to survive the round trip.
        values.put(PREVIEWLISTTHUMB, arrayToString(themeInfo.getPreviewListThumb()));
        values.put(PREVIEWLIST, arrayToString(themeInfo.getPreviewList()));
        values.put(CREATETIME, themeInfo.getmCreateTime());
        // Deleting rows with the same package name before inserting keeps one record per package
        // as long as every write goes through this method; the delete result is not checked.
        mContext.getContentResolver().delete(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), whereClause, whereArgs);//删除有关条目
        mContext.getContentResolver().insert(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), values);
    }

    /** 根据主题id删除 */
    public boolean deleteThemeInfoById(String id) {
        // Returns true only when the provider reports at least one deleted row; zero rows or any
        // exception gives false.
        boolean flag = true;
        try {
            String whereClause = ID + " = ?";
            String[] whereArgs = {id};
            int deletedRows = mContext.getContentResolver().delete(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), whereClause, whereArgs);
            flag = deletedRows > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Joins elements with a comma between them and none after the last: {"a.png", "b.png"} gives
     * "a.png,b.png", a single element gives itself, and an empty array gives an empty string.
     */
    private String arrayToString(String[] strAr) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strAr.length; i++) {
            sb.append(strAr[i]);
            if ((i + 1) != strAr.length) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /** 获取所有主题包的id(包名) */
    @Override
    public List<String> findAllThemeInfoIds() {
        // Collects the packagename column of every row in provider order; duplicates are kept and
        // an empty table gives an empty list.
        List<String> ids = new ArrayList<String>();
        String[] projection = new String[]{PACKAGENAME};
        Cursor cursor = mContext.getContentResolver().query(getUri(ThemesDBHelper.THEMEINFOS_TABLE_NAME), projection, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

}

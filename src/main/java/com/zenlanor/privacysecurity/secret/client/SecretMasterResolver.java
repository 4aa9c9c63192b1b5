/*
 * Wraps the secret_info table of a content provider, which holds one row per hidden media file:
 * where it came from, where its encrypted copy lives, its key, format, algorithm, time and whether
 * encryption was confirmed. Every query builds rows through readCursor and then passes them
 * through filterInfo. filterInfo checks confirmed rows against the encrypted file on disk, and for
 * a broken one it reports it, deletes its row and file, and drops it from the result. So the
 * lookup methods can change both the table and storage as a side effect. Inserts, deletes and
 * updates go straight to the provider without that check.
 */
package com.zenlanor.privacysecurity.secret.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.utils.GaHelper;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体文件信息数据库管理
 */
public class SecretMasterResolver {
    /**
     * Only used to reach the ContentResolver, which each call asks the context for afresh.
     */
    private Context mContext;
    public static final String AUTOHORITY = "com.zenlanor.privacy.secretprovider";
    /**
     * getUri appends a table name to this prefix, so every method here addresses the provider by
     * table.
     */
    public static final String BAST_URI = "content://" + AUTOHORITY + "/";

    public SecretMasterResolver(Context context) {
        mContext = context;
    }

    public static Uri getUri(String table) {
        return Uri.parse(BAST_URI + table);
    }

    /**
     * 插入信息
     */
    public Uri insertSecretInfo(SecretInfo info) {
        Uri result = null;
        // A null info returns null without touching the provider; otherwise the result is whatever
        // URI the provider's insert returns for the new row.
        if (info == null) {
            return result;
        }

        // Column names here must match those readCursor reads back; readCursor reads confirm as an
        // integer and treats only 1 as true.
        ContentValues cv = new ContentValues();

        cv.put("id", info.id);
        cv.put("file_name", info.fileName);
        cv.put("password", info.password);
        cv.put("file_format", info.fileFormat);
        cv.put("arithmetic", info.encryptArithmetic);
        cv.put("origin_path", info.originPath);
        cv.put("encrypt_path", info.encryptPath);
        cv.put("encrypt_backup_path", info.encryptBackupPath);
        cv.put("encrypt_time", info.encryptTime);
        cv.put("confirm", info.confirmed);
        result = mContext.getContentResolver().insert(getUri("secret_info"), cv);

        return result;
    }

    /**
     * 通过ID查找信息
     */
    public SecretInfo findSecretInfoById(String id) {
        SecretInfo info = null;
        // Only the first matching row is read; if several rows share the id, the rest are ignored.
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, "id=?", new String[] { id }, null);
        if (cursor != null && cursor.moveToNext()) {
            info = readCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        // filterInfo runs after the cursor is closed, so a missing row stays null, and a confirmed
        // row whose encrypted file fails the check is deleted and also comes back as null.
        info = filterInfo(info);
        return info;
    }
    
    /**
     * 通过原始路径查找信息
     */
    public SecretInfo findSecretInfoByOriPath(String originPath) {
        SecretInfo info = null;
        // Same flow as the id lookup, keyed on origin_path; the first matching row wins.
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, "origin_path=?", new String[] { originPath }, null);
        if (cursor != null && cursor.moveToNext()) {
            info = readCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        info = filterInfo(info);
        return info;
    }

    /**
     * 通过ID查找信息，每批最多999个ID
     */
    public List<SecretInfo> findSecretInfoById(List<String> ids) {
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        int idsSize = ids.size();
        // limitSize counts down the free slots in the current batch, and at 0 the batch of 999 ids
        // is queried and cleared; e.g. 2000 ids give queries of 999, 999 and 2, while an empty
        // list gives no query and an empty result.
        int limitSize = 999;
        int i = 0;
        List<String> idsLimit = new ArrayList<String>();
        for (i = 0; i < idsSize; i++) {
            idsLimit.add(ids.get(i));
            limitSize -= 1;
            if (limitSize <= 0) {
                List<SecretInfo> list = findSecretInfoByIdIN(idsLimit);
                result.addAll(list);
                limitSize = 999;
                idsLimit.clear();
            }
        }
        // Sends the last partial batch; skipped when the id count was an exact multiple of 999.
        if (idsLimit.size() > 0) {
            List<SecretInfo> list = findSecretInfoByIdIN(idsLimit);
            result.addAll(list);
        }
        return result;
    }

    /**
     * 通过ID查找信息
     */
    private List<SecretInfo> findSecretInfoByIdIN(List<String> ids) {
        // Builds one placeholder per id, e.g. three ids give "id IN (?, ?, ?)", with the ids
        // passed as selection arguments rather than written into the selection text.
        String[] idsArray = ids.toArray(new String[ids.size()]);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = ids.size(); i < size; i++) {
            if (i == size - 1) {
                sb.append("?");
            } else {
                sb.append("?, ");
            }
        }
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, "id IN (" + sb.toString() + ")", idsArray, null);
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SecretInfo info = readCursor(cursor);
                result.add(info);
            }
            cursor.close();
            // Filtering happens only when a cursor came back; a null cursor yields an empty list.
            // Rows arrive in the provider's order, not the order of the ids.
            result = filterInfos(result);
        }
        return result;
    }

    /**
     * 按文件格式获取信息
     */
    public List<SecretInfo> findAllInfoByFileFormat(int fileFormat) {
        // The int format is sent as its decimal string, e.g. 3 becomes "3".
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, "file_format=?", new String[] { fileFormat + "" }, null);
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SecretInfo info = readCursor(cursor);
                result.add(info);
            }
            cursor.close();
            result= filterInfos(result);
        }
        return result;
    }
    
    /**
     * 按文件格式获取信息，按加密时间倒序
     */
    public List<SecretInfo> findAllInfoByFileFormatWithSort(int fileFormat) {
        // Newest encryptions first; filterInfos keeps this order because it copies the kept infos
        // in sequence.
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, "file_format=?", new String[] { fileFormat + "" }, "encrypt_time desc");
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SecretInfo info = readCursor(cursor);
                result.add(info);
            }
            cursor.close();
            result= filterInfos(result);
        }
        return result;
    }

    /**
     * 获取所有的信息
     */
    public List<SecretInfo> findAllInfos() {
        // No selection, so every row is read and checked, and broken confirmed rows are deleted
        // along the way.
        Cursor cursor = mContext.getContentResolver().query(getUri("secret_info"), null, null, null, null);
        List<SecretInfo> result = new ArrayList<SecretInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SecretInfo info = readCursor(cursor);
                result.add(info);
            }
            cursor.close();
            result = filterInfos(result);
        }
        return result;
    }

    /**
     * 通过ID删除SecretInfo
     */
    public boolean deleteSecretInfoById(String id) {
        // True when at least one row was deleted; an id shared by several rows removes them all.
        int d = mContext.getContentResolver().delete(getUri("secret_info"), "id=?", new String[] { id });
        return d > 0;
    }

    /**
     * 通过EncryptPath更改信息的EncryptPath
     */
    public boolean modifySecretInfoEncryptPath(String oldEncryptPath, String newEncryptPath) {
        ContentValues cv = new ContentValues();
        cv.put("encrypt_path", newEncryptPath);

        // Matches on the current encrypt_path, so every row pointing at that file is repointed;
        // returns false when none matched.
        int d = mContext.getContentResolver().update(getUri("secret_info"), cv, "encrypt_path=?", new String[] { oldEncryptPath });
        return d > 0;
    }

    /**
     * 从cursor中读取内容
     */
    private SecretInfo readCursor(Cursor cursor) {
        // Each column is read only if the cursor has it, so absent columns leave the SecretInfo
        // defaults; confirm becomes true only for the value 1.
        SecretInfo info = new SecretInfo();
        int index = cursor.getColumnIndex("id");
        if (index >= 0) {
            info.id = cursor.getString(index);
        }
        index = cursor.getColumnIndex("file_name");
        if (index >= 0) {
            info.fileName = cursor.getString(index);
        }
        index = cursor.getColumnIndex("password");
        if (index >= 0) {
            info.password = cursor.getString(index);
        }
        index = cursor.getColumnIndex("file_format");
        if (index >= 0) {
            info.fileFormat = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("arithmetic");
        if (index >= 0) {
            info.encryptArithmetic = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("origin_path");
        if (index >= 0) {
            info.originPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_path");
        if (index >= 0) {
            info.encryptPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_backup_path");
        if (index >= 0) {
            info.encryptBackupPath = cursor.getString(index);
        }
        index = cursor.getColumnIndex("encrypt_time");
        if (index >= 0) {
            info.encryptTime = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("confirm");
        if (index >= 0) {
            info.confirmed = cursor.getInt(index) == 1;
        }
        return info;
    }

    /**
     * 核实数据的有效性
     */
    private SecretInfo filterInfo(SecretInfo info) {
        // Rows without an encrypted path are dropped from results but, unlike broken files below,
        // are not deleted.
        if (info == null || info.encryptPath == null) {
            return null;
        
        }
        // A row still being encrypted (confirm=0) has no complete file yet, so it is kept as it is.
        if (!info.confirmed) {
            return info;
        }
        // If the recorded path is gone, the same file name is looked for in .EncryptedFolder under
        // the inside sdcard root, where SecretScaner gathers files; only the local file changes,
        // and info.encryptPath keeps its old value.
        File file = new File(info.encryptPath);
        
        if(!file.exists()){
            String rootPath = StorageUtils.getInsideeSdcardPath();
            //ensure :have inside sdcard
            if (!TextUtils.isEmpty(rootPath)) {
                rootPath = rootPath + File.separator + ".EncryptedFolder";
                file = new File(rootPath, file.getName());
            }
        }
        
        // The file counts as valid only if its header parses and the file is longer than the
        // offset where encrypted content starts; e.g. an index of 512 needs at least 513 bytes. A
        // failing first parse is tried once more before the file is judged broken.
        SecretFileBean bean = SecretFileBeanPaser.parse(file);
        if (bean == null || file.length() <= bean.encryptContentIndex) {
            bean = SecretFileBeanPaser.parse(file);
        }
        if (bean == null || file.length() <= bean.encryptContentIndex) {
            // The report collects both paths, the real size (-1 when missing), the content offset
            // (-1 when unparsed), algorithm, format and how much of the parent folders still
            // exists.
            String detail = "origin_path=" + info.originPath
                    + "; encrypt_path=" + info.encryptPath
                    + "; encryptedFileSize=" + (file.exists() ? (file.length() + "") : "-1")
                    + "; secretBeanStartIndex=" + (bean == null ? "-1" : bean.encryptContentIndex)
                    + "; arithmatic=" + info.encryptArithmetic
                    + "; format=" + info.fileFormat
                    + "; parentIsLive=" + file.getParentFile().exists()
                    + "; parent`sParentIsAlive=" + file.getParentFile().getParentFile().exists()
                    + "; brother_live_num=" + (file.getParentFile().listFiles() == null ? "-1" : file.getParentFile().listFiles().length +"");
            
            GaHelper.sendEvent(mContext, "A/B testing", "Broken files V2", detail, null);
            
            // 删除数据库记录
            deleteSecretInfoById(info.id);
            // 删除这个文件
            file.delete();
            // The row was removed by id, so every row with that id is gone, and the caller never
            // sees this info.
            return null;
        }
        return info;
    }

    /**
     * 核实数据的有效性
     */
    private List<SecretInfo> filterInfos(List<SecretInfo> infos) {
        // Null or empty input is returned as is, so a null list stays null; otherwise a new list
        // holds only the infos filterInfo kept, in their original order.
        if (infos == null || infos.size() == 0) {
            return infos;
        }
        List<SecretInfo> resultList = new ArrayList<SecretInfo>();
        for (int i = 0; i < infos.size(); i++) {
            SecretInfo info = infos.get(i);
            info = filterInfo(info);
            if (info != null) {
                resultList.add(info);
            }
        }
        return resultList;
    }
}

/*
 * Manages user-made themes and builds the combined local theme list. A custom theme file is moved
 * from external storage into the app's private files folder, and a database record pointing to it
 * is added. Deleting reverses both steps. The shared instance holds the application context so it
 * does not keep an activity alive.
 */
package com.zenlanor.privacysecurity.theme.server;

import android.content.Context;
import android.os.Environment;

import com.zenlanor.privacysecurity.theme.dao.CustomThemeInfosDaoImpl;
import com.zenlanor.privacysecurity.theme.dao.ThemeInfosDaoImpl;
import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;
import com.zenlanor.privacysecurity.theme.domain.Theme;
import com.zenlanor.privacysecurity.utils.FileUtil;
import com.zenlanor.privacysecurity.utils.GlobPre;
import com.zenlanor.privacysecurity.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** @Description: user-defined theme*/
public class CustomThemeServerImpl implements ThemeServer{

    private static CustomThemeServerImpl server;
    private Context mContext;

    private CustomThemeServerImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; the context of the first
     * call is the one kept.
     */
    public static synchronized CustomThemeServerImpl getIns(Context context) {
        if(server == null){
            server = new CustomThemeServerImpl(context);
        }
        return server;
    }

   /**
     * get all theme info 
     */
    public List<Theme> getLocalThemesArray() {
        // Classic and custom records are merged into one list and sorted with each theme's
        // compareTo.
        List<Theme> localArray = new ArrayList<Theme>();
        ThemeInfosDaoImpl themeInfosDao = new ThemeInfosDaoImpl(mContext);
        localArray.addAll(themeInfosDao.findThemeInfos());
        localArray.addAll(new CustomThemeInfosDaoImpl(mContext).findCustomThemeInfo());
        Collections.sort(localArray);
        // When no package shares the app's user id, the stored current theme package name is
        // cleared to an empty string.
        List<String> pkgNames = Utils.getShareUidPkgnames(mContext);
        if(pkgNames == null || pkgNames.size() == 0){
            GlobPre.getIns(mContext).setCurrentThemePkgName("");
        }
        return localArray;
    }

    /**
     * The source path is relative to external storage. The destination name is the
     * second-resolution timestamp plus the .cy_theme suffix, inside CUSTOM_PATH under the app
     * files folder.
     */
    public void saveCustomTheme(String path) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = format.format(new Date());
        String fileName = createTime + ".cy_theme";
        String tempPath = Environment.getExternalStorageDirectory() + "/" + path;
        String movePath = mContext.getFilesDir().getAbsolutePath() + "/" + CUSTOM_PATH
                + fileName;
        File folder = new File(mContext.getFilesDir().getAbsolutePath() + "/" 
                                   + CUSTOM_PATH);
        // The folder must exist before the target file is created and the copy is made.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(movePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileUtil.copyToOtherPath(tempPath, movePath);
        // The source is deleted after the copy, so the theme lives only in private storage
        // afterwards.
        File tempFile = new File(tempPath);
        tempFile.delete();
        CustomThemeInfosDaoImpl customThemeInfosDao = new CustomThemeInfosDaoImpl(mContext);
        CustomThemeInfo info = new CustomThemeInfo();
        info.setName(fileName);
        // The same timestamp string serves as both file name and creation time, so the two stay in
        // step.
        info.setCreateTime(Long.parseLong(createTime));
        info.setPath(new String[] { movePath });
        customThemeInfosDao.insertCustomTheme(info);
        // Clears the current theme package name after saving.
        GlobPre.getIns(mContext).setCurrentThemePkgName("");
        return;
    }

    /**
     * Casting throws for non-custom themes. The record is deleted first, then only the file at the
     * first preview path, which saveCustomTheme sets as the stored path.
     */
    public void deleteTheme(Theme info) {
        CustomThemeInfo customInfo = (CustomThemeInfo) info;
        CustomThemeInfosDaoImpl customThemeInfosDao = new CustomThemeInfosDaoImpl(mContext);
        customThemeInfosDao.deleteCustomThemeById(customInfo.getId());
        File deleteFile = new File(customInfo.getPreviewList()[0]);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

}

/*
 * Stores, finds and removes classic theme records through the theme info DAO. It is reached
 * through a lazily created shared instance. All methods use the static context, and each getIns
 * call replaces it with the context just passed. A creation timestamp is set when a theme is
 * saved, and that value later decides sort order.
 */
package com.zenlanor.privacysecurity.theme.server;

import android.content.Context;

import com.zenlanor.privacysecurity.theme.dao.ThemeInfosDaoImpl;
import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;
import com.zenlanor.privacysecurity.theme.domain.Theme;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassicalThemeServerImpl implements ThemeServer {

    private static ClassicalThemeServerImpl server;
    private static Context mContext;

    private ClassicalThemeServerImpl() {

    }

    /**
     * Not synchronized; the instance is created on first call, but the context is overwritten on
     * every call, so later callers change the context used by all.
     */
    public static ClassicalThemeServerImpl getIns(Context context) {
        mContext = context;
        if (server == null) {
            server = new ClassicalThemeServerImpl();
        }
        return server;
    }

    /**
     * The cast throws ClassCastException for any theme that is not a classic theme. The database
     * row is removed by id.
     */
    public void deleteTheme(final Theme info) {
        final ClassicalThemeDecorator themeInfo = (ClassicalThemeDecorator) info;
        ThemeInfosDaoImpl daoImpl = new ThemeInfosDaoImpl(mContext);
        daoImpl.deleteThemeInfoById(themeInfo.getId());
        new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < themeInfo.getPreviewListThumb().length; i++) {
                    File deleteFile = new File(themeInfo.getPreviewListThumb()[i]);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                }
                for (int i = 0; i < themeInfo.getPreviewList().length; i++) {
                    File deleteFile = new File(themeInfo.getPreviewList()[i]);
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }
                }
            }
        };
    }

    /**
     * Returns false when no record matches the package, and true after deleteTheme has run on the
     * record found.
     */
    public boolean deleteThemeByPkg(String pkg) {
        ThemeInfosDaoImpl daoImpl = new ThemeInfosDaoImpl(mContext);
        ClassicalThemeDecorator themeInfo = daoImpl.findThemeInfoByPkg(pkg);
        if (themeInfo == null) {
            return false;
        }
        deleteTheme(themeInfo);
        return true;
    }

    /**
     * The returned value is whatever the DAO finds for the package.
     */
    public ClassicalThemeDecorator getClassicalTheme(String pkg) {
        ClassicalThemeDecorator classTheme = new ClassicalThemeDecorator();
        ThemeInfosDaoImpl daoImpl = new ThemeInfosDaoImpl(mContext);
        classTheme = daoImpl.findThemeInfoByPkg(pkg);
        return classTheme;
    }

    /**
     * Stamps the current time in the form yyyyMMddHHmmss as a 14-digit long. Because the fields
     * run from largest to smallest unit, a later second always gives a larger number, which keeps
     * compareTo ordering chronological.
     */
    public void saveClassicalTheme(Theme info) {
        ClassicalThemeDecorator themeInfo = (ClassicalThemeDecorator) info;
        ThemeInfosDaoImpl daoImpl = new ThemeInfosDaoImpl(mContext);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String createTime = format.format(new Date());
        themeInfo.setmCreateTime(Long.parseLong(createTime));
        // Insert failures are only printed, so the caller cannot tell whether the save succeeded.
        try {
            daoImpl.insertThemeInfos(themeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

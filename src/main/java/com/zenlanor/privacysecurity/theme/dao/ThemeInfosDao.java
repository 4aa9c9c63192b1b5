/*
 * Defines lookup, insertion and deletion of downloaded theme records, and the column names of the
 * THEMES_INFOS table that the implementation queries.
 */
package com.zenlanor.privacysecurity.theme.dao;

import com.zenlanor.privacysecurity.theme.domain.ClassicalThemeDecorator;

import java.util.List;

/**
 * 实体与数据库的映射
 */
public interface ThemeInfosDao {

    /**
     * The key column here is _id, whereas the custom theme table uses id.
     */
    public static final String ID = "_id";
    public static final String UPDATETIME = "updatetime";
    public static final String SIZE = "size";
    public static final String DOWNLOADTIMES = "downloadtimes";
    public static final String INSTRUCTION = "instruction";
    public static final String GRADE = "grade";
    public static final String TYPE = "type";
    public static final String PACKAGENAME = "packagename";
    public static final String NAME = "name";
    public static final String CHARGED = "charged";
    public static final String PREVIEWLISTTHUMB = "preview_list_thumb";
    public static final String PREVIEWLIST = "preview_list";
    public static final String SEQENCING = "seqencing";
    public static final String CREATETIME = "createtime";

    public abstract List<ClassicalThemeDecorator> findThemeInfos();

    /**
     * The implementation treats this argument as a package name and matches it against the
     * packagename column.
     */
    public abstract ClassicalThemeDecorator findThemeInfoByPkg(String id);

    public abstract void insertThemeInfos(ClassicalThemeDecorator themeInfo);

    public abstract ClassicalThemeDecorator findThemeInfoById(int id);

    public abstract boolean deleteThemeInfoById(String id);

    /**
     * Despite the name, the implementation returns package names, not _id values.
     */
    public abstract List<String> findAllThemeInfoIds();
}

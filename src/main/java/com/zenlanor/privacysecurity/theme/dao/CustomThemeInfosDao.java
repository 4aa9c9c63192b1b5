/*
 * Declares the operations on saved custom themes, each stored with a path, a name and a creation
 * time, along with the column names those operations use.
 */
package com.zenlanor.privacysecurity.theme.dao;

import com.zenlanor.privacysecurity.theme.domain.CustomThemeInfo;

import java.util.List;

/**
 * 实体与数据库的映射
 */
public interface CustomThemeInfosDao {
    public static final String ID = "id";
    public static final String CREATETIME = "createtime";
    public static final String NAME = "name";
    public static final String PATH = "path";

    public abstract void deleteCustomThemeById(int id);

    public abstract List<CustomThemeInfo> findCustomThemeInfo();

    public abstract void insertCustomTheme(CustomThemeInfo themeInfo);
}

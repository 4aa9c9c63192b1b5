/*
 * Serves the theme database through TableProvider, opened once through a ThemesDBHelper built from
 * the provider's context.
 */
package com.zenlanor.privacysecurity.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.zenlanor.privacysecurity.theme.dao.ThemesDBHelper;

/**
 * Theme metadata of cy_themes.db (authority com.zenlanor.privacy.themeprovider), e.g.
 * content://com.zenlanor.privacy.themeprovider/THEMES_INFOS.
 */
public class ThemeProvider extends TableProvider {

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new ThemesDBHelper(getContext());
	}
}

/*
 * Serves the vault database through TableProvider, which opens it once in onCreate through a
 * SecretMasterDbHelper.
 */
package com.zenlanor.privacysecurity.provider;

import android.database.sqlite.SQLiteOpenHelper;

import com.zenlanor.privacysecurity.secret.server.dao.SecretMasterDbHelper;

/**
 * Client-side access to the vault records (cy_secretmaster.db), e.g.
 * content://com.zenlanor.privacy.secretprovider/secret_info.
 */
public class SecretProvider extends TableProvider {

	@Override
	protected SQLiteOpenHelper createHelper() {
		return new SecretMasterDbHelper(getContext());
	}
}

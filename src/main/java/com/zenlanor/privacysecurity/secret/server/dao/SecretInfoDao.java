/*
 * Contract for storing SecretInfo records, one per hidden file, keyed by a string id. The
 * constants name the storage column for each SecretInfo field. A confirm flag lets a record be
 * written first and confirmed later, so unconfirmed records can be listed or removed in bulk.
 */
package com.zenlanor.privacysecurity.secret.server.dao;

import com.zenlanor.privacysecurity.secret.SecretInfo;

import java.util.List;

public interface SecretInfoDao {

	public final static String ID = "id";
	
	public final static String ORIGIN_PATH = "origin_path";

	public final static String ENCRYPT_PATH = "encrypt_path";

	public final static String ENCRYPT_BACKUP_PATH = "encrypt_backup_path";

	public final static String ENCRYPT_TIME = "encrypt_time";

	public final static String FILE_FORMAT = "file_format";

	public final static String ARITHMETIC = "arithmetic";

	/**
	 * Column holding the flag that confirmSecretInfoById sets and the WithoutConfirm queries read.
	 */
	public final static String ENCRYPT_CONFIRM = "confirm";
	
	public final static String PASSWORD = "password";
	
	public final static String FILE_NAME = "file_name";

	public boolean insertSecretInfo(SecretInfo secretInfo);

	public boolean modifySecretInfoById(String id, SecretInfo secretInfo);

	public boolean confirmSecretInfoById(String id, boolean confirm);

	public boolean deleteSecretInfoById(String id);

	public SecretInfo findSecretInfoById(String id);

	public List<SecretInfo> findSecretInfoById(List<String> idList);

	public List<SecretInfo> findAllInfoWithoutConfirm();

	public List<SecretInfo> findAllInfoByFileFormat(int fileFormat);
	
	public List<SecretInfo> findAllSecretInfo();

	public boolean deleteInfoWithoutConfirm();
}

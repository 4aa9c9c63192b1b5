/*
 * Restores an original file from an encrypted one in three stages. First, checks choose a free
 * output path and reserve it by creating an empty file. Then the configured SecretArithmetic
 * decrypts the content after the header, and that same arithmetic verifies the result.
 * setSecretFormat and setSecretArithmetic must both be called before decrypt, or doDecrypt returns
 * 1. A failure after the output file exists deletes it; on success the database record and the
 * encrypted file are removed. Each stage returns a SecretMasterConstant code, and only THAT_IS_OK
 * lets the next one run.
 */
package com.zenlanor.privacysecurity.secret.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDao;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 文件的 解密 而且  处理 解密后的 密文
 * * 格式为：密文头（密文头标示+算法标示+格式标示+格式信息数据体长度 +原始文件路径数据体长度 +原始文件路径数据体+格式信息数据体 + 密文加密内容）
 * 
 *
 */
public class Decryptor {

	/**
	 * Only checked for null; the header itself is read through SecretFileBeanPaser.
	 */
	private SecretFormat mFormat;
	private SecretArithmetic mArithmetic;
	/**
	 * Used only to remove the record after a successful decrypt.
	 */
	private SecretInfoDao mDao;

	public Decryptor(Context context) {
		mDao = new SecretInfoDaoImpl(context);
	}

	public void setSecretFormat(SecretFormat format) {
		mFormat = format;
	}

	public void setSecretArithmetic(SecretArithmetic arithmetic) {
		mArithmetic = arithmetic;
	}


	/**
	 * 根据证件信息 进行解密
	 *
	 * @param secretInfo
	 * @return
	 */
	public final int decrypt(SecretInfo secretInfo) {
		// （1）解密 文件生成前的检测
		int errorCode = verifyDncryptInfoBefore(secretInfo);
		// Nothing has been created when these checks fail, because creating the output file is
		// their last step.
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			return errorCode;
		}
		
		// （2）开始 解密、 而且 处理加密后的文件
		errorCode = doDecrypt(secretInfo);
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			// originPath now names the file created by the checks, possibly a numbered variant, so
			// the partial output is removed.
			deleteFile(secretInfo.originPath);
			return errorCode;
		}
		
		// （3）解密成功 判定
		errorCode = verifyDecryptSeccess(secretInfo);
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			deleteFile(secretInfo.originPath);
			return errorCode;
		}
		
		// The record is removed before the encrypted file.
		mDao.deleteSecretInfoById(secretInfo.id);
		deleteFile(secretInfo.encryptPath);
		
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * （2）开始 解密、 而且 处理加密后的文件  
	 *
	 * @param secretInfo
	 * @return
	 */
	private int doDecrypt(SecretInfo secretInfo) {
		// Returns 1 rather than a named code when either collaborator is unset.
		if (mFormat == null || mArithmetic == null) {
			return 1;
		}
		SecretFileBean bean = SecretFileBeanPaser.parse(secretInfo.encryptPath);
		if (bean == null) {
			return SecretMasterConstant.ERROR_NOT_CY_SECRET;
		}
		// 算法标识和密文头里的算法标识比 较
		if (bean.arithmetic != mArithmetic.getArithmeticMark()) {
			return SecretMasterConstant.ERROR_ARITHMETIC_DISSYMMETRY;
		}
		// try-with-resources closes the stream whether decrypt returns or throws; any exception
		// falls through to ERROR_IO.
		try (InputStream in = new FileInputStream(new File(secretInfo.encryptPath))) {
			// 跳过 密文头、格式信息、路径信息字节数
			in.skip(bean.encryptContentIndex);
			//解密后有可能 返回 错误码
			int errorCode = mArithmetic.decrypt(secretInfo, in);
			return errorCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return SecretMasterConstant.ERROR_IO;
	}

	/**
	 * （3）解密成功 判定
	 * 
	 * @param secretInfo
	 * @return
	 */
	private int verifyDecryptSeccess(SecretInfo secretInfo) {
		if (secretInfo == null  || TextUtils.isEmpty(secretInfo.originPath) || TextUtils.isEmpty(secretInfo.encryptPath)) {
			return SecretMasterConstant.ERROR_UNKOWN;
		}
		//判断 加密文件是  否 存在
		File encrySecretFile = new File(secretInfo.encryptPath);
		File originSecretFile = new File(secretInfo.originPath);
		// A missing encrypted file is reported as ERROR_ORIGIN_FILE_HAS_GONE here.
		if (!encrySecretFile.exists()) {
			return SecretMasterConstant.ERROR_ORIGIN_FILE_HAS_GONE;
		}
		
		// 判断解密过程 是否正确完成
		boolean verifySuccess = mArithmetic.verifyDecryptSuccess(encrySecretFile, originSecretFile);
		if(!verifySuccess) {
			return SecretMasterConstant.ERROR_IN_ENCRYPT_FILE;
		}
		
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * （1）解密 文件生成前的检测
	 * （1.1）证件信息 不全
	 * （1.2）加密文件 路径不存在、 加密文件为 空
	 * （1.3）原始文件 创建失败、原始文件路径有同名文件
	 * （1.4）可用SDK空间不足
	 * 
	 * @param secretInfo
	 * @return
	 */
	@SuppressLint("NewApi")
	private int verifyDncryptInfoBefore(SecretInfo secretInfo) {
		if (secretInfo == null || secretInfo.originPath == null || secretInfo.encryptPath == null) {
			return SecretMasterConstant.ERROR_INFO_IS_NULL;
		}
		//加密文件 不存在 或者 为空
		File encryptFile = new File(secretInfo.encryptPath);
		if (!encryptFile.exists() || encryptFile.length() == 0) {
			return SecretMasterConstant.ERROR_ORIGIN_NOT_EXIST;
		}
		
		//寻找一个可用的原始文件路径
		File oriFile = new File(secretInfo.originPath);
		// Tries the given path, then up to 29 numbered variants, each built from the original
		// path, e.g. "/sdcard/a/pic.jpg", then "/sdcard/a/pic(1).jpg" and "/sdcard/a/pic(2).jpg";
		// if all 30 exist, decryption stops.
		int index = 1;
		while(oriFile.exists() && index < 30) {
			oriFile = new File(changeName(secretInfo.originPath, index));
			index++;
		}
		
		if(oriFile.exists()){
			return SecretMasterConstant.ERROR_DEST_HAS_EXIST;
		}
		
		// Writes the chosen path back into secretInfo, so the later stages and the caller see the
		// renamed file.
		secretInfo.originPath = oriFile.getAbsolutePath();
		
		//解密内容文件只 要 小于加密文件即可。
		long encryptFileSpace = encryptFile.length() - 8l;
		File parentFile = oriFile.getParentFile();
		if (parentFile.exists() || parentFile.mkdirs()) {

			//sd卡可用大小 方法一
			long sdAvalibleSpace = 0;
			try {
				sdAvalibleSpace = StorageUtils.getSpaceAvailableSize(parentFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//sd卡可用大小 方法二
			if(sdAvalibleSpace == 0 && Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.FROYO) {
				sdAvalibleSpace = parentFile.getFreeSpace();
			}
			
			if(sdAvalibleSpace == 0) {
				return SecretMasterConstant.ERROR_UNKOWN;
			}

			if (encryptFileSpace >= sdAvalibleSpace) {
				return SecretMasterConstant.ERROR_NO_ENOUGH_SPACE;
			}
			
			boolean createSuccess = false;
			try {
				// createNewFile reserves the path and returns false if a file appeared there after
				// the search loop.
				createSuccess = oriFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if (!createSuccess) {
				return SecretMasterConstant.ERROR_ON_CREATE_FILE;
			}
		} else {
			return SecretMasterConstant.ERROR_ON_CREATE_FILE;
		}
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * 删除文件
	 *
	 * @param path
	 * @return
	 */
	private boolean deleteFile(String path) {
		File imageFile = new File(path);
		// Returns true when the file is already absent; it is false only when delete fails.
		if (imageFile.exists()) {
			return imageFile.delete();
		}
		
		return true;
	}
	
	/**
	 * 名字变换
	 *
	 * @param fileName
	 * @param index
	 * @return
	 */
	private String changeName(String fileName, int index) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		} else if (fileName.contains(File.separator)) {// 带有目录名
			String dirpath = fileName.substring(0, fileName.lastIndexOf(File.separator));
			// name keeps its leading separator, so dirpath + head rebuilds the full path; e.g.
			// "/sdcard/a/pic.jpg" with index 2 gives "/sdcard/a/pic(2).jpg", and "/sdcard/a/pic"
			// gives "/sdcard/a/pic(2)".
			String name = fileName.substring(fileName.lastIndexOf(File.separator), fileName.length());
			if (name.contains(".")) {
				String head = name.substring(0, name.lastIndexOf("."));
				String last = name.substring(name.lastIndexOf("."));
				return dirpath + head + "(" + index + ")" + last;
			} else {
				return fileName + "(" + index + ")";
			}
		} else {// 不带有目录名，即文件名
			// Without a separator the index goes before the last dot, so "pic.jpg" becomes
			// "pic(2).jpg"; an empty name gave "" above.
			if (fileName.contains(".")) {
				String head = fileName.substring(0, fileName.lastIndexOf("."));
				String last = fileName.substring(fileName.lastIndexOf("."));
				return head + "(" + index + ")" + last;
			} else {
				return fileName + "(" + index + ")";
			}
		}
	}
}

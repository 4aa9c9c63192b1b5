/*
 * Turns an original file into an encrypted file with a header and keeps a database record of it.
 * encrypt runs these steps in a fixed order: 1. checks that pick and create a free encrypted path;
 * 2. inserting the record; 3. writing the header, the format info and the encrypted content; 4.
 * verifying the result; 5. confirming the record; 6. letting the arithmetic deal with the original
 * file. A step that fails with an error code after the file is created deletes that file, and
 * after the insert it also deletes the record. Both setSecretFormat and setSecretArithmetic must
 * be called first, or doEncrypt returns 1.
 */
package com.zenlanor.privacysecurity.secret.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterUtil;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDao;
import com.zenlanor.privacysecurity.secret.server.dao.SecretInfoDaoImpl;
import com.zenlanor.privacysecurity.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * 文件的 加密 而且  处理 加密后的 密文
 *  格式为：密文头（密文头标示+算法标示+格式标示+格式信息数据体长度 +原始文件路径数据体长度 +原始文件路径数据体 + 格式信息数据体 + 加密内容）
 * 
 *
 */
public final class Encryptor {

	private SecretFormat mFormat;
	private SecretArithmetic mArithmetic;
	private SecretInfoDao mDao;

	public Encryptor(Context context) {
		mDao = new SecretInfoDaoImpl(context);
	}

	public void setSecretFormat(SecretFormat format) {
		mFormat = format;
	}

	public void setSecretArithmetic(SecretArithmetic arithmetic) {
		mArithmetic = arithmetic;
	}

	/**
	 * 根据证件信息 进行加密
	 *
	 * @param secretInfo
	 * @return
	 */
	public final int encrypt(SecretInfo secretInfo) {
		// （1）加密 文件生成前的检测
		int errorCode = verifyEncryptInfoBefore(secretInfo);
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			return errorCode;
		}
		
		// The record is inserted before any content is written; if the insert fails, the empty
		// file created by the checks is deleted.
		boolean isInsert = mDao.insertSecretInfo(secretInfo);
		if(!isInsert) {
			deleteFile(secretInfo.encryptPath);
			return SecretMasterConstant.ERROR_DATABASE;
		}
		
		// （2）开始 加密、 而且 处理加密后的文件
		errorCode = doEncrypt(secretInfo);
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			mDao.deleteSecretInfoById(secretInfo.id);
			deleteFile(secretInfo.encryptPath);
			return errorCode;
		}
		
		// （3）加密成功 判定
		errorCode = verifyEncryptSeccess(secretInfo);
		if (errorCode != SecretMasterConstant.THAT_IS_OK) {
			mDao.deleteSecretInfoById(secretInfo.id);
			deleteFile(secretInfo.encryptPath);
			return errorCode;
		}
		
		// The record is confirmed only after verification has passed.
		boolean set = mDao.confirmSecretInfoById(secretInfo.id, true);
		if(!set) {
			deleteFile(secretInfo.encryptPath);
			mDao.deleteSecretInfoById(secretInfo.id);
			return SecretMasterConstant.ERROR_DATABASE;
		}
		
		// Handling the original runs last, after the encrypted file is written, verified and
		// confirmed, so any failure here also rolls back all of that work.
		boolean handle = mArithmetic.handleOriginFile(secretInfo);
		if(handle == false) {
			deleteFile(secretInfo.encryptPath);
			mDao.deleteSecretInfoById(secretInfo.id);
			return SecretMasterConstant.ERROR_DELETE_ORIGIN_FILE_FAILED;
		}
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * （2）开始 加密、 而且 处理加密后的文件  
	 *
	 * @param secretInfo
	 * @return
	 */
	private int doEncrypt(SecretInfo secretInfo) {
		if (mFormat == null || mArithmetic == null) {
			return 1;
		}

		// Both marks must encode to exactly 4 bytes; these RuntimeExceptions are thrown before the
		// try below, so they reach encrypt's caller instead of becoming an error code.
		byte[] arithmeticMarkArray = SecretMasterUtil.int2byteArray(mArithmetic.getArithmeticMark());
		if(arithmeticMarkArray == null || arithmeticMarkArray.length != 4) {
			throw new RuntimeException("arithmetic mark is wrong");
		}
		
		byte[] formatMarkArray = SecretMasterUtil.int2byteArray(mFormat.getFormatMark());
		if(formatMarkArray == null || formatMarkArray.length != 4) {
			throw new RuntimeException("format mark is wrong");
		}
		
		// A negative format length throws in the same way.
		int formatLength = mFormat.getFormatInfoLength(secretInfo);
		if(formatLength < 0) {
			throw new RuntimeException("format error");
		}
		
		byte[] formatLengthArray = SecretMasterUtil.int2byteArray(formatLength);
		
		// getBytes uses the platform default charset, and the header stores the byte count rather
		// than the character count; e.g. a 20-character ASCII path stores 20.
		byte[] originPathArray = secretInfo.originPath.getBytes();
		byte[] originPathLengthArray = SecretMasterUtil.int2byteArray(originPathArray.length);
		
		BufferedOutputStream os = null;
		try {
	
			// Overwrites the empty file that the checks created at encryptPath.
			os = new BufferedOutputStream (new FileOutputStream(new File(secretInfo.encryptPath)));
//			1 密文头标示
			os.write(SecretMasterConstant.SECRET_FILE_HEAD_MARK);
//			2 算法标识(4个字节)      3 格式标识   4 格式信息数据体长度  5 原始文件路径数据体长度
			os.write(arithmeticMarkArray);	
			os.write(formatMarkArray);
			os.write(formatLengthArray);
			os.write(originPathLengthArray);	
//			6 原始文件路径数据体	
			os.write(originPathArray);	
//			7数据体（格式信息数据体/加密内容）	
			int encodeResult = mFormat.writeInfoByFormat(secretInfo, os);
			if(encodeResult != SecretMasterConstant.THAT_IS_OK) {
				return encodeResult;
			}
			
			encodeResult = mArithmetic.encrypt(secretInfo, os);
			return encodeResult;
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the buffered header and content; a failure here is only logged and
			// does not change the code already returned.
			if(os != null) {
				try {
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return SecretMasterConstant.ERROR_IO;
	}

	/**
	 * （3）加密成功 判定
	 * 
	 * @param secretInfo
	 * @return
	 */
	private int verifyEncryptSeccess(SecretInfo secretInfo) {
		if (secretInfo == null  || TextUtils.isEmpty(secretInfo.originPath) || TextUtils.isEmpty(secretInfo.encryptPath)) {
			return SecretMasterConstant.ERROR_UNKOWN;
		}
		//判断 原始文件是  否 存在
		File oriSecretFile = new File(secretInfo.originPath);
		File encrySecretFile = new File(secretInfo.encryptPath);
		// The original must still exist so the arithmetic can compare it with the encrypted file.
		if (!oriSecretFile.exists()) {
			return SecretMasterConstant.ERROR_ORIGIN_FILE_HAS_GONE;
		}
		
		// 判断加密过程 是否正确完成
		boolean verifySuccess = mArithmetic.verifyEncryptSuccess(oriSecretFile, encrySecretFile);
		if(!verifySuccess) {
			return SecretMasterConstant.ERROR_IN_ENCRYPT_FILE;
		}
		
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * （1）加密 文件生成前的检测
	 * （1.1）证件信息 不全
	 * （1.2）原始文件 路径不存在、 原始文件为 空
	 * （1.3）加密文件 创建失败、加密文件路径有同名文件
	 * （1.4）可用SDK空间不足
	 * @param secretInfo
	 * @return
	 */
	@SuppressLint("NewApi")
	private int verifyEncryptInfoBefore(SecretInfo secretInfo) {
		if (secretInfo == null || secretInfo.originPath == null || secretInfo.encryptPath == null) {
			return SecretMasterConstant.ERROR_INFO_IS_NULL;
		}
		//原始文件 不存在 或者 为空
		File oriFile = new File(secretInfo.originPath);
		if (!oriFile.exists() || oriFile.length() == 0) {
			return SecretMasterConstant.ERROR_ORIGIN_NOT_EXIST;
		}
		
		//寻找一个可用的加密文件 路径
		File secretFile = new File(secretInfo.encryptPath);
		int index = 1;
		// Tries the given path, then up to 29 numbered variants of it; if all 30 exist,
		// ERROR_DEST_HAS_EXIST follows.
		while(secretFile.exists() && index < 30) {
			secretFile = new File(changeName(secretInfo.encryptPath, index));
			index++;
		}
		
		if(secretFile.exists()) {
			return SecretMasterConstant.ERROR_DEST_HAS_EXIST;
		}
		
		// Stores the chosen path in secretInfo, so doEncrypt, the verification and every
		// deleteFile call use the renamed path.
		secretInfo.encryptPath = secretFile.getAbsolutePath();
		
		//加密内容文件 要 大于原始文件 1k
		long oriFileSpace = oriFile.length() + 1024L;
		File parentFile = secretFile.getParentFile();
		if (!parentFile.exists()) {
			// The readme and ignore files are created only when this call makes the directory, not
			// when it already exists.
			if(parentFile.mkdirs()) { // 创造SD卡私密相册文件夹
				SecretMasterUtil.createReadmeFile(parentFile);
				SecretMasterUtil.createIgnoreFile(parentFile);
			} else {
				return SecretMasterConstant.ERROR_ON_CREATE_FILE;
			}
		}
		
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

		if (oriFileSpace >= sdAvalibleSpace) {
			return SecretMasterConstant.ERROR_NO_ENOUGH_SPACE;
		}
		
		boolean createSuccess = false;
		try {
			// Creating the file reserves the path for doEncrypt; it fails if a file appeared there
			// after the search above.
			createSuccess = secretFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (!createSuccess) {
			return SecretMasterConstant.ERROR_ON_CREATE_FILE;
		}
		return SecretMasterConstant.THAT_IS_OK;
	}

	/**
	 * 删除未加密完成的加密后的资源文件
	 *
	 * @param path
	 * @return
	 */
	private boolean deleteFile(String path) {
		File imageFile = new File(path);
		// Returns true when nothing is there to delete; it is false only when delete fails.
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
			// Splits at the last separator and keeps the separator in name; e.g.
			// "/data/v/clip.mp4" with index 1 becomes "/data/v/clip(1).mp4".
			String name = fileName.substring(fileName.lastIndexOf(File.separator), fileName.length());
			if (name.contains(".")) {
				String head = name.substring(0, name.lastIndexOf("."));
				String last = name.substring(name.lastIndexOf("."));
				return dirpath + head + "(" + index + ")" + last;
			} else {
				return fileName + "(" + index + ")";
			}
		} else {// 不带有目录名，即文件名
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

/*
 * Reads an encrypted file's header into a SecretFileBean. It returns null whenever the file is
 * missing, too short, lacks SECRET_FILE_HEAD_MARK or gives a length outside its allowed range.
 */
package com.zenlanor.privacysecurity.secret;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SecretFileBeanPaser {

	/**
	 * 解析文件 
	 * @param filePath
	 * @return 如果解析成功则是文件的头信息 如果 解析失败则是null
	 */
	public static SecretFileBean parse(String filePath){
		// A null or empty path gives null without touching the file system.
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file =  new File(filePath);
		return parse(file);
	}
	/**
	 * 解析文件 
	 * @param file
	 * @return 如果解析成功则是文件的头信息 如果 解析失败则是null
	 */
	public static SecretFileBean parse(File file){
		
		if (file == null || !file.exists() ||
						file.length() < 16L) {
			return null;
		}
		SecretFileBean secretFileBean = new SecretFileBean();
		
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream (file);
			byte[] intBuffer = new byte[4];
			//读取文件头标识
			inputStream.read(intBuffer);
			//比较文件头标识
			if (SecretMasterUtil.byteToInt(SecretMasterConstant.SECRET_FILE_HEAD_MARK) != 
					SecretMasterUtil.byteToInt(intBuffer)) {
				
				return null;
			}
			//读取加密算法
			inputStream.read(intBuffer);
			secretFileBean.arithmetic = SecretMasterUtil.byteToInt(intBuffer);
			//读取文件格式
			inputStream.read(intBuffer);
			secretFileBean.format = SecretMasterUtil.byteToInt(intBuffer);
			//读取加密信息块的长度
			inputStream.read(intBuffer);
			int formatInfoLength = SecretMasterUtil.byteToInt(intBuffer);
			// Caps the format info block at 200 MiB (209715200 bytes), so a damaged length cannot
			// cause a huge allocation; negative values fail too.
			if (formatInfoLength < 0 || formatInfoLength > 200 * 1024 * 1024) {
				return null;
			}
			//原文件名的长度上限10k
			inputStream.read(intBuffer);
			int originFilePathLength = SecretMasterUtil.byteToInt(intBuffer);
			// The path length is read after the format info length, yet the path bytes come before
			// the format info bytes in the file.
			if (originFilePathLength < 0 || originFilePathLength > 10240) {
				return null;
			}
			//读取原文件名
			byte[] originFilePathBuffer = new byte[originFilePathLength];
			inputStream.read(originFilePathBuffer);
			// Decoded with the platform default charset.
			secretFileBean.originFilePath = new String(originFilePathBuffer);
			//读取加密信息块内容
			byte[] formatInfoBuffer = new byte[formatInfoLength];
			inputStream.read(formatInfoBuffer);
			secretFileBean.formatInfo = formatInfoBuffer;
			
			// For a 30-byte path and 100-byte format info, content starts at index 20 + 30 + 100 =
			// 150.
			secretFileBean.encryptContentIndex = SecretFileBean.CY_SECRET_FILE_CONSTANT_LENGTH 
					+ originFilePathLength + formatInfoLength;
			return secretFileBean;
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException; the finally block has already closed the stream.
		return null;
	}
}

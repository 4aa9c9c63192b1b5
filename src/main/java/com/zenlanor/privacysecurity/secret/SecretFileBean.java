/*
 * Holds the parsed header of an encrypted file: five 4-byte ints (20 bytes), then the original
 * path text and a format info block, with the encrypted content starting after both.
 */
package com.zenlanor.privacysecurity.secret;

public class SecretFileBean {

	//文件头标识           （4byte）
	//加密算法             （4byte）
	//文件格式			    （4byte）
	//格式信息的长度        （4byte）
	//原文件路径信息的长度  （4byte）
	
	public static final int CY_SECRET_FILE_CONSTANT_LENGTH = 20; 
	//以上是                  20byte
	
	//原文件路径信息       (文本，结尾不必有结束标记，长度不确定)
	//加密文件的格式信息    (二进制信息，格式未知，长度不确定)
	
	
	//加密方法
	public int			arithmetic;
	//加密文件格式
	public int			format;
	//指定的再加密内容开始位置（指定的是数组的下标0~length-1）
	public int 			encryptContentIndex;

	//原文件路径
	public String		originFilePath;
	//加密文件的格式信息
	public byte[]		formatInfo;
	
}

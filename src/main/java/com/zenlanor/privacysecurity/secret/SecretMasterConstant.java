/*
 * Shared constants for the secret-file feature: result codes from encrypt and decrypt work, the
 * header values in encrypted files, and the folder and file names used to store them.
 * SecretMasterErrorUtil maps the result codes to messages.
 */
package com.zenlanor.privacysecurity.secret;

/**
 * Result codes are distinct ints from 0 to 16, with THAT_IS_OK (0) meaning success.
 * SecretFileBeanPaser compares a file's first four bytes with SECRET_FILE_HEAD_MARK before it
 * reads the algorithm and format ints stored after it. Changing the mark means files already
 * written with it are no longer recognised.
 */
public interface SecretMasterConstant {
	
	//加密成功
	public static final int THAT_IS_OK = 0;
	//保密记录为null
	public static final int ERROR_INFO_IS_NULL = 1;
	//原文件不存在
	public static final int ERROR_ORIGIN_NOT_EXIST = 2;
	//目标文件已经存在
	public static final int ERROR_DEST_HAS_EXIST = 3;
	//文件创建失败
	public static final int ERROR_ON_CREATE_FILE = 4;
	//文件格式异常
	public static final int ERROR_FILE_FORMAT_ERROR = 5;
	//空间不足
	public static final int ERROR_NO_ENOUGH_SPACE = 6;
	//该文件没有加密的文件 标识
	public static final int ERROR_NOT_CY_SECRET = 7;
	//文件损坏
	public static final int ERROR_FILE_IS_BREAK = 8;
	//加密方法使用不对称的加密
	public static final int ERROR_ARITHMETIC_DISSYMMETRY = 9;
	//没有指定加密方法
	public static final int ERROR_ARITHMETIC_NULL = 10;
	//加密过程中 IO错误
	public static final int ERROR_IO = 11;
	//未知错误
	public static final int ERROR_UNKOWN = 12;
	//原文件已经没了
	public static final int ERROR_ORIGIN_FILE_HAS_GONE = 13;
	
	//加密过程中的错误
	public static final int ERROR_IN_ENCRYPT_FILE = 14;
	
	//数据库错误
	public static final int ERROR_DATABASE = 15;
	
	// 删除原文件失败
	public static final int ERROR_DELETE_ORIGIN_FILE_FAILED = 16;
	
	//---------------------------加密方法设置--------------------------------
	//文件头标识（前面不加任何其他的东西，所以从第0字节开始）
	//利用 文件头标识 来作为判断该文件是否是 加密的文件
	public static final byte[] SECRET_FILE_HEAD_MARK = {0X13,0X59,0X09,0X08};
	//异或运算作为加密方法的标识 
	public static final int ENCRYPT_ARITHMETIC_XOR = 0x0100;
	//削头去尾作为加密方法的标识
	public static final int ENCRYPT_ARITHMETIC_BEHEAD = 0x0200;
	
	//---------------------------加密文件任务格式--------------------------------
	//图片
	public static final int ENCRYPT_FILE_FORMAT_IMAGE = 0X01;
	//视频
	public static final int ENCRYPT_FILE_FORMAT_VIDEO = 0X02;
	//文件夹
	public static final int ENCRYPT_FILE_FORMAT_FOLDER = 0X03;
	
	//---------------------------加密文件--------------------------------
	//保存加密文件的文件夹名
	public static final String CY_SECRET_FILE_FOLDER_NAME = ".cy_secret_box";
	//V2版本保存加密文件的文件夹名
	public static final String CY_SECRET_FILE_FOLDER_NAME_V2 = ".EncryptedFolder";
	//文件夹的说明名称
	public static final String CY_SECRET_FILE_README_FILENAME = "DO-NOT-DELETE.txt";
	//文件夹说明文件 文件的内容
	public static final String CY_SECRET_FILE_README_FILECONTENT = "\n\nWARNING! THIS FOLDER CONTAINS IMPORTANT PERSONAL ENCRYPTED FILES. DO NOT DELETE AN FILE IN THIS FOLDER!";
	//保密文件夹的 忽略文件名
	public static final String CY_SECRET_FILE_IGNORE_FILENAME = ".nomedia";
	//保密文件的后缀名
	public static final String CY_SECRET_FILE_EXTENSION = ".cy_sec";
	//标识保密的文件名
	public static final String CY_SECRET_FILENAME_MARK = ".enc_";
	
}

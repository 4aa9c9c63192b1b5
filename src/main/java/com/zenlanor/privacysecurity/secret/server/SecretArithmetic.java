package com.zenlanor.privacysecurity.secret.server;

import com.zenlanor.privacysecurity.secret.SecretInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 加密算法
 *
 */
public interface SecretArithmetic {

	/**
	 * 加密算法的开始执行入口
	 *
	 * @return
	 */
	public int encrypt(SecretInfo secretInfo, OutputStream out) throws IOException;

	/**
	 * 验证 加密 成功
	 *
	 * @param oriSecretFile
	 * @param encrySecretFile
	 * @return
	 */
	public boolean verifyEncryptSuccess(File oriSecretFile, File encrySecretFile);

	/**
	 * 对原始文件进行  的 处理
	 *
	 * @return
	 */
	public boolean handleOriginFile(SecretInfo secretInfo);

	/**
	 * 获取 算法的标识
	 *
	 * @return
	 */
	public int getArithmeticMark();

	/**
	 * 解密
	 *
	 * @param secretInfo
	 * @param in
	 * @return
	 */
	public int decrypt(SecretInfo secretInfo, InputStream in) throws IOException;

	/**
	 * 验证 解密 成功
	 *
	 * @param encrySecretFile
	 * @param descrySecretFile
	 * @return
	 */
	public boolean verifyDecryptSuccess(File encrySecretFile, File descrySecretFile);
}

/*
 * Encrypts by XORing every byte of the source with a one-byte key, streaming it in 5 MB chunks
 * into the caller's output stream, which this class neither flushes nor closes. Decrypt applies
 * the same XOR to write the file back at originPath. handleOriginFile then deletes the source. The
 * verify methods only check that the encrypted content is exactly as long as the plain file, using
 * the header's encryptContentIndex as the offset.
 */
package com.zenlanor.privacysecurity.secret.server.arithmetic;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.SecretArithmetic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecretArithmeticXor implements SecretArithmetic {
	
	public final static byte PASSWORD = (byte) 0x7b;

	@Override
	public int encrypt(SecretInfo secretInfo, OutputStream os) throws IOException {
		
		int exitCode = SecretMasterConstant.THAT_IS_OK;
		
		BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(secretInfo.originPath)));
		
		// encode XORs the whole buffer, including stale bytes past len, but only len bytes are
		// written, so the output is exactly as long as the input.
		byte[] buffer = new byte[5 * 1024 * 1024];
		int len;
		while((len = is.read(buffer))>0) {
			os.write(encode(buffer), 0, len);
		}
		is.close();

		return exitCode;
	}

	@Override
	public int decrypt(SecretInfo secretInfo, InputStream is) throws IOException {
		
		// FileOutputStream truncates any file already at originPath.
		BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(new File(secretInfo.originPath)));
		
		byte[] buffer = new byte[5 * 1024 * 1024];
		int len;
		while((len = is.read(buffer))>0) {
			os.write(encode(buffer), 0, len);
		}
		os.close();

		return SecretMasterConstant.THAT_IS_OK;
	}

	@Override
	public int getArithmeticMark() {
		return SecretMasterConstant.ENCRYPT_ARITHMETIC_XOR;
	}
	
	private byte[] encode(byte[] data){
		for(int i=0;i<data.length;i++){
			data[i] = (byte) (data[i] ^ PASSWORD);
		}
		
		return data;
	}

	@Override
	public boolean handleOriginFile(SecretInfo secretInfo) {
		File oriFile = new File(secretInfo.originPath);
		// A source that is already gone counts as handled.
		if(oriFile.exists()){
			return oriFile.delete();
		}else{
			return true;
		}
	}

	@Override
	public boolean verifyEncryptSuccess(File originFile, File encryptFile) {
		SecretFileBean secretBean = SecretFileBeanPaser.parse(encryptFile);
		if(secretBean != null){
			// For example, a 1,000-byte source with content starting at index 64 must give a
			// 1,064-byte encrypted file.
			return originFile.length() + secretBean.encryptContentIndex == encryptFile.length();
		}else{
			return false;
		}
	}

	@Override
	public boolean verifyDecryptSuccess(File encryptFile, File decryptFile) {
		SecretFileBean secretBean = SecretFileBeanPaser.parse(encryptFile);
		if(secretBean != null){
			// The same length check in reverse: the encrypted file minus its header must match the
			// decrypted file's length.
			return encryptFile.length() - secretBean.encryptContentIndex == decryptFile.length();
		}else{
			return false;
		}
	}

}

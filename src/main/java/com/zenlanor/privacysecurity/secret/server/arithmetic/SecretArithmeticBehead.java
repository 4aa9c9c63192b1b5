/*
 * Hides a file by splitting it: the first bytes, up to BEHEAD_LENGTH, are XORed with a one-byte
 * key and written to the caller's encrypted stream, while the rest stays in a hidden body file
 * beside the encrypted file, with its head overwritten by zeros. Callers must run encrypt before
 * handleOriginFile, because handleOriginFile renames the original into the body file and zeroes
 * its head; run the other way round, encrypt would read zeros. Decrypt XORs the stored head back
 * over the start of the body file and renames the body file to originPath. The body file name
 * comes from an MD5 of the origin path, so every method that looks for it must be given the same
 * path string.
 */
package com.zenlanor.privacysecurity.secret.server.arithmetic;

import com.zenlanor.privacysecurity.PrivacySecurityApplication;
import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterUtil;
import com.zenlanor.privacysecurity.secret.server.SecretArithmetic;
import com.zenlanor.privacysecurity.utils.GaHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SecretArithmeticBehead implements SecretArithmetic {

	/**
	 * Single-byte XOR key. XOR is its own inverse, so encode both encrypts and decrypts, and
	 * isByteArrayEquals relies on that.
	 */
	public static final byte PASSWORD = (byte) 110;
	
	/**
	 * Cap on the head moved out of the file: 0x80000 = 524,288 bytes. Decrypt also uses it as its
	 * chunk size when copying the head back.
	 */
	private static final long BEHEAD_LENGTH = 0x80000;
	
	@Override
	public int encrypt(SecretInfo secretInfo, OutputStream os) throws IOException {
		int exitCode = SecretMasterConstant.THAT_IS_OK;

		File oriFile = new File(secretInfo.originPath);
		//这里分为两步：
		//一：找出要加密的数据
		long beheadLength = caculateBeheadLength(oriFile);
		// A zero-length or missing source has nothing to move and is reported as an I/O error.
		if(beheadLength <= 0) {
			return SecretMasterConstant.ERROR_IO;
		}
		
		// The cast cannot overflow, because the length is at most BEHEAD_LENGTH.
		byte[] headDataBuffer = new byte[(int)beheadLength];
		
		InputStream is = new FileInputStream(oriFile);
		is.read(headDataBuffer);
		is.close();

		//二：将数据加密并写入输出流中。
		os.write(encode(headDataBuffer));
		os.flush();

		return exitCode;
	}

	@Override
	public int decrypt(SecretInfo secretInfo, InputStream is) throws IOException {
		
		int exitCode = SecretMasterConstant.THAT_IS_OK;

		// The body file is named after the path the file was hidden from, kept in the header:
		// Decryptor may already have moved originPath on to a free "name(n).ext".
		File file = getBeheaderFile(secretInfo.encryptPath, SecretFileBeanPaser.parse(secretInfo.encryptPath).originFilePath);
		// A missing body file means the rest of the content is gone, so an analytics event is sent
		// and ERROR_ORIGIN_FILE_HAS_GONE is returned.
		if(file.exists()){
			// Opening in "rw" mode does not truncate, so writes from offset 0 replace only the
			// zeroed head and keep the rest of the body.
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			byte[] buffer = new byte[(int)BEHEAD_LENGTH];
			int len;
			// The stream holds only the encrypted head, which is at most BEHEAD_LENGTH bytes, so
			// this loop normally runs once. encode XORs the whole buffer, but only len bytes are
			// written.
			while ((len = is.read(buffer)) > 0) {
				raf.write(encode(buffer), 0, len);
			}

			raf.close();

			File newFile = new File(secretInfo.originPath);
			// renameTo can fail when the target exists, so any file already at originPath is
			// removed first.
			if(newFile.exists()) {
				newFile.delete();
			}

			boolean ret = file.renameTo(newFile);
			if(!ret) {
				exitCode = SecretMasterConstant.ERROR_IO;
			}
			
		}else{
			//报错吧。
			GaHelper.sendEvent(PrivacySecurityApplication.getInstance(), "A/B testing","Broken files V2" ,
					"@@@" + "video_bodypart lost"+ "@@@" +"filepath=" + secretInfo.originPath + ";encryptedFileSize=" + file.length()
					 + ";secretBeanStartIndex=" + ";arithmatic=" + secretInfo.encryptArithmetic + ";format=" +secretInfo.fileFormat
					 + ";parentIsLive=" + new File(secretInfo.encryptPath).getParentFile().exists()
					 + "parent`sParentIsAlive" + new File(secretInfo.encryptPath).getParentFile().getParentFile().exists(), null);
			
			exitCode = SecretMasterConstant.ERROR_ORIGIN_FILE_HAS_GONE;
		}

		return exitCode;
	}

	@Override
	public int getArithmeticMark() {
		return SecretMasterConstant.ENCRYPT_ARITHMETIC_BEHEAD;
	}

	@Override
	public boolean handleOriginFile(SecretInfo secretInfo) {
		File oriFile = new File(secretInfo.originPath);
		// The body file goes in the encrypted file's directory and is named after originPath.
		File newFile = getBeheaderFile(secretInfo);

		// The length must be taken before the rename, while oriFile still exists; File.length on
		// the renamed-away path would return 0.
		long beheaderLength = caculateBeheadLength(oriFile);

		if(newFile.exists()){
			newFile.delete();
		}

		boolean ret = oriFile.renameTo(newFile);

		if(ret){
			behead(newFile, (int)beheaderLength);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean verifyEncryptSuccess(File originFile, File encryptFile) {
		SecretFileBean secretBean = SecretFileBeanPaser.parse(encryptFile);
		if(secretBean != null){
			long beheadLength = caculateBeheadLength(originFile);
			// The encrypted file is the header up to encryptContentIndex plus the saved head. For
			// example, a 10 MB source needs index + 524,288 bytes, and a 1,000-byte source needs
			// index + 1,000.
			if(secretBean.encryptContentIndex + beheadLength == encryptFile.length()) return true;
		}

		return false;
	}

	@Override
	public boolean verifyDecryptSuccess(File encryptFile, File destFile) {
		SecretFileBean secretBean = SecretFileBeanPaser.parse(encryptFile);
		if(secretBean == null) return false;

		// 只验证512个byte
		byte[] encryptData = new byte[512];
		byte[] destData = new byte[512];
		InputStream encryptInputStream = null;
		InputStream destInputStream = null;
		try{
			encryptInputStream = new FileInputStream(encryptFile);
			destInputStream = new FileInputStream(destFile);
			// Skipping the header makes both reads start at the first content byte.
			encryptInputStream.skip(secretBean.encryptContentIndex);
			encryptInputStream.read(encryptData);
			destInputStream.read(destData);

		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			if(encryptInputStream != null)
				try {
					encryptInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(destInputStream != null)
				try {
					destInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		boolean success = isByteArrayEquals(encryptData, destData);
		// On a mismatch, the file named from the destination path has its head zeroed again, up to
		// BEHEAD_LENGTH or its whole length.
		if(!success)
		{
			File beheadFile = getBeheaderFile(encryptFile.getAbsolutePath(), destFile.getAbsolutePath());
			behead(beheadFile, (int)caculateBeheadLength(beheadFile));
		}
		return success;
	}
	
	private boolean isByteArrayEquals(byte[] encryptData, byte[] descData)
	{
		// Each stored byte is compared with the restored byte XORed with the key. For example, a
		// restored 0x00 must match a stored 110 (0x6E).
		for(int i = 0; i < encryptData.length; ++i)
		{
			if((byte)(descData[i]^PASSWORD) != encryptData[i]) 
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Body-file path: a dot followed by the MD5 of originPath and an .mp4 suffix, in the encrypted
	 * file's directory.
	 */
	public static File getBeheaderFile(SecretInfo secretInfo){
		File parentFile = new File(secretInfo.encryptPath).getParentFile();
		String fileName = '.' + SecretMasterUtil.getStringMD5(secretInfo.originPath) + ".mp4";

		return new File(parentFile, fileName);
	}
	
	/**
	 * Uses the same naming as the SecretInfo overload, for callers that hold the two paths; both
	 * give the same file only when originPath is the same string.
	 */
	public static File getBeheaderFile(String encryptPath, String originPath){
		File parentFile = new File(encryptPath).getParentFile();
		String fileName = '.' + SecretMasterUtil.getStringMD5(originPath) + ".mp4";

		return new File(parentFile, fileName);
	}

	/**
	 * Returns min(file length, BEHEAD_LENGTH). For example, 300,000 bytes gives 300,000, 2,000,000
	 * bytes gives 524,288, and a missing file gives 0.
	 */
	public static long caculateBeheadLength(File oriFile) {
		long beheadLength = 0;
		if(oriFile.length() < BEHEAD_LENGTH){
			beheadLength = oriFile.length();
		}else{
			beheadLength = BEHEAD_LENGTH;
		}

		return beheadLength;
	}
	
	/**
	 * Modifies data in place and returns the same array.
	 */
	public static byte[] encode(byte[] data){
		for(int i=0;i<data.length; i++){
			data[i] = (byte) (data[i] ^ PASSWORD);
		}
		
		return data;
	}

	/**
	 * Writes beheadLength zero bytes from offset 0, leaving the rest of the file as it was, and
	 * returns false if any exception occurs.
	 */
	public static boolean behead(File file, int beheadLength){
		RandomAccessFile raf = null;
		try{
			raf = new RandomAccessFile(file, "rw");
			raf.seek(0);
			byte[] rubbish = new byte[beheadLength];
			raf.write(rubbish);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			if(raf != null)
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}


		return true;
	}

}

/*
 * Converts between ints and the 4-byte header form used in secret files, exposes the shared MD5
 * string helper, and writes the two marker files a secret folder gets. The two converters are
 * exact inverses, e.g. 258 becomes {0, 0, 1, 2} and back.
 */
package com.zenlanor.privacysecurity.secret;

import com.zenlanor.privacysecurity.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the secret file writer and reader. Ints in the file header are 4 bytes,
 * big-endian.
 */
public class SecretMasterUtil {

	public static int byteToInt(byte[] b4) {
		// Each byte is masked with 0xff first; without the mask a negative byte such as -1 would
		// sign-extend and set all higher bits. b4 must hold at least 4 bytes, and any extra bytes
		// are ignored.
		return ((b4[0] & 0xff) << 24) | ((b4[1] & 0xff) << 16) | ((b4[2] & 0xff) << 8) | (b4[3] & 0xff);
	}

	public static byte[] int2byteArray(int value) {
		// Unsigned shifts and the byte cast keep each 8-bit slice, so negative values round-trip
		// too.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static String getStringMD5(String str) {
		return MD5Util.getStringMD5(str);
	}

	/**
	 * Writes the warning text file into a secret folder.
	 */
	public static boolean createReadmeFile(File dir) {
		FileOutputStream os = null;
		try {
			// FileOutputStream replaces any existing readme; the text is encoded with the
			// platform's default charset.
			os = new FileOutputStream(new File(dir, SecretMasterConstant.CY_SECRET_FILE_README_FILENAME));
			os.write(SecretMasterConstant.CY_SECRET_FILE_README_FILECONTENT.getBytes());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the empty .nomedia file that keeps media scanners out of a secret folder.
	 */
	public static boolean createIgnoreFile(File dir) {
		try {
			File file = new File(dir, SecretMasterConstant.CY_SECRET_FILE_IGNORE_FILENAME);
			// An existing file counts as success and is left as it is.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}

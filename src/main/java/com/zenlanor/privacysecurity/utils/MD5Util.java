/*
 * Hashes a string through PasswordManager.getMd5, and turns a byte array into hex text with two
 * characters per byte, high nibble first.
 */
package com.zenlanor.privacysecurity.utils;

import com.zenlanor.privacysecurity.password.PasswordManager;

/**
 * MD5 as 32 lower-case hex characters.
 */
public class MD5Util {

	/** Same digest as the stored passwords. */
	public static String getStringMD5(String str) {
		return PasswordManager.getMd5(str);
	}

	public static String encodeHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask after the shift drops sign extension: byte 0xAB gives nibbles 10 and 11,
			// which forDigit writes as "ab".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}

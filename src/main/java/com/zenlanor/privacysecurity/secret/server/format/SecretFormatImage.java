/*
 * Writes an image's EXIF orientation as the format-specific header of an encrypted file. The
 * header is a fixed four-byte int read from the file at info.originPath.
 */
package com.zenlanor.privacysecurity.secret.server.format;

import android.media.ExifInterface;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.SecretMasterUtil;
import com.zenlanor.privacysecurity.secret.server.SecretFormat;

import java.io.IOException;
import java.io.OutputStream;

public class SecretFormatImage implements SecretFormat {

	/**
	 * Byte count of the orientation int that writeInfoByFormat writes; getFormatInfoLength returns
	 * it for every image.
	 */
	public static final int FORMAT_INFO_LENGTH = 4;// int

	public int getFormatMark() {
		return SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE;
	}

	public int getFormatInfoLength(SecretInfo info) {
		return FORMAT_INFO_LENGTH;
	}

	public int writeInfoByFormat(SecretInfo info, OutputStream os)
			throws IOException {
		// An image with no orientation tag yields ORIENTATION_UNDEFINED, so four bytes are written
		// whenever the EXIF read succeeds; a failed read propagates as IOException.
		int orientation = new ExifInterface(info.originPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		os.write(SecretMasterUtil.int2byteArray(orientation));
		return SecretMasterConstant.THAT_IS_OK;
	}

}

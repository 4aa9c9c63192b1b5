/*
 * Supplies the format-specific header for encrypted videos: a JPEG of the video's micro thumbnail,
 * made from info.originPath. getFormatInfoLength and writeInfoByFormat each build the thumbnail
 * anew and compress it at quality 100. So the reported length equals the written byte count only
 * when both passes produce the same JPEG.
 */
package com.zenlanor.privacysecurity.secret.server.format;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.server.SecretFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SecretFormatVideo implements SecretFormat {

	public int getFormatMark() {
		return SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO;
	}

	public int getFormatInfoLength(SecretInfo info) {
		// VIDEO DB Info (thumbnail byte[])
		int length = -1;

		String oriPath = info.originPath;
		if (!TextUtils.isEmpty(oriPath)) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(oriPath,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			if (bitmap == null) {
				length = 0;
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compressed into memory only so the bytes can be counted; the bytes themselves
				// are then dropped.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] bytes = baos.toByteArray();

				length = bytes == null ? 0 : bytes.length;
				
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		return length;
	}

	public int writeInfoByFormat(SecretInfo info, OutputStream os)	throws IOException {
		// Stays ERROR_FILE_FORMAT_ERROR for an empty path, a missing thumbnail or a compress that
		// returns false.
		int state = SecretMasterConstant.ERROR_FILE_FORMAT_ERROR;

		String oriPath = info.originPath;
		if (!TextUtils.isEmpty(oriPath)) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(oriPath,
					MediaStore.Images.Thumbnails.MICRO_KIND);

			if (bitmap != null) {
				// Writes the JPEG straight to the output stream, unlike the length pass, which
				// buffers it.
				boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				
				if (result) {
					state = SecretMasterConstant.THAT_IS_OK;
				}
			}
		}

		return state;
	}

}

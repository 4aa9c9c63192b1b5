/*
 * Decodes the image bytes stored as format info in an encrypted file's header into a Bitmap. It
 * returns null when the file can't be parsed or has no format info.
 */
package com.zenlanor.privacysecurity.secret.client.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlanor.privacysecurity.secret.SecretFileBean;
import com.zenlanor.privacysecurity.secret.SecretFileBeanPaser;

public class ThumbnailUtils {
	
	public static Bitmap createVideoThumbnail(String secretVideoPath) {
		SecretFileBean bean = SecretFileBeanPaser.parse(secretVideoPath);
		Bitmap bitmap = null;
		if (bean != null && bean.formatInfo != null) {
			bitmap = BitmapFactory.decodeByteArray(bean.formatInfo, 0, bean.formatInfo.length);
			// 回收
			bean.formatInfo = new byte[0];
		}

		return bitmap;
	}
}

/*
 * Reads image and video records through SecretMasterResolver and merges them, newest encryption
 * first. It keeps only confirmed records and maps each to a MediaBean that holds both the
 * encrypted and the original path. Each getIns call replaces the singleton's context with the
 * application context.
 */
package com.zenlanor.privacysecurity.file.resolver;

import android.content.Context;

import com.zenlanor.privacysecurity.file.bean.MediaBean;
import com.zenlanor.privacysecurity.secret.SecretInfo;
import com.zenlanor.privacysecurity.secret.SecretMasterConstant;
import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the vault's hidden pictures and videos from the secret provider.
 */
public class SecretPicContentResolver {

	private static SecretPicContentResolver mIns;
	private Context mContext;

	public static synchronized SecretPicContentResolver getIns(Context context) {
		if (mIns == null)
			mIns = new SecretPicContentResolver();
		mIns.mContext = context.getApplicationContext();
		return mIns;
	}

	/**
	 * Confirmed items only (an unconfirmed row is still being encrypted), newest first. The list
	 * is the caller's to change.
	 */
	public List<MediaBean> getSecretPicPathList() {
		SecretMasterResolver resolver = new SecretMasterResolver(mContext);
		List<SecretInfo> infos = new ArrayList<SecretInfo>();
		infos.addAll(resolver.findAllInfoByFileFormatWithSort(SecretMasterConstant.ENCRYPT_FILE_FORMAT_IMAGE));
		infos.addAll(resolver.findAllInfoByFileFormatWithSort(SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO));
		// The two queries are merged, so one sort over the whole list orders images and videos
		// together.
		Collections.sort(infos, new Comparator<SecretInfo>() {
			@Override
			public int compare(SecretInfo lhs, SecretInfo rhs) {
				return Long.valueOf(rhs.encryptTime).compareTo(lhs.encryptTime);
			}
		});

		List<MediaBean> result = new ArrayList<MediaBean>();
		for (SecretInfo info : infos) {
			if (!info.confirmed)
				continue;
			MediaBean bean = new MediaBean();
			bean.setPicId(info.id);
			bean.setEncryptPath(info.encryptPath);
			// filePath holds where the file came from, while encryptPath holds the stored copy.
			bean.setFilePath(info.originPath);
			bean.setbVideo(info.fileFormat == SecretMasterConstant.ENCRYPT_FILE_FORMAT_VIDEO);
			// dateAdded carries the encryption time, so callers sorting by date see vault order.
			bean.setDateAdded(info.encryptTime);
			result.add(bean);
		}
		return result;
	}
}

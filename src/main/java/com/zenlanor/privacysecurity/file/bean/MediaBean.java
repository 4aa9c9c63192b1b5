/*
 * Describes one hidden picture or video: its id in the secret store, its encrypted and original
 * paths, the time it was added, and its selection state. deleteSelf removes the record through
 * SecretMasterResolver, then the encrypted file. For videos it also removes a file that
 * SecretArithmeticBehead derives from both paths.
 */
package com.zenlanor.privacysecurity.file.bean;

import com.zenlanor.privacysecurity.secret.client.SecretMasterResolver;
import com.zenlanor.privacysecurity.secret.server.arithmetic.SecretArithmeticBehead;

import java.io.File;
import java.io.Serializable;

public class MediaBean implements Serializable {

	private long dateAdded;
	private String encryptPath;
	private String filePath;
	private String picId;
	private boolean bVideo = false;
	private boolean bDelete = false;
	private boolean bSelected = false;

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public boolean isbVideo() {
		return bVideo;
	}

	public void setbVideo(boolean bVideo) {
		this.bVideo = bVideo;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getEncryptPath() {
		return encryptPath;
	}

	public void setEncryptPath(String encryptPath) {
		this.encryptPath = encryptPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean getbSelected() {
		return bSelected;
	}

	public void setbSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}

	/**
	 * 删除自己
	 */
	public boolean deleteSelf(SecretMasterResolver resolver) {
		// The record goes first; if removing it fails, no file is touched and false is returned.
		if (resolver.deleteSecretInfoById(picId)) {
			File file = new File(encryptPath);
			// A missing encrypted file still counts as success. Only a failed delete returns
			// false, and by then the record is already gone.
			if (file.exists()) {
				if (!file.delete())
					return false;
				else if (bVideo) {
					// For videos, the companion file is found from the encrypted and original
					// paths, and its delete result is not checked.
					File beheadFile = SecretArithmeticBehead.getBeheaderFile(
							encryptPath, filePath);
					if (beheadFile.exists())
						beheadFile.delete();
				}
			}
			bDelete = true;
			return bDelete;
		}
		return false;
	}
}

/*
 * Serializable holder for one folder of media. It keeps the folder name, a top media path, a
 * stored count, its MediaBean list and two flags: select-all, and preloaded, which is true by
 * default.
 */
package com.zenlanor.privacysecurity.file.bean;

import java.io.Serializable;
import java.util.List;

public class FolderBean implements Serializable {

	private String topMediaPath;
	private String folderName;
	private int mediaCounts;
	private List<MediaBean> mediaBeans;
	private boolean bSelectAll;
	private boolean bPreLoaded = true;
	
	public boolean isbPreLoaded() {
		return bPreLoaded;
	}

	public void setbPreLoaded(boolean bPreLoaded) {
		this.bPreLoaded = bPreLoaded;
	}

	/**
	 * Reads bSelectAll; the setter below writes the same field.
	 */
	public boolean isbSelect() {
		return bSelectAll;
	}

	public void setbSelect(boolean bSelect) {
		this.bSelectAll = bSelect;
	}

	public List<MediaBean> getMediaBeans() {
		return mediaBeans;
	}

	public void setMediaBeans(List<MediaBean> mediaBeans) {
		this.mediaBeans = mediaBeans;
	}

	public String getTopMediaPath() {
		return topMediaPath;
	}

	public void setTopMediaPath(String topMediaPath) {
		this.topMediaPath = topMediaPath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getMediaCounts() {
		return mediaCounts;
	}

	public void setMediaCounts(int mediaCounts) {
		// The count is stored apart from the list, and removeMediaBean does not update it, so
		// callers adjust it themselves.
		this.mediaCounts = mediaCounts;
	}

	public void removeMediaBean(MediaBean bean) {
		// mediaBeans starts null, so setMediaBeans must be called first. MediaBean does not
		// override equals, so this removes the first entry that is the same object.
		mediaBeans.remove(bean);
	}
}

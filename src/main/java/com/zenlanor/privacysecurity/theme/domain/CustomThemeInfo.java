/*
 * Holds a user-made theme and reports it as the custom kind of Theme, returning the same path
 * array for both preview lists. Themes of this kind sort by creation time.
 */
package com.zenlanor.privacysecurity.theme.domain;

import java.io.Serializable;

/**
 * A theme the user made from a picture. Its preview lists are the stored picture path.
 */
public class CustomThemeInfo implements Theme, Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String[] path;
	private String name;
	private long createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String[] getPath() {
		return path;
	}

	public void setPath(String[] path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getThemeType() {
		return Theme.CUSTOM_THEME;
	}

	public String[] getPreviewListThumb() {
		return path;
	}

	public String[] getPreviewList() {
		return path;
	}

	public int compareTo(Theme another) {
		// Ascending by createTime, e.g. 100 against 200 gives a negative result; a null other
		// theme compares as equal instead of throwing.
		return another == null ? 0 : Long.compare(getCreateTime(), another.getCreateTime());
	}
}

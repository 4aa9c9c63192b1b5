/*
 * Serializable value object for one downloadable theme: every field is set and read through plain
 * accessors, with no checks or derived values. Unlike CustomThemeInfo it does not implement Theme,
 * so it has no theme type code or ordering of its own.
 */
package com.zenlanor.privacysecurity.theme.domain;

import java.io.Serializable;

/**
 * Server metadata of a theme package, as parsed from the theme list and kept in THEMES_INFOS.
 */
public class ClassicalTheme implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * updateTime, size and downloadTimes are longs, so values beyond the int range fit.
	 */
	private long updateTime;
	private long size;
	private long downloadTimes;
	private int grade;
	private int type;
	private String packageName;
	private String name;
	private String instruction;
	private String charged;
	/**
	 * The preview getters and setters pass the arrays themselves, so a change to an element is
	 * seen by every holder of this object.
	 */
	private String[] previewList;
	private String[] previewListThumb;
	private String sourceUrl;
	/**
	 * A second source url kept beside sourceUrl; both are plain strings and stay null if never
	 * set.
	 */
	private String gooleSourceUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getCharged() {
		return charged;
	}

	public void setCharged(String charged) {
		this.charged = charged;
	}

	public String[] getPreviewList() {
		return previewList;
	}

	public void setPreviewList(String[] previewList) {
		this.previewList = previewList;
	}

	public String[] getPreviewListThumb() {
		return previewListThumb;
	}

	public void setPreviewListThumb(String[] previewListThumb) {
		this.previewListThumb = previewListThumb;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getGooleSourceUrl() {
		return gooleSourceUrl;
	}

	public void setGooleSourceUrl(String gooleSourceUrl) {
		this.gooleSourceUrl = gooleSourceUrl;
	}
}

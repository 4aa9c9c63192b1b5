/*
 * Holds one downloaded classic theme, adding a download flag and a creation time to the inherited
 * theme data. The creation time drives ordering through compareTo, and the type is always reported
 * as a classic theme.
 */
package com.zenlanor.privacysecurity.theme.domain;

import java.io.Serializable;

public class ClassicalThemeDecorator extends ClassicalTheme implements Theme,Serializable{

    /**
     * The creation time is kept here, not in the superclass, and it is the only value
     * getCreateTime and compareTo read.
     */
    private static final long serialVersionUID = 1L;
	private long    mCreateTime;
    private boolean isDownLoad = false;
    
    
    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void setDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public long getmCreateTime() {
        return mCreateTime;
    }

    public void setmCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }
    /**
     * Orders themes by creation time in ascending order, so older themes sort first; a null
     * argument counts as equal and returns 0 instead of throwing.
     */
    public int compareTo(Theme another) {
        return another == null ? 0 : Long.compare(getCreateTime(), another.getCreateTime());
    }
    


    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Returns the local field, so it stays 0 until setmCreateTime runs; the parser never sets it.
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    public String[] getPreviewList() {
        return super.getPreviewList();
    }

    public int getThemeType() {
        return Theme.CLASSICAL_THEME;
    }
    public String[] getPreviewListThumb() {
        return super.getPreviewListThumb();
    }

}

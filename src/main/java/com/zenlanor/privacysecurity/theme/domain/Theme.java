/*
 * Common view of every theme kind, so mixed lists can be sorted by Collections.sort through
 * Comparable.
 */
package com.zenlanor.privacysecurity.theme.domain;

public interface Theme extends Comparable<Theme>{
    /**
     * Values returned by getThemeType to tell the implementations apart.
     */
    public static final int CLASSICAL_THEME = 1;
    public static final int CUSTOM_THEME    = 2;
    public static final int DEFAULT_THEME   = 3;

    String getName();

    long getCreateTime();
    
    int getThemeType();
    
    String[] getPreviewListThumb();

    String[] getPreviewList();


}

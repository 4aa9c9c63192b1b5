/*
 * Shared keys for the theme list request: the server address, the query parameter names that
 * ThemeJsonAsyncTask appends to it, and the JSON field names in the reply. A reply is accepted
 * only when its code field equals PARAM_STATE_OK, and only then is its themeList array read.
 */
package com.zenlanor.privacysecurity.theme;

public interface ThemeConstant {
	// 线上 URL
	public static final String HOST_URL = "http://applock.example/app/theme.action";  

	// 请求参数
	public static final String PARAM_UID = "uid";
	public static final String PARAM_CHANNEL = "channel";
	public static final String PARAM_LANGUEGE = "language";
	public static final String PARAM_DISPLAY_SIZE = "displaySize";
	public static final String PARAM_PAGE_NUM = "pageNum";

	// 返回的Json数据字段
	public static final String PARAM_STATECODE = "code";
	/**
	 * Compared as a string after JSONObject.getString, which also turns a numeric 0 in the reply
	 * into this text.
	 */
	public static final String PARAM_STATE_OK = "0";

	/**
	 * Array of theme objects; ThemeJsonAsyncTask treats a missing or empty array as no themes and
	 * returns null.
	 */
	public static final String PARAM_DATA = "themeList";

	public static final String PARAM_ID = "id";
	public static final String PARAM_UPDATETIME = "updatetime";
	public static final String PARAM_SIZE = "size";
	public static final String PARAM_DOWNLOAD_TIME = "download_time";
	public static final String PARAM_GRADE = "grade";
	public static final String PARAM_TYPE = "type";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_PACKAGENAME = "package_name";
	public static final String PARAM_INSTRUCTION = "instruction";
	public static final String PARAM_CHARGED = "charged";
	public static final String PARAM_PREVIEW_LIST = "preview_list";
	public static final String PARAM_PREVIEW_LIST_THUMB = "preview_list_thumb";
	public static final String PARAM_SOURCE_URL = "source_url";
	public static final String PARAM_GOOGLE_SOURCE_URL = "google_source_url";
}

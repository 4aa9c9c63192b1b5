/*
 * Holds the server base addresses, bare host names and endpoint paths as string constants. Base
 * addresses carry a scheme and no trailing slash, and every endpoint path starts with a slash, so
 * a base followed by a path gives a full request address.
 */
package com.zenlanor.privacysecurity.http;

public class Host {
	// 地址
	public static final String HOST_CRASH = "http://crash.alpha.example";
	public static final String HOST_SMAIL = "http://applock.alpha.example";
	public static final String HOST_DATA = "http://server.beta.example/android";
	public static final String HOST_SECURITY_VIRUS = "http://security.beta.example/virus";
	public static final String HOST_SECURITY_SMS = "http://security.beta.example/sms";

	// 主机名
	private static final String SERVER_CRASH_PORT = "crash.alpha.example";
	/**
	 * Host names only, without scheme, port or path; they are private, so only this class can read
	 * them.
	 */
	private static final String SERVER_SMAIL_PORT = "applock.alpha.example";
	private static final String SERVER_DATA_PORT = "server.beta.example";
	private static final String SERVER_SECURITY_PORT = "security.beta.example";

	// 接口
	public static final String SEND_AUTHCODE_EMAIL = "/SendAuthCodeMail.shtml";
	/**
	 * Each path ends in its resource name and carries no query string, which the request methods
	 * add from their parameter map.
	 */
	public static final String CRASH_ANR_REPORT = "/uploadCrashAnr.act";
	public static final String APP_UPDATE = "/clientUpdate.htm";
	public static final String FEED_BACK = "/userFeedback.htm";
	public static final String VIRUS_REPORT = "/uploadVirus.htm";
	public static final String VIRUS_QUERY = "/checkUploadVirusList.htm";
	public static final String SMS_REPORT = "/uploadSms.htm";

}

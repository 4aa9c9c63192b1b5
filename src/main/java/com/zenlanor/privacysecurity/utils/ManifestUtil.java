/*
 * Answers channel questions for the build: the ID comes from Utils.getChannelID, and the China
 * check is a constant false that reads no manifest data.
 */
package com.zenlanor.privacysecurity.utils;

import android.content.Context;

/**
 * Values this build carries in its manifest.
 */
public class ManifestUtil {

	/**
	 * The int meta-data CHANNEL_ID of the application, 0 when absent (1001 = Play).
	 */
	public static int getChannelID(Context context) {
		return Utils.getChannelID(context);
	}

	/**
	 * No channel of this build is a China channel.
	 */
	public static boolean isChinaChannel(Context context) {
		return false;
	}
}

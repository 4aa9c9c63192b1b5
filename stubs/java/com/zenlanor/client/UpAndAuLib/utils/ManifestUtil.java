// Stands in for the maker's upgrade library: manifest values, read through the app's own helpers.
package com.zenlanor.client.UpAndAuLib.utils;

import android.content.Context;

import com.zenlanor.privacysecurity.push.PushUtils;
import com.zenlanor.privacysecurity.utils.Utils;

public class ManifestUtil {

	public static int getVersionCode(Context ctx) {
		return PushUtils.getVersionCode(ctx);
	}

	public static int getChannelID(Context ctx) {
		return Utils.getChannelID(ctx);
	}
}

// Stands in for the maker's upgrade library: network state, read through the app's NetworkUtil.
package com.zenlanor.client.UpAndAuLib.utils;

import android.content.Context;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context ctx) {
		return com.zenlanor.privacysecurity.utils.NetworkUtil.isNetworkAvailable(ctx);
	}
}

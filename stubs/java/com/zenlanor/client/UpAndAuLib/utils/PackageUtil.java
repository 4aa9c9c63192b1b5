// Stands in for the maker's upgrade library: Play Store and apk install helpers.
package com.zenlanor.client.UpAndAuLib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenlanor.privacysecurity.utils.Utils;

import java.io.File;

public class PackageUtil {

	public static boolean isGPAvailable(Context ctx) {
		return Utils.isGPAvailable(ctx);
	}

	/**
	 * Opens this app's own store page.
	 */
	public static void gotoGP(Activity act) {
		Utils.goEvaluation(act);
	}

	public static void installLocalApk(Context ctx, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

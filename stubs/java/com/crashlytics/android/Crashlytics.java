// Stand-in for the Crashlytics 1.x SDK: start does nothing (crashes are logged by crash.MyCrashHandler).
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	public static void start(Context context) {
	}
}

// Stand-in for the Flurry Analytics SDK's FlurryAgent: sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void logEvent(String eventId) {
	}

	public static void onEndSession(Context context) {
	}
}

// Stand-in for the Flurry Analytics SDK's FlurryAgent: keeps logged events in memory, sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {
	/** Every event id passed to logEvent, oldest first. */
	public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void logEvent(String eventId) {
		EVENTS.add(eventId);
	}

	public static void onEndSession(Context context) {
	}
}

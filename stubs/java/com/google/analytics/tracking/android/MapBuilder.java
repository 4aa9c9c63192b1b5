// Stand-in for the Google Analytics v3 SDK's MapBuilder: the hits it builds go to a Tracker that sends nothing, so they are empty.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	public static MapBuilder createAppView() {
		return new MapBuilder();
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		// The map is always empty, unlike the SDK, whose hits carry the given fields.
		return new HashMap<String, String>();
	}
}

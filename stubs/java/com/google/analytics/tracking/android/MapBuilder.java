// Stand-in for the Google Analytics v3 SDK's MapBuilder: builds hit maps with the protocol's parameter names.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> mMap = new HashMap<String, String>();

	/** A null value leaves the parameter out. */
	private MapBuilder put(String key, Object value) {
		if (value != null) {
			mMap.put(key, value.toString());
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action)
				.put("&el", label).put("&ev", value);
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		return new MapBuilder().put("&t", "timing").put("&utc", category)
				.put("&utt", intervalInMilliseconds).put("&utv", name).put("&utl", label);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}

// Stand-in for the Google Analytics v3 SDK's Tracker: keeps the set fields and every sent hit in memory, sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> mFields = new HashMap<String, String>();
	/** Every hit sent, oldest first: the set fields overlaid with the hit's own parameters. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public synchronized void set(String key, String value) {
		mFields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
	}
}

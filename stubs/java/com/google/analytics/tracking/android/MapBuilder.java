// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.MapBuilder
// (EasyTracker drops every hit, so the event's fields are not kept).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}

// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.EasyTracker:
// drops the fields set and every hit sent.
package com.google.analytics.tracking.android;

import java.util.Map;

import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}

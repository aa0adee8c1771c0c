// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.GoogleAnalytics (no-op).
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private Logger logger = new Logger() {
		@Override
		public void setLogLevel(LogLevel level) {
		}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}
}

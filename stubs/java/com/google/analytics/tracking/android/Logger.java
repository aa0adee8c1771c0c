// Stand-in for the Google Analytics v3 interface com.google.analytics.tracking.android.Logger.
package com.google.analytics.tracking.android;

public interface Logger {
	enum LogLevel {
		INFO
	}

	void setLogLevel(LogLevel level);
}

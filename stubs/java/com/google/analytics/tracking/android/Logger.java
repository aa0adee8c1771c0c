// Stand-in for the Google Analytics v3 interface com.google.analytics.tracking.android.Logger.
package com.google.analytics.tracking.android;

public interface Logger {
	enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	void setLogLevel(LogLevel level);
}

// Stand-in for the itron card-reader SDK class com.itron.android.lib.Logger (only the members the app calls).
package com.itron.android.lib;

import android.util.Log;

public class Logger {

	private String tag;

	private boolean debug;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		Log.d(tag, "debug=" + debug);
	}
}

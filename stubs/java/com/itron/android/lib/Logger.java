// Stand-in for the itron card-reader SDK class com.itron.android.lib.Logger (only the members the app calls).
package com.itron.android.lib;

public class Logger {

	public static Logger getInstance(Class<?> cls) {
		return new Logger();
	}

	public void setDebug(boolean debug) {
	}
}

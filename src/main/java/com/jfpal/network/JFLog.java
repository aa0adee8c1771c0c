/*
 * Logs an error under one fixed tag after String.format, so a format string that does not match
 * its arguments throws here.
 */
package com.jfpal.network;

import android.util.Log;

/**
 * 网络日志
 */
public class JFLog {

    private static final String TAG = "JFLog";

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}

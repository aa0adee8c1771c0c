package com.jfpal.network;

import android.util.Log;

/**
 * 网络日志
 */
public class JFLog {

    private static final String TAG = "JFLog";

    /**
     * Logs String.format(format, args); a format that does not fit its arguments is logged as is.
     */
    public static void e(String format, Object... args) {
        String msg;
        try {
            msg = String.format(format, args);
        } catch (Exception e) {
            msg = format;
        }
        Log.e(TAG, msg);
    }
}

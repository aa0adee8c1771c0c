package com.vallanor.impay.volleynetwork;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. JfpalApplication calls init; the queue is made on first use.
 */
public class VolleyUtil {

    private static Context mContext;
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
}

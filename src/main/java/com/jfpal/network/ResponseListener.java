package com.jfpal.network;

import com.android.volley.Response;

/**
 * One object for both Volley callbacks: the reply (onResponse) and the failure (onErrorResponse).
 */
public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
}

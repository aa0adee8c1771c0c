/*
 * Sends a ready body string as UTF-8 form data through Volley and decodes the raw reply bytes into
 * text. Volley then delivers the parsed string to deliverResponse, which passes it to the same
 * listener that the superclass uses for errors.
 */
package com.jfpal.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose body is a ready form string (e.g. "requestXml=<JFPay…>") and whose reply is
 * delivered as a String to a ResponseListener.
 */
public class JFStringRequest extends Request<String> {

    private final ResponseListener<String> mListener;
    private final String mBody;

    public JFStringRequest(int method, String url, String body, ResponseListener<String> listener) {
        // The listener doubles as the error listener, since ResponseListener implements both
        // Volley interfaces.
        super(method, url, listener);
        this.mListener = listener;
        this.mBody = body;
    }

    /**
     * 无body体的Get请求
     */
    public JFStringRequest(String url, ResponseListener<String> listener) {
        this(Method.GET, url, null, listener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null body, as the GET constructor passes, sends no content.
        if (mBody == null) {
            return null;
        }
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return mBody.getBytes();
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Falls back to UTF-8 when the Content-Type header names no charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache headers are parsed so Volley can reuse the reply under its normal cache rules.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}

/*
 * Static helpers that build string requests and add them to the shared Volley queue from
 * VolleyUtil. The gateway posts turn either one application name or a list of single-entry maps
 * into a form body through a new RequestString, send it to Constants.GATEWAY_URL, and call setIReq
 * on the ResListener so its response handling can reach the calling screen. The scheme post sends
 * the same kind of body to a URL the caller gives, without that registration. The URL-only posts
 * and gets send nothing built here.
 */
package com.vallanor.impay.volleynetwork;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.utils.LogUtil;
import com.jfpal.network.JFLog;
import com.jfpal.network.JFStringRequest;
import com.jfpal.network.ResponseListener;

import java.util.List;
import java.util.Map;

public class JFRequest {

    /**
     * Holds only the request built by the most recent gateway or scheme post; each such call
     * overwrites it, so it is not a handle for any one call.
     */
    private static JFStringRequest request;

    public static void post(Context context, List<Map<String,Object>> list,ResListener listener) {
        RequestString re = new RequestString();
        String appQuery = re.getRequestString(context, list);
        // The "demo" suffix goes only into the log line; the body sent is appQuery unchanged.
        JFLog.e("listMap请求测试封装如下:%s", appQuery + "demo");
        request = new JFStringRequest(com.android.volley.Request.Method.POST,
                Constants.GATEWAY_URL, appQuery, listener);
        // Must run before the response can arrive, because ResListener uses the stored context for
        // the onDuang callback and for the re-login dialog.
        listener.setIReq(context);
        VolleyUtil.getRequestQueue().add(request);
    }

    public static void post(Context context,String application, ResListener listener) {
        RequestString re = new RequestString();
        String appQuery = re.getRequestString(context, application);
        JFLog.e("application请求测试封装如下:%s", appQuery + "demo");
        request = new JFStringRequest(com.android.volley.Request.Method.POST,
                Constants.GATEWAY_URL, appQuery, listener);
        listener.setIReq(context);
        VolleyUtil.getRequestQueue().add(request);
    }

    public static void post(String url,ResListener listener)
    {
        // Only the URL is sent, with no body built here, and the response goes straight to the
        // listener without the XML envelope used by the gateway posts.
        final StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                listener, null);
        VolleyUtil.getRequestQueue().add(request);
    }

    /**
     * 无body体的Get请求
     * @param url 路径
     * @param listener Listener
     */
    public static void get(String url, ResponseListener<String> listener) {
        JFStringRequest stringRequest = new JFStringRequest(url, listener);
        VolleyUtil.getRequestQueue().add(stringRequest);
    }

    public static void get(String url, ResListener listener) {
        JFStringRequest stringRequest = new JFStringRequest(url, listener);
        VolleyUtil.getRequestQueue().add(stringRequest);
    }

    /**
     * Unlike the gateway overloads, the target is the caller's URL and no context is registered on
     * the listener.
     */
    public static void post(Context context, String schemeUrl,List<Map<String,Object>> list,SchemeResListener listener) {
        RequestString re = new RequestString();
        String appQuery = re.getRequestString(context, list);
        LogUtil.printInfo("listMap请求测试封装如下:%s", appQuery);
        request = new JFStringRequest(com.android.volley.Request.Method.POST,
                schemeUrl, appQuery, listener);
        VolleyUtil.getRequestQueue().add(request);
    }

    public static void post(String url,SchemeResListener listener)
    {
        final StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url,
                listener, null);
        VolleyUtil.getRequestQueue().add(request);
    }


    /**
     * Get 请求（只创建请求，不加入请求队列）
     * @param url 路径
     * @param requestData 请求数据
     * @param listener Listener
     */
    public static void get(String url, String requestData, ResponseListener<String> listener) {
        JFStringRequest stringRequest = new JFStringRequest(com.android.volley.Request.Method.GET,
        url,requestData, listener);
    }

    /**
     * 无body体的Get请求
     * @param url 路径
     * @param listener Listener
     */
    public static void get(String url, SchemeResListener listener) {
        // Same as the ResListener get: only the URL goes out, and the request is queued right
        // away.
        JFStringRequest stringRequest = new JFStringRequest(url, listener);
        VolleyUtil.getRequestQueue().add(stringRequest);
    }

}

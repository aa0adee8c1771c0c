/*
 * Builds a gateway request list with the request name first and the PayInfo parameters after it.
 * RequestString turns the list into a body, which is posted over HttpURLConnection, and Parser
 * reads the reply text. The one shared instance keeps the message of the last failure and resets
 * it at the start of every call, so read getExceptionMsg right after the failing call.
 */
package com.vallanor.impay.https;

import android.content.Context;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.volleynetwork.Parser;
import com.vallanor.impay.volleynetwork.RequestString;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking round trip to the gateway (call it off the UI thread): the same "requestXml=<JFPay…>"
 * body RequestString builds for Volley, posted to Constants.GATEWAY_URL, reply read by Parser.
 */
public class HttpsUtils {

	private static HttpsUtils instance;

	private String exceptionMsg = "";

	public static synchronized HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		return instance;
	}

	/**
	 * @param context an Activity (RequestString reads its settings and listReq)
	 * @param flag kept for the callers; every request is sent the same way
	 * @param application the request name, e.g. "GetUserMugshot"
	 * @param payInfo its getParam() entries become the request's elements
	 */
	public IpayXMLData HttpsPost(Context context, boolean flag, String application, PayInfo payInfo)
			throws Exception {
		exceptionMsg = "";
		try {
			// For example, application "GetUserMugshot" with one param map {k=v} gives the list
			// [{application=GetUserMugshot}, {k=v}].
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> app = new HashMap<String, Object>();
			app.put("application", application);
			list.add(app);
			if (payInfo.getParam() != null) {
				list.addAll(payInfo.getParam());
			}
			String body = new RequestString().getRequestString(context, list);
			// An empty body means RequestString produced no request, so the call fails here
			// instead of posting an empty form.
			if (body.equals("")) {
				throw new IOException("请求数据生成失败:" + application);
			}
			return Parser.getIpayXMLData(post(Constants.GATEWAY_URL, body));
		} catch (Exception e) {
			// Some exceptions carry a null message, so toString keeps at least the type name; the
			// original exception is rethrown unchanged.
			exceptionMsg = e.getMessage() == null ? e.toString() : e.getMessage();
			throw e;
		}
	}

	/**
	 * Message of the last failed HttpsPost ("" after a success).
	 */
	public String getExceptionMsg() {
		return exceptionMsg;
	}

	/**
	 * Sends the body as a UTF-8 form post and returns the whole reply decoded as UTF-8. Any status
	 * other than 200 becomes an IOException naming the code, e.g. "HTTP 500".
	 */
	private String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Waits up to 30 s to connect and 60 s per read; a stalled server ends in
			// SocketTimeoutException.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Collects every chunk before decoding, so a multibyte character split across two
			// reads is still decoded correctly.
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Turns a PipeParam into an Apache HttpClient request and passes the outcome to the param's
 * response handler. sendRequest picks a builder by the param's method: GET query string, POST form
 * or raw string, PUT form, or a bare DELETE. Every builder ends in execute. execute makes a fresh
 * pooled client for each call, applies the default and custom headers, and runs the request. It
 * calls the handler once whether a response came back or an IOException was thrown, then shuts the
 * client's connection manager down.
 */
package com.dramevex.pipe.http;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.utils.HttpException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ConnectHelper {

	/**
	 * Made lazily on the first getInstance call; the constructor is private, so only getInstance
	 * creates one.
	 */
	private static ConnectHelper instance;

	public enum REQUESTMETHOD {
		GET, POST, DELETE, PUT;
	}

	public enum RETURNDATA {
		CUSTOM, INPUTSTREAM;
	}

	private ConnectHelper() {
	}

	public static ConnectHelper getInstance() {
		if (instance == null) {
			instance = new ConnectHelper();
		}
		return instance;
	}

	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10000;
	public static REQUESTMETHOD requestType;

	/**
	 * The pooled connection manager serves plain http on port 80 and https on port 443, with
	 * HTTP/1.1, a UTF-8 content charset and 10000 ms for the pool wait, socket read and connect.
	 * If any of this setup throws, a DefaultHttpClient with library defaults is returned instead,
	 * so the result is never null.
	 */
	public static DefaultHttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// 设置连接管理器的超时时间
			ConnManagerParams.setTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			// 读取超时
			HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(params,
					DEFAULT_SOCKET_TIMEOUT);
			// 设置 socket
			HttpConnectionParams.setTcpNoDelay(params, true);
			HttpConnectionParams.setSocketBufferSize(params,
					DEFAULT_SOCKET_BUFFER_SIZE);

			// 设置 http https支持
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Sets 5000 ms read and connect timeouts on the client's own params through a param bean,
	 * rather than using the pooled 10000 ms setup of getNewHttpClient.
	 */
	private DefaultHttpClient getHttpClient() throws HttpException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParamBean paramBean = new HttpConnectionParamBean(
				httpParams);
		int timeoutSocket = 5000;
		paramBean.setSoTimeout(timeoutSocket);
		int timeoutConnection = 5000;
		paramBean.setConnectionTimeout(timeoutConnection);
		return client;
	}

	private void doGet(PipeParam mHttpParam) throws HttpException,
			ClientProtocolException, IOException {
		StringBuffer sb = new StringBuffer(mHttpParam.getUrl());
		if (mHttpParam.getList() != null && mHttpParam.getList().size() > 0) {
			int i = 0;
			sb.append("?");
			for (BasicNameValuePair basicNameValuePair : mHttpParam.getList()) {
				sb.append(URLEncoder.encode(basicNameValuePair.getName(), HTTP.UTF_8));
				sb.append("=");
				sb.append(URLEncoder.encode(basicNameValuePair.getValue(), HTTP.UTF_8));
				// "&" goes after every pair but the last.
				if (i != mHttpParam.getList().size() - 1) {
					sb.append("&");
				}
				i++;
			}
		}

		HttpGet httpGet = new HttpGet(sb.toString());
		execute(httpGet, mHttpParam);
	}

	/**
	 * Sends the pairs as a UTF-8 form-encoded body; with a null or empty list the POST carries no
	 * entity.
	 */
	private void doPost(PipeParam mHttpParam) throws HttpException,
			ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(mHttpParam.getUrl());
		if (mHttpParam.getList() != null && mHttpParam.getList().size() > 0) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					mHttpParam.getList(), HTTP.UTF_8);
			httpPost.setEntity(entity);
		}
		execute(httpPost, mHttpParam);
	}

	private void doDelete(PipeParam mHttpParam) throws HttpException,
			ClientProtocolException, IOException {
		HttpDelete httpDelete = new HttpDelete(mHttpParam.getUrl());
		execute(httpDelete, mHttpParam);
	}

	/**
	 * Sends getParams as UTF-8 body text exactly as given; JsonRequest uses this path for its
	 * string body.
	 */
	private void doPostStr(PipeParam mHttpParam) throws HttpException,
			ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(mHttpParam.getUrl());
		StringEntity stringEntity = new StringEntity(mHttpParam.getParams(),
				HTTP.UTF_8);
		httpPost.setEntity(stringEntity);
		execute(httpPost, mHttpParam);
	}

	/**
	 * Same body rules as doPost, sent with PUT.
	 */
	private void doPut(PipeParam mHttpParam) throws ClientProtocolException,
			IOException, HttpException {
		HttpPut httpPut = new HttpPut(mHttpParam.getUrl());
		if (mHttpParam.getList() != null && mHttpParam.getList().size() > 0) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					mHttpParam.getList(), HTTP.UTF_8);
			httpPut.setEntity(entity);
		}
		execute(httpPut, mHttpParam);
	}

	private void execute(HttpUriRequest request, PipeParam mHttpParam) {
		DefaultHttpClient httpClient = null;
		try {
			httpClient = getNewHttpClient();
			// Form encoding is set first so that any Content-Type in the param's header map, such
			// as JsonRequest's JSON type, replaces it in the loop below.
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded" + ";charset=UTF-8");
			if (mHttpParam.getmHeader() != null) {
				for (Map.Entry<String, String> entry : mHttpParam.getmHeader()
						.entrySet()) {
					request.setHeader(entry.getKey(), entry.getValue());
				}
			}
			if (request.getHeaders("Content-Type") == null) {
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded" + ";charset=UTF-8");
			}
			// The response is stored on the param before the handler runs, because the handler
			// reads it from there. A null response or a protocol or IO failure still reaches the
			// handler with no response stored, and the handler then reports an error.
			HttpResponse response = httpClient.execute(request);
			if (response != null) {
				mHttpParam.setResponse(response);
				mHttpParam.getResHandler().sendResponseMessage(mHttpParam);
			} else {
				mHttpParam.getResHandler().sendResponseMessage(mHttpParam);
			}
		} catch (ClientProtocolException e) {
			mHttpParam.getResHandler().sendResponseMessage(mHttpParam);
		} catch (IOException e) {
			mHttpParam.getResHandler().sendResponseMessage(mHttpParam);
		} finally {
			// The handler has read the body by now, so the client's pool is closed with it.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param mHttpParam
	 * @throws ClientProtocolException
	 * @throws HttpException
	 * @throws IOException
	 */
	public void sendRequest(PipeParam mHttpParam)
			throws ClientProtocolException, HttpException, IOException {
		// For POST, a non-null string from getParams wins over the name-value list, so a param
		// carrying both sends only the string.
		switch (mHttpParam.getMothod()) {
		case GET:
			doGet(mHttpParam);
			break;
		case POST:
			if (mHttpParam.getParams() != null) {
				doPostStr(mHttpParam);
			} else {
				doPost(mHttpParam);
			}
			break;
		case DELETE:
			doDelete(mHttpParam);
			break;
		case PUT:
			doPut(mHttpParam);
			break;
		default:
			break;
		}
	}
}

/*
 * Carries one request through the pipe. The request classes fill it, plugins read and change it in
 * prepare and preform, ConnectHelper builds the HTTP call from it and stores the response, and the
 * response handler turns that response into the callback.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 初始化管道后基于管道之上的的参数
 * 
 **/
public class PipeParam {
	private String url;
	/**
	 * Chooses the builder in ConnectHelper.sendRequest; a null value makes that switch throw
	 * NullPointerException.
	 */
	private ConnectHelper.REQUESTMETHOD mothod;
	/**
	 * Name-value pairs, sent as the query string for GET and as a form body for POST and PUT.
	 */
	private List<BasicNameValuePair> list;
	private PipeResponse callBack;
	private PipeResponseHandler resHandler;
	/**
	 * Set by ConnectHelper.execute only when the server answered; stays null after a connection or
	 * protocol failure.
	 */
	private HttpResponse response;
	/**
	 * Raw body text for POST; when non-null it is sent instead of list.
	 */
	private String params;
	private List<PipePlugin> plugins;
	private Context context;
	/**
	 * The URL as given to the request method, before baseUrl is added; XmlRequest appends the XML
	 * it sends.
	 */
	private String cacheKey;
	/**
	 * Body text of the last response, written by sendResponseMessage and replayed by sendCacheStr.
	 */
	private String responseStr;
	/**
	 * Applied after the default Content-Type, so an entry here overrides it.
	 */
	private ConcurrentHashMap<String, String> mHeader;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<BasicNameValuePair> getList() {
		return list;
	}

	public void setList(List<BasicNameValuePair> list) {
		this.list = list;
	}

	public ConnectHelper.REQUESTMETHOD getMothod() {
		return mothod;
	}

	public void setMothod(ConnectHelper.REQUESTMETHOD mothod) {
		this.mothod = mothod;
	}

	public PipeResponse getCallBack() {
		return callBack;
	}

	public void setCallBack(PipeResponse callBack) {
		this.callBack = callBack;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public PipeResponseHandler getResHandler() {
		return resHandler;
	}

	public void setResHandler(PipeResponseHandler resHandler) {
		this.resHandler = resHandler;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public List<PipePlugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<PipePlugin> plugins) {
		this.plugins = plugins;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public ConcurrentHashMap<String, String> getmHeader() {
		return mHeader;
	}

	public void setmHeader(ConcurrentHashMap<String, String> mHeader) {
		this.mHeader = mHeader;
	}
}

/*
 * Resolves the URL, fills a PipeParam, runs every plugin's prepare in the order the plugins were
 * added, then passes the param to the shared AsyncHttpClient. Each param gets this same plugin
 * list object, so a plugin added later is also seen by params still in flight.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.AsyncHttpClient;
import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpRequest {
	private AsyncHttpClient pool;
	public String baseUrl = "";
	private Context context;
	private List<PipePlugin> plugins;

	public AsyncHttpRequest(Context context, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
		pool = AsyncHttpClient.getInstance();
		plugins = new ArrayList<>();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * A plugin already present by equals is ignored. The result is this object cast to
	 * PipeRequest, so the call works only on subclasses implementing that interface, as
	 * GeneralRequest, JsonRequest and XmlRequest do.
	 */
	@SuppressWarnings("rawtypes")
	public PipeRequest addPlugin(PipePlugin plugin) {
		if(!plugins.contains(plugin)){
			plugins.add(plugin);
		}
		return (PipeRequest) this;
	}
	
	protected void doGet(String url, List<BasicNameValuePair> value,
			PipeResponse callback) {
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
		mHttpParam.setCallBack(callback);
		mHttpParam.setCacheKey(url);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	protected void doPost(String url, List<BasicNameValuePair> value,
			PipeResponse callback) {
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(callback);
		mHttpParam.setCacheKey(url);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}
	
	/**
	 * If any prepare throws, the request is dropped and no callback is ever called.
	 */
	protected void excute(PipeParam mHttpParam){
		mHttpParam.setPlugins(plugins);
		try {
			for (PipePlugin plugin : plugins) {
				plugin.prepare(mHttpParam);
			}
		} catch (Exception e) {
			return;
		}
		pool.sendRequestPipe(mHttpParam);
	}
}

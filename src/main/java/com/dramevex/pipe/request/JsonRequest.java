/*
 * Sends the string from getParam as a raw POST body. Setting it as PipeParam.params makes
 * ConnectHelper take its string-body path instead of form encoding.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;

import java.util.concurrent.ConcurrentHashMap;

public class JsonRequest extends AsyncHttpRequest implements PipeRequest<JsonRequestParams>{
	
	public JsonRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}


	@Override
	public void post(JsonRequestParams param, PipeResponse resp) {
		String url = param.getSubUrl();
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		ConcurrentHashMap<String, String> header = new ConcurrentHashMap<String, String>();
		// The header map is applied after ConnectHelper's default form Content-Type, so this
		// application/json value replaces it on the wire.
		header.put("Content-Type", "application/json;charset=UTF-8");
		mHttpParam.setParams(param.getParam());
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(url);
		mHttpParam.setmHeader(header);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	@Override
	public void get(JsonRequestParams param, PipeResponse resp) {
		
	}
}

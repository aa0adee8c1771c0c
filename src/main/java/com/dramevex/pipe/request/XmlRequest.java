/*
 * Turns an api name and object into XML through CreateRequest and sends it as one value named
 * requestXml: in the query string for GET, or in the form body for POST. The four methods differ
 * only in the verb and in whether url, api and object come as arguments or from a
 * JfXmlRequestParams. Each builds its own PipeParam and runs it through the base class's excute.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.xml.CreateRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class XmlRequest extends AsyncHttpRequest implements PipeRequest<JfXmlRequestParams> {

	public XmlRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	/**
	 * For GET the XML sits in the query string, where ConnectHelper URL-encodes it: "<" arrives as
	 * %3C and a space as +.
	 */
	public void get(String url, String api, Object obj, PipeResponse callback) {
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext())
				.createSendData(api, obj);
		value.add(new BasicNameValuePair("requestXml", sendData));
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
		mHttpParam.setCallBack(callback);
		// The key holds the XML too, as every api shares one URL.
		mHttpParam.setCacheKey(url + sendData);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	/**
	 * The XML goes into a UTF-8 form body, so the request text stays out of the URL.
	 */
	public void post(String url, String api, Object obj, PipeResponse callback) {
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext())
				.createSendData(api, obj);
		value.add(new BasicNameValuePair("requestXml", sendData));
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(callback);
		mHttpParam.setCacheKey(url + sendData);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	/**
	 * Same as the argument form of get, with url, api and object taken from the param; a null url
	 * makes the contains check throw NullPointerException.
	 */
	@Override
	public void get(JfXmlRequestParams param, PipeResponse resp) {
		String url = param.getUrl();
		String api = param.getApi();
		Object obj = param.getParams();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext())
				.createSendData(api, obj);
		value.add(new BasicNameValuePair("requestXml", sendData));
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(url + sendData);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	/**
	 * Same as the argument form of post, with url, api and object taken from the param.
	 */
	@Override
	public void post(JfXmlRequestParams param, PipeResponse resp) {
		String url = param.getUrl();
		String api = param.getApi();
		Object obj = param.getParams();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String sendData = CreateRequest.getInstance(getContext())
				.createSendData(api, obj);
		value.add(new BasicNameValuePair("requestXml", sendData));
		PipeParam mHttpParam = new PipeParam();
		if (!(url.contains("http://") || url.contains("https://"))) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(url + sendData);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}
}

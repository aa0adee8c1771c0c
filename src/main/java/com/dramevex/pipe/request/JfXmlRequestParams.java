/*
 * Holds a url, an api name and a payload object, all set once in the constructor and only read
 * afterwards.
 */
package com.dramevex.pipe.request;

public class JfXmlRequestParams {
	private String url;
	private String api;
	private Object params;

	public JfXmlRequestParams(String url, String api, Object params) {
		this.url = url;
		this.api = api;
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public String getApi() {
		return api;
	}

	public Object getParams() {
		return params;
	}
}

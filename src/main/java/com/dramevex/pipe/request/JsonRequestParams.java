/*
 * Holds a subUrl and one string parameter, set once in the constructor and never changed
 * afterwards.
 */
package com.dramevex.pipe.request;

public class JsonRequestParams {
	private String subUrl;
	private String param;

	public JsonRequestParams(String subUrl, String param) {
		this.subUrl = subUrl;
		this.param = param;
	}

	public String getSubUrl() {
		return subUrl;
	}

	public String getParam() {
		return param;
	}
}

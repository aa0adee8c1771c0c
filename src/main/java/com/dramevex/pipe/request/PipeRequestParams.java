/*
 * Holds a subUrl and name/value pairs; the list is stored as given, so later changes by the caller
 * show through the getter.
 */
package com.dramevex.pipe.request;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PipeRequestParams {
	private String subUrl;
	private List<BasicNameValuePair> paramsList;

	public PipeRequestParams(String subUrl, List<BasicNameValuePair> paramsList) {
		this.subUrl = subUrl;
		this.paramsList = paramsList;
	}

	public String getSubUrl() {
		return subUrl;
	}

	public List<BasicNameValuePair> getParamsList() {
		return paramsList;
	}
}

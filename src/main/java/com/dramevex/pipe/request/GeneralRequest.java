/*
 * Maps a PipeRequestParams onto the base class's form-style GET and POST, passing its sub URL and
 * name-value list straight through.
 */
package com.dramevex.pipe.request;

import android.content.Context;

public class GeneralRequest extends AsyncHttpRequest implements
		PipeRequest<PipeRequestParams> {

	public GeneralRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public void post(PipeRequestParams param, PipeResponse resp) {
		doPost(param.getSubUrl(), param.getParamsList(), resp);
	}

	@Override
	public void get(PipeRequestParams param, PipeResponse resp) {
		doGet(param.getSubUrl(), param.getParamsList(), resp);
	}
}

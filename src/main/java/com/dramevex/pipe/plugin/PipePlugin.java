/*
 * A contract only: prepare may throw checked exceptions while preform may not, so an
 * implementation must handle its own failures after the reply.
 */
package com.dramevex.pipe.plugin;

import com.dramevex.pipe.request.PipeParam;

/**
 * Runs around each request: prepare before it is sent (a throw drops the request), preform on the
 * handler's thread before the callback.
 */
public interface PipePlugin {
	void prepare(PipeParam mHttpParam) throws Exception;

	void preform(PipeParam mHttpParam);
}

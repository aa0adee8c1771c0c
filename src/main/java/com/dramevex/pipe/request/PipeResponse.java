/*
 * A callback pair for outcomes; the status code lets one implementation tell server errors from
 * local ones.
 */
package com.dramevex.pipe.request;

/**
 * success gets status 200 and the body; error gets any other status, or 0 and a message for a
 * local failure.
 */
public interface PipeResponse {
	void success(int statusCode, Object body);

	void error(int statusCode, Object body);
}

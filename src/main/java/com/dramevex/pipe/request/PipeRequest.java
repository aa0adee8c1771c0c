/*
 * A request contract whose result comes back only through the PipeResponse callback, since both
 * methods return void.
 */
package com.dramevex.pipe.request;

public interface PipeRequest<T> {
	void post(T param, PipeResponse resp);

	void get(T param, PipeResponse resp);
}

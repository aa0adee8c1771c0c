/*
 * A checked exception that carries only a message text.
 */
package com.dramevex.pipe.utils;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}

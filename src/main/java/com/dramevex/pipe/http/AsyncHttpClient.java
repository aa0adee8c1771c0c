/*
 * A lazily created singleton owns one thread pool, and sendRequestPipe queues a task per request
 * that calls ConnectHelper. If that call throws, the task still hands the request to its response
 * handler, so the caller always gets an answer.
 */
package com.dramevex.pipe.http;

import com.dramevex.pipe.request.PipeParam;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool that runs each PipeParam through ConnectHelper off the caller's thread.
 */
public class AsyncHttpClient {
	private static AsyncHttpClient instance;
	/**
	 * Cached pool: idle threads are reused and new ones are made on demand, so concurrent requests
	 * never queue behind each other.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	private AsyncHttpClient() {
	}

	public static synchronized AsyncHttpClient getInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient();
		}
		return instance;
	}

	public void sendRequestPipe(final PipeParam mHttpParam) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ConnectHelper.getInstance().sendRequest(mHttpParam);
				} catch (Exception e) {
					// Failures that ConnectHelper does not hand on itself still reach the handler.
					mHttpParam.getResHandler().sendResponseMessage(mHttpParam);
				}
			}
		});
	}
}

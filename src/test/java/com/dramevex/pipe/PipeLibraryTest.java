/*
 * Exercises GeneralRequest, JsonRequest and XmlRequest against an HttpServer on a free loopback
 * port. The server records each request's method, raw query, body and Content-Type, then answers
 * by path: /missing gives 404, /empty gives 204 with no body, and anything else gives 200 with
 * "reply " plus the method. Each test sends a request with a Result callback, lets await pump the
 * Robolectric main looper until a callback lands, and then checks both the recorded request and
 * the callback. Plugins are checked for call order, and a plugin whose prepare throws is checked
 * to stop the request.
 */
package com.dramevex.pipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dramevex.pipe.plugin.PipePlugin;
import com.dramevex.pipe.request.GeneralRequest;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.JsonRequest;
import com.dramevex.pipe.request.JsonRequestParams;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeRequestParams;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.XmlRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's request classes against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PipeLibraryTest {
	private HttpServer server;
	private String base;
	/**
	 * These are written by the server's handler thread and read by the test thread, hence
	 * volatile. Each request overwrites all four, so assertions only ever see the latest request.
	 */
	private volatile String method, query, body, contentType;
	private final Context context = RuntimeEnvironment.getApplication();

	/** Records one response; the code and body stay null until a callback runs. */
	static class Result implements PipeResponse {
		/**
		 * Integer rather than int, so that null can mean no callback has run yet; await polls for
		 * it to become non-null.
		 */
		Integer code;
		Object body;
		boolean success;

		public void success(int statusCode, Object b) {
			success = true;
			code = statusCode;
			body = b;
		}

		/**
		 * Leaves success false, so a test can tell an error callback from a success callback with
		 * the same status.
		 */
		public void error(int statusCode, Object b) {
			code = statusCode;
			body = b;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		// A backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Drains the whole request body before answering. read returns -1 at the end, and the
			// loop also stops on 0.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			body = bytes.toString("UTF-8");
			String path = exchange.getRequestURI().getPath();
			int status = path.startsWith("/missing") ? 404 : path.startsWith("/empty") ? 204 : 200;
			byte[] reply = status == 204 ? new byte[0] : ("reply " + method).getBytes("UTF-8");
			// A length of -1 tells HttpServer that no body follows, which the 204 case needs.
			// Other statuses send the exact reply length.
			exchange.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Result await(Result result) throws InterruptedException {
		// Polls up to 1000 times at 10 ms intervals, about 10 s in all. It idles the main looper
		// each round, so callbacks posted there get run.
		for (int i = 0; i < 1000 && result.code == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no callback", result.code != null);
		return result;
	}

	private List<BasicNameValuePair> pairs() {
		return new ArrayList<>(Arrays.asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "2")));
	}

	@Test
	public void generalGetSendsQueryStringAndPostSendsFormBody() throws Exception {
		List<BasicNameValuePair> named = pairs();
		named.add(new BasicNameValuePair("name", "Ann Lee"));
		Result got = await(run(r -> new GeneralRequest(context, base).get(new PipeRequestParams("/items", named), r)));
		assertTrue(got.success);
		assertEquals("reply GET", got.body);
		assertEquals("GET", method);
		// The raw query is URL-encoded on the wire, so it is decoded before the comparison;
		// decoding is what restores the space in the third value.
		assertEquals("a=1&b=2&name=Ann Lee", URLDecoder.decode(query, "UTF-8"));

		Result posted = await(run(r -> new GeneralRequest(context, base).post(new PipeRequestParams("/items", pairs()), r)));
		assertEquals(200, (int) posted.code);
		assertEquals("POST", method);
		// The POST carries the pairs only in its body, and the query is null rather than empty.
		assertEquals(null, query);
		assertEquals("a=1&b=2", body);
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
	}

	@Test
	public void jsonPostSendsRawBodyWithJsonType() throws Exception {
		Result r = await(run(res -> new JsonRequest(context, base).post(new JsonRequestParams("/json", "{\"k\":\"值\"}"), res)));
		assertEquals(200, (int) r.code);
		assertEquals("{\"k\":\"值\"}", body);
		assertEquals("application/json;charset=UTF-8", contentType);
	}

	@Test
	public void xmlPostSendsRequestXmlField() throws Exception {
		java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
		fields.put("phone", "13800000000");
		await(run(r -> new XmlRequest(context, base).post(new JfXmlRequestParams("/unifiedAction.do", "UserLogin", fields), r)));
		assertTrue(body.startsWith("requestXml="));
		String xml = URLDecoder.decode(body.substring("requestXml=".length()), "UTF-8");
		assertTrue(xml, xml.contains("<JFPay application=\"UserLogin\"><phone>13800000000</phone></JFPay>"));
	}

	@Test
	public void xmlGetSendsGetAndEachApiHasItsOwnCacheKey() throws Exception {
		final List<String> keys = new ArrayList<>();
		XmlRequest xml = new XmlRequest(context, base);
		xml.addPlugin(new PipePlugin() {
			public void prepare(PipeParam p) {
				keys.add(p.getCacheKey());
			}

			public void preform(PipeParam p) {
			}
		});
		await(run(r -> xml.get(new JfXmlRequestParams("/unifiedAction.do", "UserLogin", null), r)));
		assertEquals("GET", method);
		assertTrue(query, URLDecoder.decode(query, "UTF-8").contains("<JFPay application=\"UserLogin\">"));
		await(run(r -> xml.post(new JfXmlRequestParams("/unifiedAction.do", "GetPublicNotice", null), r)));
		// The first key comes from the GET and the second from the POST. They must differ even
		// though path and request class are the same, since only the API name changes.
		assertTrue(keys.toString(), !keys.get(0).equals(keys.get(1)));
	}

	@Test
	public void repeatedPairKeepsItsSeparatorAndNoContentReachesError() throws Exception {
		List<BasicNameValuePair> twice = pairs();
		// Inserting an equal first pair checks that duplicates are each sent and joined by &, not
		// merged into one.
		twice.add(0, new BasicNameValuePair("a", "1"));
		Result r = await(run(res -> new GeneralRequest(context, base).get(new PipeRequestParams("/empty", twice), res)));
		assertEquals("a=1&a=1&b=2", query);
		assertEquals(204, (int) r.code);
		// The 204 reply arrives at the callback with a null body.
		assertEquals(null, r.body);
	}

	@Test
	public void pluginsPrepareInOrderAndPreformInReverse() throws Exception {
		final List<String> calls = new ArrayList<>();
		final Result result = new Result();
		GeneralRequest request = new GeneralRequest(context, base);
		request.addPlugin(plugin("one", calls, false));
		request.addPlugin(plugin("two", calls, false)).get(new PipeRequestParams("/p", null), new PipeResponse() {
			public void success(int code, Object b) {
				calls.add("callback");
				result.success(code, b);
			}

			public void error(int code, Object b) {
				result.error(code, b);
			}
		});
		await(result);
		// Plugins prepare in the order they were added and preform in reverse, like nested calls.
		// Both happen before the response callback.
		assertEquals(Arrays.asList("prepare one", "prepare two", "preform two", "preform one", "callback"), calls);
	}

	@Test
	public void failingPrepareDropsTheRequest() throws Exception {
		List<String> calls = new ArrayList<>();
		Result result = new Result();
		method = null;
		new GeneralRequest(context, base).addPlugin(plugin("bad", calls, true)).get(new PipeRequestParams("/p", null), result);
		// There is no callback to wait for, so the test sleeps a fixed 300 ms and idles once.
		// method was reset to null, so any request that reached the server would show up here.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, result.code);
		assertEquals(null, method);
	}

	@Test
	public void non200StatusReachesError() throws Exception {
		Result r = await(run(res -> new GeneralRequest(context, base).get(new PipeRequestParams("/missing", null), res)));
		assertEquals(404, (int) r.code);
		assertEquals(false, r.success);
		assertEquals("reply GET", r.body);
	}

	@Test
	public void refusedConnectionReachesErrorWithCodeZero() throws Exception {
		// Stopping the server first makes the connection be refused. That is reported as code 0
		// with the library's fixed message.
		server.stop(0);
		Result r = await(run(res -> new GeneralRequest(context, base).get(new PipeRequestParams("/x", null), res)));
		assertEquals(0, (int) r.code);
		assertEquals(false, r.success);
		assertEquals("请求连接异常", r.body);
	}

	interface Send {
		void send(Result r);
	}

	/**
	 * Creates the Result before the request starts, so the object the lambda fills is the same one
	 * that await polls.
	 */
	private Result run(Send send) {
		Result r = new Result();
		send.send(r);
		return r;
	}

	private PipePlugin plugin(final String name, final List<String> calls, final boolean fail) {
		return new PipePlugin() {
			public void prepare(PipeParam p) throws Exception {
				calls.add("prepare " + name);
				if (fail) {
					throw new Exception("refused");
				}
			}

			public void preform(PipeParam p) {
				calls.add("preform " + name);
			}
		};
	}
}

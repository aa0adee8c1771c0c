// Stand-in for the payment gateway (unifiedAction.do), which can't be had here: a small HTTP server on
// 127.0.0.1 that reads the app's "requestXml=<JFPay …>" posts, checks their sign and token, and answers
// "X.Rsp" in the form volleynetwork.Parser reads, from its own state seeded by stubs/gateway/*.json.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Gateway {
	/** Answers one application; throw Refusal for a failure reply. */
	public interface App {
		void answer(Request req, Map<String, String> rsp) throws Exception;
	}

	/** A failure reply with its result code and message. */
	public static class Refusal extends Exception {
		final String code;

		public Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One parsed request: its header attributes and its parameter elements. */
	public class Request {
		public final Map<String, String> head = new HashMap<String, String>();
		public final Map<String, String> params = new HashMap<String, String>();

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The account that the request's token belongs to. */
		public JSONObject account() throws Refusal {
			String phone = (String) tokens.get(head.get("token"));
			if (phone == null || !phone.equals(head.get("phone"))) {
				throw new Refusal("0002", "登录已失效，请重新登录");
			}
			return account(phone);
		}

		public JSONObject account(String phone) throws Refusal {
			JSONObject account = (JSONObject) table("accounts").get(phone);
			if (account == null) {
				throw new Refusal("0003", "该手机号未注册");
			}
			return account;
		}
	}

	private static final String SIGN_PLACEHOLDER = "a9baef79650c46e37ef4d8d7a331ca5c";
	/** The area classes whose register(Gateway) adds their applications. */
	private static final String[] APP_SETS = { "gateway.LoginApps", "gateway.FrontPageApps", "gateway.PayApps",
			"gateway.ScanApps", "gateway.AccountApps" };

	final JSONObject state = new JSONObject();
	final Map<String, Object> tokens = new HashMap<String, Object>();
	private final Map<String, App> apps = new HashMap<String, App>();
	private final PrivateKey privateKey;
	private HttpServer server;

	public Gateway(File seedDir) throws Exception {
		File[] seeds = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(seeds);
		for (File seed : seeds) {
			merge(state, (JSONObject) new JSONParser().parse(new FileReader(seed)));
		}
		String pem = new String(Files.readAllBytes(new File(seedDir.getParentFile(), "gateway-private-key.pem").toPath()), "UTF-8");
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
		for (String set : APP_SETS) {
			Class.forName(set).getMethod("register", Gateway.class).invoke(null, this);
		}
	}

	@SuppressWarnings("unchecked")
	private static void merge(JSONObject into, JSONObject from) {
		for (Object key : from.keySet()) {
			Object value = from.get(key);
			if (value instanceof JSONObject && into.get(key) instanceof JSONObject) {
				merge((JSONObject) into.get(key), (JSONObject) value);
			} else {
				into.put(key, value);
			}
		}
	}

	/** A top-level object of the state, e.g. "accounts" by phone. */
	@SuppressWarnings("unchecked")
	public JSONObject table(String name) {
		if (!(state.get(name) instanceof JSONObject)) {
			state.put(name, new JSONObject());
		}
		return (JSONObject) state.get(name);
	}

	public JSONArray list(String name) {
		return (JSONArray) state.get(name);
	}

	public void on(String application, App app) {
		apps.put(application, app);
	}

	/** Issues a new token for the phone. */
	public String issueToken(String phone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		return token;
	}

	/** Decrypts a login password that RSAHelper encrypted as "phone:password". */
	public String decryptPassword(String cipherText, String phone) throws Refusal {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			String plain = new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), "UTF-8");
			if (plain.startsWith(phone + ":")) {
				return plain.substring(phone.length() + 1);
			}
		} catch (Exception e) {
			// Falls through to the refusal below.
		}
		throw new Refusal("0005", "密码解密失败");
	}

	public Gateway start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			byte[] reply = answer(body.toString("UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/** Answers one "requestXml=…" body with the reply XML. */
	public synchronized String answer(String body) {
		Map<String, String> rsp = new LinkedHashMap<String, String>();
		String application = "";
		try {
			String xml = body.startsWith("requestXml=") ? body.substring("requestXml=".length()) : body;
			Request req = new Request();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			for (int i = 0; i < root.getAttributes().getLength(); i++) {
				Node attr = root.getAttributes().item(i);
				req.head.put(attr.getNodeName(), attr.getNodeValue());
			}
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element) {
					req.params.put(children.item(i).getNodeName(), URLDecoder.decode(children.item(i).getTextContent(), "UTF-8"));
				}
			}
			application = String.valueOf(req.head.get("application")).replace(".Req", "");
			String sign = req.param("sign");
			String unsigned = xml.replace("<sign>" + sign + "</sign>", "<sign>" + SIGN_PLACEHOLDER + "</sign>");
			if (!md5(URLEncoder.encode(URLDecoder.decode(unsigned, "UTF-8"), "UTF-8").getBytes("UTF-8")).equals(sign)) {
				throw new Refusal("0009", "签名错误");
			}
			App app = apps.get(application);
			if (app == null) {
				throw new Refusal("0099", "不支持的交易:" + application);
			}
			app.answer(req, rsp);
			rsp.put("resultValue", "0000");
			if (!rsp.containsKey("resultMessage")) {
				rsp.put("resultMessage", "成功");
			}
		} catch (Refusal refusal) {
			rsp.put("resultValue", refusal.code);
			rsp.put("resultMessage", refusal.getMessage());
		} catch (Exception e) {
			rsp.put("resultValue", "0098");
			rsp.put("resultMessage", "请求无法处理:" + e);
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><JFPay application=\"")
				.append(escape(application)).append(".Rsp\">");
		for (Map.Entry<String, String> entry : rsp.entrySet()) {
			out.append('<').append(entry.getKey()).append('>').append(escape(String.valueOf(entry.getValue())))
					.append("</").append(entry.getKey()).append('>');
		}
		return out.append("</JFPay>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Runs the stand-in: java gateway.Gateway PORT (from the project's root, which holds stubs/). */
	public static void main(String[] args) throws Exception {
		Gateway gateway = new Gateway(new File("stubs/gateway")).start(Integer.parseInt(args[0]));
		System.out.println("gateway stand-in on http://127.0.0.1:" + gateway.port() + "/unifiedAction.do");
	}
}

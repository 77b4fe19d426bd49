/*
 * 桩服务器：代替无法获得的支付服务器，按应用调用方的协议作答（见 README 与各 *Api 类）。
 * 纯 JDK com.sun.net.httpserver，数据在内存中（Store），默认监听 127.0.0.1:8086。
 * 单独运行：java com.welmebex.payp.stub.PayServer [端口]
 */
package com.welmebex.payp.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sf.json.JSONObject;

public class PayServer {

	/** 请求加密（DES）与结果加密所用的密钥，请求 md5 字段的 HMAC-MD5 密钥，订单签名的 HMAC-MD5 密钥 */
	public static final String DES_KEY = "testtest", REQUEST_MD5_KEY = "test", SIGN_KEY = "test";

	public interface Api {
		void handle(Exchange ex) throws Exception;
	}

	public final Store store;
	private final Map<String, Api> routes = new ConcurrentHashMap<String, Api>();
	private HttpServer server;

	public PayServer(Store store) {
		this.store = store;
		AppApi.register(this);
		LoginApi.register(this);
		RegisterApi.register(this);
		PwdApi.register(this);
		TradeApi.register(this);
		QrApi.register(this);
		OrderApi.register(this);
		BillApi.register(this);
	}

	/** 以 stubs/seed.json 的数据启动 */
	public static PayServer start(int port) throws IOException {
		PayServer s = new PayServer(Store.load(new File("stubs/seed.json")));
		s.listen(port);
		return s;
	}

	public void on(String path, Api api) {
		routes.put(path, api);
	}

	public void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				Api api = routes.get(ex.getRequestURI().getPath());
				if (api == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					api.handle(new Exchange(ex));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		start(port);
		System.out.println("stub server on 127.0.0.1:" + port);
	}

	/** 一次请求：读表单或加密查询，写 XML、加密 JSON 或字节 */
	public static class Exchange {
		public final HttpExchange http;
		private String body;

		Exchange(HttpExchange http) {
			this.http = http;
		}

		/** 表单字段（POST 体）与查询参数，UTF-8 */
		public Map<String, String> form() throws IOException {
			Map<String, String> m = new LinkedHashMap<String, String>();
			parse(http.getRequestURI().getRawQuery(), m);
			parse(body(), m);
			return m;
		}

		/**
		 * "data=" 之后的 DES 加密 JSON；md5 字段（其余各值依次拼接的 HMAC-MD5）不符时返回 null。
		 */
		public JSONObject secure() throws Exception {
			Map<String, String> m = new LinkedHashMap<String, String>();
			parse(http.getRequestURI().getRawQuery(), m);
			String data = m.get("data");
			if (data == null) {
				return null;
			}
			JSONObject j = JSONObject.fromObject(des(Cipher.DECRYPT_MODE, DES_KEY, data));
			StringBuilder buf = new StringBuilder();
			for (Iterator<?> it = j.keys(); it.hasNext();) {
				String k = it.next().toString();
				if (!"md5".equals(k)) {
					buf.append(j.getString(k));
				}
			}
			return hmacMd5(buf.toString(), REQUEST_MD5_KEY).equals(j.optString("md5")) ? j : null;
		}

		public String body() throws IOException {
			if (body == null) {
				InputStream in = http.getRequestBody();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				body = out.toString(StandardCharsets.UTF_8);
			}
			return body;
		}

		public void xml(String xml) throws IOException {
			send("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		}

		/** 加密 JSON 结果 {rnt, key} 等，以 key 加密 */
		public void desJson(JSONObject json, String key) throws Exception {
			send("text/plain; charset=UTF-8", des(Cipher.ENCRYPT_MODE, key, json.toString()).getBytes(StandardCharsets.UTF_8));
		}

		public void send(String type, byte[] data) throws IOException {
			http.getResponseHeaders().set("Content-Type", type);
			http.sendResponseHeaders(200, data.length);
			OutputStream os = http.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static void parse(String s, Map<String, String> m) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** 元素列表：tags("rs", "1", "desc", "ok") -> <rs>1</rs><desc>ok</desc> */
	public static String tags(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			String v = kv[i + 1] == null ? "" : kv[i + 1];
			b.append('<').append(kv[i]).append('>')
					.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(kv[i]).append('>');
		}
		return b.toString();
	}

	/** <items>…</items> 形式的应答 */
	public static String items(String... kv) {
		return "<items>" + tags(kv) + "</items>";
	}

	public static String hmacMd5(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** DES/ECB/PKCS5Padding，取密钥前 8 字节，密文为 Base64 文本 */
	public static String des(int mode, String key, String text) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}

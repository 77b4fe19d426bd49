/*
 * Sends GET requests and form POSTs through one shared Apache HttpClient that has short connect
 * timeouts and no connection reuse. The POST helpers take a map whose address sits under a fixed
 * key. post removes that key and sends the remaining entries as UTF-8 form fields. Every request
 * passes through target, which may replace the scheme, host and port with the payp.server system
 * property. execute buffers the body and closes the response before returning, so callers read an
 * in-memory entity rather than a live stream.
 */
package com.welmebex.payp.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP请求工具
 */
public class HttpUtils {

	/**
	 * 地址在map中的键。HttpUtils没有Context，取不到R.string，
	 * 所以res/values/strings.xml里必须正好是 URL_URL="url"，URL_ACCESS_NETWORK="accessUrl"
	 */
	private static final String URL_URL = "url";
	private static final String URL_ACCESS_NETWORK = "accessUrl";

	/** 设置了该系统属性(如 http://127.0.0.1:8086)时，所有请求都发往这个地址 */
	private static final String SERVER_PROPERTY = "payp.server";

	private static final String CHARSET = "UTF-8";

	// 连接超时短，服务器不在时尽快失败
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(5000)
			.setConnectionRequestTimeout(5000)
			.setSocketTimeout(30000)
			.build();

	// 每次请求新建连接，服务器重启后不会用到失效的连接
	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(registry()))
			.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
			.setDefaultRequestConfig(CONFIG)
			.build();

	/**
	 * POST表单，地址在键URL_URL("url")下
	 */
	public static HttpResponse getPostJsonHttpsResponse(Map<String, String> map) throws IOException {
		return post(map, URL_URL);
	}

	/**
	 * POST表单，地址在键URL_ACCESS_NETWORK("accessUrl")下
	 */
	public static HttpResponse getPostHttpsResponse(Map<String, String> map) throws IOException {
		return post(map, URL_ACCESS_NETWORK);
	}

	/**
	 * GET请求
	 */
	public static HttpResponse getGetResponse(String url) throws IOException {
		return execute(new HttpGet(target(url)));
	}

	// 去掉地址键，其余作为表单字段(UTF-8)提交
	private static HttpResponse post(Map<String, String> map, String urlKey) throws IOException {
		// Copying leaves the caller's map intact when the address key is removed, and
		// LinkedHashMap keeps the source's iteration order for the form fields.
		Map<String, String> fields = new LinkedHashMap<String, String>(map);
		String url = fields.remove(urlKey);
		if (url == null) {
			// A missing address fails as an IOException, the same way network errors reach the
			// caller.
			throw new IOException("no address under key \"" + urlKey + "\"");
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(target(url));
		post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
		return execute(post);
	}

	/**
	 * 执行请求，响应内容读入内存后释放连接，调用者照常读取entity
	 */
	private static HttpResponse execute(HttpRequestBase request) throws IOException {
		try {
			CloseableHttpResponse response = CLIENT.execute(request);
			try {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// BufferedHttpEntity copies a non-repeatable body into memory so it can still
					// be read after the response is closed.
					response.setEntity(new BufferedHttpEntity(entity));
				}
			} finally {
				// Closing in finally frees the connection even if reading the body throws.
				response.close();
			}
			// The closed response is still returned; its status line and headers stay readable,
			// and its entity is the buffered copy.
			return response;
		} catch (LinkageError e) {
			// Android自带的旧版org.apache.http类(如ConnectTimeoutException)与4.5不兼容时
			throw new IOException(e);
		}
	}

	/**
	 * 设置了payp.server时，把地址的协议、主机和端口换成它，路径和查询不变
	 */
	private static String target(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		// When the property is unset or blank, the url passes through unchanged.
		if (server == null || server.trim().length() == 0) {
			return url;
		}
		String origin = server.trim();
		while (origin.endsWith("/")) {
			origin = origin.substring(0, origin.length() - 1);
		}
		int start = url.indexOf("://");
		int p = start < 0 ? 0 : start + 3;
		// Stops at the first '/', '?' or '#' after the authority; a url with none of them becomes
		// just the origin.
		while (p < url.length() && "/?#".indexOf(url.charAt(p)) < 0) {
			p++;
		}
		return origin + url.substring(p);
	}

	/**
	 * http总可用；Android自带旧版SSL类冲突时没有https
	 */
	private static Registry<ConnectionSocketFactory> registry() {
		RegistryBuilder<ConnectionSocketFactory> builder = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			// If the SSL factory cannot be linked, the registry holds only http, and an https
			// request then fails inside the client with an IOException for the unknown scheme.
			builder.register("https", SSLConnectionSocketFactory.getSocketFactory());
		} catch (LinkageError e) {
			// 只用http
		}
		return builder.build();
	}

}

// Stand-in for xUtils' HttpUtils (HTTP library): blocking requests with the parameters in the query string; GET answers cached by URL.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {
	// Shared by all instances, as callers make a new HttpUtils per request.
	private static final Map<String, Cached> CACHE = new HashMap<String, Cached>();
	private long expiry;

	private static class Cached {
		final String body;
		final long until;

		Cached(String body, long until) {
			this.body = body;
			this.until = until;
		}
	}

	// GET answers are kept for expiry ms from now on (none when not configured).
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.expiry = expiry;
		return this;
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		String query = params == null ? "" : params.getQueryString();
		String full = query.isEmpty() ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		boolean get = method == HttpRequest.HttpMethod.GET;
		synchronized (CACHE) {
			Cached c = CACHE.get(full);
			if (get && c != null && c.until > System.currentTimeMillis()) {
				return new ResponseStream(c.body);
			}
		}
		String body;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code >= 400) {
				conn.disconnect();
				throw new HttpException("HTTP " + code + ": " + full, null);
			}
			try (InputStream in = conn.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		}
		if (get && expiry > 0) {
			synchronized (CACHE) {
				CACHE.put(full, new Cached(body, System.currentTimeMillis() + expiry));
			}
		}
		return new ResponseStream(body);
	}
}

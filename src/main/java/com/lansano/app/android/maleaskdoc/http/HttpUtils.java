/*
 * Sends requests to server endpoints and returns the response body as UTF-8 text. Both doPost
 * variants build the full body in memory and hand it to post, which writes it over an
 * HttpURLConnection. post and doGet both end in read, which rejects error statuses and drains the
 * stream. doPost passes IOExceptions to the caller, while doGet turns them into null; connect and
 * read time-outs are 20 seconds each.
 */
package com.lansano.app.android.maleaskdoc.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 访问服务器接口：表单提交、带文件的表单提交和GET请求，返回响应正文
 */
public class HttpUtils {
	private static final int TIMEOUT = 20000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 以表单方式提交参数，值为null时按空串提交 */
	public static String doPost(String url, Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined in the map's iteration order; for example, {a=null, b="x y"} gives
		// "a=&b=x+y", since null becomes an empty value and URLEncoder turns a space into '+'.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(valueOf(e.getValue()), "UTF-8"));
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes(UTF8));
	}

	/** 以multipart方式提交参数和文件 */
	public static String doPost(String url, Map<String, Object> params, String fileField, File file) throws IOException {
		// Every param becomes a text/plain UTF-8 part, with null again sent as an empty string,
		// and the file follows as one binary part named fileField.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), valueOf(e.getValue()), ContentType.create("text/plain", UTF8));
		}
		builder.addBinaryBody(fileField, file);
		HttpEntity entity = builder.build();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entity.writeTo(body);
		// The content type is taken from the built entity so that it carries the same multipart
		// boundary the body uses.
		return post(url, entity.getContentType().getValue(), body.toByteArray());
	}

	/** GET请求，失败时返回null */
	public static String doGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Any status of 400 or above becomes an IOException such as "HTTP 404", so callers never
		// receive an error page's body as a result.
		if (conn.getResponseCode() >= 400) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Collects every chunk until read signals end of stream, and decodes only at the end, so a
		// multi-byte UTF-8 character split across two 4096-byte reads still decodes correctly.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new String(bytes.toByteArray(), UTF8);
	}

	private static String valueOf(Object value) {
		return value == null ? "" : value.toString();
	}
}

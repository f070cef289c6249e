/*
 * Sends form-encoded POSTs and rewrites hard-coded server addresses toward the host named by the
 * msales.server system property. FileDownLoader uses the same rewrite.
 */
package com.n22.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 工具类
 */
public class HttpUtil {
	/**
	 * 系统属性 msales.server（如 http://127.0.0.1:8080）设置时，代码中写死的服务器地址改发到该处；
	 * 未设置时按原地址请求
	 */
	public static String route(String url) {
		String server = System.getProperty("msales.server");
		// CheckUtil.isEmpty also treats the text "null" as unset.
		if (CheckUtil.isEmpty(server)) {
			return url;
		}
		// Only the scheme and host, with any port, are swapped, and the path and query stay. A URL
		// without an http or https prefix doesn't match and passes through unchanged.
		return url.replaceFirst("^https?://[^/]+", server);
	}

	/** 以 UTF-8 表单 POST，返回响应体 */
	public static String doPost(Context context, String url, HashMap<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Pairs follow HashMap iteration order. A null value is sent as "null" by String.valueOf,
		// and an empty map sends an empty body.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			// For a status of 400 or more, getInputStream throws, so the caller gets an
			// IOException rather than the error body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len;
			while ((len = is.read(buff)) > 0) {
				out.write(buff, 0, len);
			}
			is.close();
			// The bytes are gathered first and decoded once, so a multi-byte character split
			// across reads stays intact.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

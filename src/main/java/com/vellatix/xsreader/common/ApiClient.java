/*
 * Blocking HTTP helper used by the update check. _post sends a form-encoded POST and accepts only
 * status 200. When asked, it reads the whole answer as UTF-8 JSON into a Result. Every network,
 * status or parse failure becomes an AppException, and the connection is disconnected in finally
 * on every path.
 */
package com.vellatix.xsreader.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vellatix.xsreader.app.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ApiClient {

	/**
	 * Connect timeout and read timeout in milliseconds, ten seconds each.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * 以 UTF-8 表单 POST params（null 值发空串），headers 为附加请求头（可为 null）。
	 * parseJson 为 true 时把回答当 JSON 读成 Result；为 false 时只看状态，Success 为 true。
	 * 连不上、回答非 200 或回答读不懂时抛 AppException。
	 */
	public static Result _post(String url, Map<String, Object> params, Map<String, String> headers, boolean parseJson) throws AppException {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined as key=value with '&', and both sides are URL-encoded as UTF-8. For
			// example, a=1 and b="x y" give a=1&b=x+y. The order follows the map's iteration
			// order.
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				Object value = param.getValue();
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Reading the response code sends the written body and waits for the status line. It
			// is checked before any body is read.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new AppException("HTTP " + code + ": " + url, null);
			if (!parseJson) {
				Result result = new Result();
				result.Success = true;
				return result;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;)
				answer.write(buf, 0, n);
			in.close();
			// Gson fills Result fields whose names match the JSON keys exactly. An empty body
			// parses to null, which the check below turns into a failure.
			Result result = new Gson().fromJson(answer.toString("UTF-8"), Result.class);
			if (result == null)
				throw new AppException("empty answer: " + url, null);
			return result;
		} catch (IOException | JsonParseException e) {
			// An AppException thrown inside the try is neither of these types, so it passes
			// through without being wrapped again.
			throw new AppException(e.toString(), e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}

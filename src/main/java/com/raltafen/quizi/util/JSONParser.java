/*
 * The two public methods share one private routine. request builds the query with encode, opens an
 * HttpURLConnection, checks the status and reads the whole body as UTF-8; the public methods only
 * parse or trim that text. Every exception, including a JSON parse error, is logged through
 * Debugger and turned into null.
 */
package com.raltafen.quizi.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Blocking HTTP calls to the Quizi server; callers run them in AsyncTask.doInBackground. Both
 * methods return null on any failure, which every caller reads as "no connection".
 */
public class JSONParser {

	/**
	 * In milliseconds: 15 s to connect and 30 s for each blocking read. A timeout throws, and the
	 * public methods turn that into null.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Sends params to url as a form-encoded (UTF-8) body and returns the reply parsed as a
	 * JSONObject, or null if the request fails, the server answers an HTTP error or the reply is
	 * not JSON.
	 */
	public JSONObject makeHttpRequestReturnJsonObject(String url, String method, List<NameValuePair> params) {

		try {
			String body = request(url, method, params);

			return body == null ? null : new JSONObject(body);

		} catch (Exception e) {

			Debugger.debugE("JSONParser " + url + " : " + e);
			return null;
		}
	}

	/**
	 * Sends params to url (as a query for GET, as a form body otherwise) and returns the reply
	 * body trimmed, or null on any failure.
	 */
	public String makeHttpRequestReturnString(String url, String method, List<NameValuePair> params) {

		try {
			String body = request(url, method, params);

			return body == null ? null : body.trim();

		} catch (Exception e) {

			Debugger.debugE("JSONParser " + url + " : " + e);
			return null;
		}
	}

	private String request(String url, String method, List<NameValuePair> params) throws Exception {

		String query = encode(params);
		// Any method other than GET, including null or "PUT", is sent as POST.
		boolean isGet = "GET".equalsIgnoreCase(method);

		if (isGet && query.length() > 0) {

			// Uses "&" when the URL already has a query: "a?x=1" with "y=2" gives "a?x=1&y=2". An
			// empty query leaves the URL unchanged, with no trailing "?".
			url = url + (url.contains("?") ? "&" : "?") + query;
		}

		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();

		try {
			con.setConnectTimeout(CONNECT_TIMEOUT);
			con.setReadTimeout(READ_TIMEOUT);
			con.setRequestMethod(isGet ? "GET" : "POST");

			if (!isGet) {

				byte[] data = query.getBytes("UTF-8");

				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends data.length as Content-Length instead of buffering the
				// body. With no params the body is empty and the length is 0.
				con.setFixedLengthStreamingMode(data.length);

				OutputStream os = con.getOutputStream();
				os.write(data);
				os.close();
			}

			int code = con.getResponseCode();

			// Only 2xx replies are read. Any other status is logged and returns null before the
			// body is touched, so error pages are never parsed as JSON.
			if (code < 200 || code >= 300) {

				Debugger.debugE("JSONParser " + url + " : HTTP " + code);
				return null;
			}

			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;

			while ((n = is.read(buffer)) != -1) {

				bos.write(buffer, 0, n);
			}
			is.close();

			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two reads stays whole.
			return new String(bos.toByteArray(), "UTF-8");

		} finally {

			// Runs on every path, including the early null return and any exception, so the
			// connection is always released.
			con.disconnect();
		}
	}

	/**
	 * name=value pairs joined by "&", UTF-8 URL-encoded; a null value is sent empty.
	 */
	private static String encode(List<NameValuePair> params) throws Exception {

		StringBuilder sb = new StringBuilder();

		// Null params give an empty string, which means no query on a GET and an empty body on a
		// POST.
		if (params != null) {

			for (NameValuePair pair : params) {

				if (sb.length() > 0) {

					sb.append('&');
				}
				// The name and "=" are always written, even for a null value: [(a,"x y"),(b,null)]
				// gives "a=x+y&b=".
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');

				if (pair.getValue() != null) {

					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}

package com.example.util.httputil;

import android.content.Context;

import com.example.util.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Synchronous requests that return the reply body, or null on failure. Call them off the main
 * thread.
 */
public class HttpUtil {

	/** Base of the relative upload URLs. */
	private static final String BASE_URL = "http://www.shop.example/page/wap/";
	private static final String BOUNDARY = "----HttpUtilBoundary7d4a6d158c9";

	public HttpUtil(Context context) {
	}

	/**
	 * Posts to an absolute URL with an empty form.
	 */
	public String executePost(String url) {
		return HttpHelper.jsonPost(url, new ArrayList<NameValuePair>());
	}

	/**
	 * Gets an absolute URL, with the parameters, if any, added to its query.
	 */
	public String executeGet(String url, HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			} catch (Exception e) {
				return null;
			}
		}
		return HttpHelper.jsonGet(sb.toString());
	}

	/**
	 * Posts the fields and the file as multipart/form-data to a URL relative to the server base.
	 */
	public String executePost(String url, HashMap<String, String> params, String fileField, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(BASE_URL + url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream reply = conn.getInputStream();
			copy(reply, body);
			reply.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}

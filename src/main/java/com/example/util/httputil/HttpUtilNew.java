/*
 * Acts as the process-wide gateway for HTTP calls. getInstance lazily builds a single instance
 * under double-checked locking, and its one shared async client sends every get and post. Each
 * method logs the request, prefixes the relative path with a fixed base URL, and hands the
 * caller's HttpCallback to the client, which reports the outcome asynchronously.
 */
package com.example.util.httputil;

import com.example.android_rentatia.MainApplication;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;

public class HttpUtilNew {

	/**
	 * HTTP 503 status that HttpCallback.onFailure checks before it reports the error.
	 */
	public static final int SERVICE_UPDATA = 503;
	private static HttpUtilNew mHttpUtil;
	private static Object lockKey = new Object();
	private MainApplication myApplication;

	public MainApplication getApplication() {
		return myApplication;
	}

	public static HttpUtilNew getInstance() {
		if (null == mHttpUtil) {
			synchronized (lockKey) {
				if (null == mHttpUtil) {
					mHttpUtil = new HttpUtilNew();
				}
			}
		}

		return mHttpUtil;
	}

	private AsyncHttpClient client = new AsyncHttpClient();

	private HttpUtilNew() {
	}

	public void get(String url, RequestParams params,
			HttpCallback httpCallBack) {

		Logger.log("HttpUtilNew", getAbsoluteUrl(url) + "?" + params);
		client.get(getAbsoluteUrl(url), params, httpCallBack);
	}

	@SuppressWarnings("unused")
	private RequestParams putCommonParams(RequestParams up) {
		return up;
	}

	public void post(String url, RequestParams params,
			HttpCallback httpCallBack) {

		Logger.log("HTTPPost", getAbsoluteUrl(url) + "?" + params);
		client.post(getAbsoluteUrl(url), params, httpCallBack);
	}

	public void post(String url, String json, HttpCallback httpCallBack) {
		Logger.log("HTTPPost", getAbsoluteUrl(url) + "?" + json);

		StringEntity se = null;

		try {
			se = new StringEntity(json, "UTF-8");
			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		// Unlike the form-based overloads, this one passes the application context and sends the
		// JSON string as the request entity with an explicit content type.
		client.post(MainApplication.getApplication(), getAbsoluteUrl(url), se,
				"application/json", httpCallBack);
	}

	private String getAbsoluteUrl(String relativeUrl) {
		// Uses plain concatenation with no slash handling, so "a/b" is appended directly after the
		// base's trailing slash.
		return "http://www.app-host.example/page/wap/" + relativeUrl;
	}

	@SuppressWarnings("unused")
	private void putHeadParams() {

	}

	@SuppressWarnings("unused")
	private void putCommonCookie() {

	}

}

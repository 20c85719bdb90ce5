/*
 * Turns the async client's byte-level callbacks into string-level ones for subclasses. A non-empty
 * body is decoded with the platform charset and passed to onSuccess(String) unless retHandle
 * consumes it. Failures go to onNetError with the HTTP status and the error's message.
 */
package com.example.util.httputil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class HttpCallback extends AsyncHttpResponseHandler {
	public abstract void onSuccess(String content);

	public abstract void onNetError(int ret, String error);

	public static final int STATUS_RET_OK = 0;

	@Deprecated
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null or empty body triggers no callback at all.
		if (responseBody != null && responseBody.length > 0) {
			String json = new String(responseBody);

			if (!retHandle(json)) {
				onSuccess(json);
			}
		}
	}

	@Deprecated
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (statusCode == HttpUtilNew.SERVICE_UPDATA) {
			retToast();
		}
		onNetError(statusCode, error.getMessage());
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {

	}

	private void retToast() {

	}

	/**
	 * Returns true when the response is consumed here (ret code 50) and must
	 * not be passed on to onSuccess.
	 */
	private boolean retHandle(String json) {
		boolean handle = true;
		if (null != json) {
			// If the body is not JSON or has no numeric "ret", code stays 0 and the response is
			// passed on. For example, {"ret":"7"} reaches onSuccess.
			int code = 0;
			try {
				code = Integer
						.parseInt(JSON.parseObject(json).getString("ret"));
			} catch (Exception e) {
			}
			if (code != 50) {
				handle = false;
			}
		}

		return handle;
	}
}

package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.android_rentatia.MainApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Synchronous requests on the application's shared HttpClient. Call them off the main thread.
 */
public class HttpHelper {

	/**
	 * Posts the fields as a UTF-8 form. Returns the body of a 200 reply, else null.
	 */
	public static String jsonPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the body of a 200 reply, else null.
	 */
	public static String jsonGet(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (Exception e) {
			return null;
		}
	}

	private static String execute(HttpUriRequest request) throws Exception {
		HttpResponse response = MainApplication.getApplication().getHttpClient().execute(request);
		// The body is always read, so the connection goes back to the pool.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return response.getStatusLine().getStatusCode() == 200 ? body : null;
	}

	/**
	 * Downloads and decodes an image; null if it cannot be decoded. Network errors are thrown.
	 */
	public static Bitmap getURLBitmap(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}

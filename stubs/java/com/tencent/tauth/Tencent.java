package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Tencent sign-in SDK's client. No sign-in service is rebuilt: it stands for one
 * QQ account, whose openid is made once; login() makes up a session (that openid, a new access
 * token), marks it valid and hands it to the listener on the main looper; logout() ends it. One
 * client per app id, so the session outlives createInstance.
 */
public class Tencent {
	private static Tencent instance;
	private static final String OPENID = randomHex();

	private final String appId;
	private boolean sessionValid;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.appId.equals(appId)) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject session = new JSONObject();
		try {
			session.put("ret", 0);
			session.put("openid", OPENID);
			session.put("access_token", randomHex());
			session.put("expires_in", "7776000");
			session.put("msg", "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sessionValid = true;
				listener.onComplete(session);
			}
		});
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	private static String randomHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

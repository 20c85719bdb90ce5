package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one preferences file.
 */
public class SharedPreferencesUtil {

	private SharedPreferences sp;

	private SharedPreferencesUtil(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * The framework keeps one SharedPreferences per file, so each call may wrap it anew.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Returns "" when the key is absent.
	 */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	/**
	 * Returns true when the key is absent, e.g. "isFistOpen" on the first start.
	 */
	public boolean getBoolean(String key) {
		return sp.getBoolean(key, true);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}

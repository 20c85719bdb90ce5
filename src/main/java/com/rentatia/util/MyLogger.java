/*
 * Wraps android.util.Log with a tag fixed when getLogger makes the instance; d logs at debug
 * level, and e and error both log at error level.
 */
package com.rentatia.util;

import android.util.Log;

/**
 * Logs under one tag.
 */
public class MyLogger {

	private String tag;

	private MyLogger(String tag) {
		this.tag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}

	public void error(String msg) {
		Log.e(tag, msg);
	}
}

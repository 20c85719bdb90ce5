/*
 * Static wrappers over android.util.Log for debug and error messages, plus a helper that names the
 * calling file and line.
 */
package com.example.util.imagemanage;

import android.util.Log;

public class Logger {

	private static final String TAG = "Logger";

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The caller's place, e.g. " at MainApplication.java:281".
	 */
	public static String getLineInfo() {
		// Index 1 skips frame 0, which is getLineInfo itself, so the element describes the method
		// that called it.
		StackTraceElement element = new Throwable().getStackTrace()[1];
		return " at " + element.getFileName() + ":" + element.getLineNumber();
	}
}

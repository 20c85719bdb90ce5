package com.example.android_rentatia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Helpers for the push registration.
 */
public class Utils {

	/** The push log text while MainActivity2 runs; stored again in its onDestroy. */
	public static String logStringCache = "";

	public static String getLogText(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	public static void setLogText(Context context, String text) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("log_text", text).commit();
	}

	/**
	 * Whether a push binding was recorded.
	 */
	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}

	/**
	 * A meta-data value of the application in the manifest, or null.
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

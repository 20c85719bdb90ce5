package com.example.util;

import com.example.AppConstants;

import java.io.File;
import java.text.SimpleDateFormat;

public class ToolUtil {

	/** Root of the server's relative image paths. */
	private static final String PICTURE_HOST = "http://www.shop-images.example/";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Full URL of a relative image path, e.g. "upload/a.jpg" gives
	 * "http://www.shop-images.example/upload/a.jpg".
	 */
	public static String getPricturURL(String path) {
		return PICTURE_HOST + path;
	}

	/**
	 * Shortens a "yyyy-MM-dd HH:mm:ss" time to its date, e.g. "2014-05-01 09:30:00" gives
	 * "2014.05.01". Text that does not parse is returned as it is.
	 */
	public static String timeStringToString(String time) {
		try {
			return new SimpleDateFormat("yyyy.MM.dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Hides the middle of a phone number, e.g. "13812345678" gives "138****5678". Numbers
	 * shorter than 11 characters are returned as they are.
	 */
	public static String toPhoneTXT(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/**
	 * Creates the app's folder and its download folder on the SD card.
	 */
	public static void createAppDirectory() {
		createDirectory(AppConstants.INTERNAL_DOWNLOAD_DIR);
	}

	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}
}

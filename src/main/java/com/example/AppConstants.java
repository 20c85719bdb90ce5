package com.example;

import android.os.Environment;

public class AppConstants {
	
	/** Key for the download location */
	public static final String DOWNLOAD_LOCATION = "download_location";
	
	public static final String EXTERNAL_DOWNLOAD_FOLDER_NAME = "rentatia";
	
	/** Path to the directory where files are cached */
	public static final String CACHE_DIR = "/rentatia/images";
	
	/**
	 * Resolved once when the class loads, from the external storage root; a later change of that
	 * root is not picked up.
	 */
	public static final String APP_BASE_DIR = Environment
			.getExternalStorageDirectory() + "/rentatia";

	public static final String PLAYER_DIR = APP_BASE_DIR
			+ "/player_caching";

	/** Path to the download directory */
	public static final String INTERNAL_DOWNLOAD_DIR = APP_BASE_DIR+ "/download";
	
	/**
	 * Example: a root of /sdcard gives /sdcard/rentatia/player_caching/files.
	 */
	public static final String FILE_DIR_PATH = PLAYER_DIR + "/files";
	public static final String COM_AUDIO_FILE_DIRECTORY = FILE_DIR_PATH
			+ "/complete";
	public static final String INCOM_AUDIO_FILE_DIRECTORY = FILE_DIR_PATH
			+ "/incomplete";

	public static final String LOG_DIR = APP_BASE_DIR + "/errorLog";
	
	public static final boolean isDebug = true;
}

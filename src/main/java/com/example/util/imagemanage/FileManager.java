/*
 * Gives the save directory under CommonUtil's root path; only the SD-card variant ends in a slash.
 */
package com.example.util.imagemanage;

public class FileManager {

	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath()
				+ "com.geniuseoe2012/files/"
				: CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
	}

}

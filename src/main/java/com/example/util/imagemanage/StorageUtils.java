/*
 * Finds writable storage roots on the device and derives a download folder for each card other
 * than the primary one. determineStorageUtils runs the steps in a fixed order. First the mounted
 * primary storage and the dev_mount entries of vold.fstab are gathered into sVold, and unusable
 * directories are dropped. The survivors then become paths, with matching labels and download
 * paths, and the folders are created. The public static fields count, paths, labels and
 * externalDownloadPaths hold the result, and every availability and location query reads them, so
 * those queries report nothing useful before initialization.
 */
package com.example.util.imagemanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.example.AppConstants;
import com.example.util.ToolUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 支持对SD卡的自动搜寻
 * SD卡存储空间查询工具
 */
@SuppressLint("NewApi")
public class StorageUtils{
	/**
	 * Number of usable storage roots; it stays zero until setProperties runs, which keeps both
	 * availability checks false.
	 */
	public static int count = 0;
	/**
	 * labels[i] names paths[i]; both arrays are null until setProperties runs and are replaced on
	 * each initialization.
	 */
	public static String[] labels;
	public static String[] paths;
	
	//SD卡地址
	private static ArrayList<String> sVold = new ArrayList<String>();
	/**
	 * One download folder per storage root except the mounted primary one; getExternalLocation
	 * hands out this list itself.
	 */
	public static ArrayList<String> externalDownloadPaths = new ArrayList<String>();
	
	/**
	 * 初始化工作
	 */
	public static void determineStorageUtils(Context context) {
		// 获得所有SD卡地址
		readVoldFile();
		// 测试地址是否可用
		testAndCleanList();
		// 将地址转化为名称地址映射
		setProperties();
		// 检查并创建外置SD卡对应的下载目录
		checkAndMakeDownloadFolder();
	}
	
	/**
	 * 读取系统文件
	 */
	private static void readVoldFile() {
		// 主存储地址
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Added first, so if it survives cleaning it becomes paths[0] and gets the label 存储卡0.
			sVold.add(Environment.getExternalStorageDirectory().getPath());
		}
		Scanner scanner = null;
		try {
			// A missing file or any exception, such as a dev_mount line with fewer than three
			// space-separated fields, ends parsing here; entries already collected are kept.
			scanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				// 解析文件内容的每行数据.
				if (line.startsWith("dev_mount")) {
					String[] lineElements = line.split(" ");
					// Field index 2 is taken as the path, and anything from a colon on is cut,
					// e.g. "/mnt/ext:1" becomes "/mnt/ext".
					String element = lineElements[2];
					if (element.contains(":")){
						element = element.substring(0, element.indexOf(":"));
					}
					// 过滤usb
					if (!element.contains("usb")) {
						// Keeps the primary path from being added twice when the file lists it
						// too, and drops repeated lines.
						if(!sVold.contains(element)){
							sVold.add(element);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}
	}
	
	/**
	 * 清洗无用目录
	 */
	private static void testAndCleanList() {
		// remove(i--) steps back so that the element shifting into slot i is still tested.
		for (int i = 0; i < sVold.size(); i++) {
			String voldPath = sVold.get(i);
			File file = new File(voldPath);
			if (!file.exists() 
					|| !file.isDirectory()
					|| !file.canWrite()) {
				// 无用目录过滤
				sVold.remove(i--);
			}
		}
	}

	/**
	 * 存储目录命名
	 */
	private static void setProperties() {
		// Snapshot of the surviving roots, in sVold order.
		paths = new String[sVold.size()];
		sVold.toArray(paths);
		// The labels below read count and the download paths, so both are set first.
		count = paths.length;
		externalDownloadPaths = readExternalLocations();
		ArrayList<String> temp = new ArrayList<String>();
		if (sVold.size() > 0) {
			for (int i = 0; i < sVold.size(); i++) {
				// Label is 存储卡 plus the index and a suffix, e.g. the primary root at index 0
				// becomes 存储卡0(内置), a root matching a download path gets (外置), and any other root
				// gets no suffix.
				StringBuffer buffer = new StringBuffer("存储卡");
				buffer.append(i);
				String label = buffer.toString();
				
				if (isInternalSDcard(new File(sVold.get(i)))) {
					label += "(内置)";
				}else if(isExternalSDcard(new File(sVold.get(i)))){
					label += "(外置)";
				}
				temp.add(label);
			}
		}
		
		labels = new String[temp.size()];
		temp.toArray(labels);

		// One label is made per path, so this equals paths.length; clearing sVold lets a later
		// determineStorageUtils call start from an empty list.
		count = Math.min(labels.length, paths.length);
		sVold.clear();
	}
	

	/**
	 * 读取所有外置SD卡对应文件下载路径，并生成路径
	 * @return
	 */
	private static final ArrayList<String> readExternalLocations() {
		ArrayList<String> st = new ArrayList<String>();
		String downloadPath = null;
		// Reads paths, so setProperties must fill that array before calling this.
		for(int i=0;i<paths.length;i++){
			// While the primary storage is mounted, its own path is skipped. Every other path gets
			// "rentatia" appended, e.g. "/mnt/extsd" becomes "/mnt/extsd/rentatia".
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				|| !paths[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				if (paths[i].endsWith("/")) {
					downloadPath = new StringBuffer(paths[i]).append(AppConstants.EXTERNAL_DOWNLOAD_FOLDER_NAME).toString();
				} else {
					downloadPath = new StringBuffer(paths[i]).append("/").append(AppConstants.EXTERNAL_DOWNLOAD_FOLDER_NAME).toString();
				}
				st.add(downloadPath);
			}
		}
		return st;
	}
	
	/**
	 * 内置SD卡是否可用
	 * @return
	 */
	public static final boolean isInternalSDcardAvaliable(){
		// Needs both at least one found root and a mounted primary storage.
		return (count>0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}
	
	/**
	 * 外置SD卡下载路径是否可用
	 * @return
	 */
	public static final boolean isExternalSDcardAvaliable(){
		return (count>0 && externalDownloadPaths.size()>0);
	}
	
	/**
	 * 判断是否为内置SD卡地址
	 * @param dirFile
	 * @return
	 */
	public static final boolean isInternalSDcard(File dirFile){
		boolean flag = false;
		try{
			// Substring test on canonical paths, so the primary directory and anything below it
			// match; an IOException leaves the result false.
			flag = isInternalSDcardAvaliable() && dirFile.getCanonicalPath().contains(Environment.getExternalStorageDirectory().getCanonicalPath());
		}catch(IOException e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 判断是否为外置SD卡地址
	 * @param dirFile
	 * @return
	 */
	public static final boolean isExternalSDcard(File dirFile){
		if(isExternalSDcardAvaliable()){
			for(String extDir : externalDownloadPaths)
				try {
					// Matches when the candidate's canonical path is a substring of a download
					// path, e.g. root "/mnt/extsd" matches "/mnt/extsd/rentatia".
					if (extDir.contains(dirFile.getCanonicalPath())) {
						return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获得内置SD卡的下载地址
	 */
	public static final String getInternalLocation(){
		// Null when unavailable, so callers must check before using it as a directory.
		return isInternalSDcardAvaliable() ? AppConstants.INTERNAL_DOWNLOAD_DIR : null;
	}
	
	/**
	 * 获得所有外置SD卡的下载地址
	 */
	public static final ArrayList<String> getExternalLocation(){
		// Returns the shared list, not a copy, or null when no download path exists.
		return isExternalSDcardAvaliable() ? externalDownloadPaths : null;
	}
	
	/**
	 * 在存储器上创建下载时需要的文件夹
	 */
	public static final void checkAndMakeDownloadFolder(){
		// 在应用SD卡只上创建主目录文件夹
		ToolUtil.createAppDirectory();
		
		// 在所有外置SD卡上创建下载目录
		if(externalDownloadPaths != null && externalDownloadPaths.size() > 0){
			for(String fileDir : externalDownloadPaths){
				ToolUtil.createDirectory(fileDir);
			}
		}
	}
	
	/**
	 * 检查下载目录是否存在
	 * @param filePath
	 * @return
	 */
	public static final boolean isDownloadLocationAvaliable(String filePath) {
		// Blank input and any missing, unreadable or unwritable directory give false.
		if (ToolUtil.isNotBlank(filePath)) {
			File file = new File(filePath);
			return file.isDirectory() 
					&& file.canRead()
					&& file.canWrite();
		}
		return false;
	}
	
	/**
	 * 构建下载目录路径
	 * @return
	 */
	public static final String getDownloadDir(String filePath){
			String baseDir = null;
			if(ToolUtil.isBlank(filePath)){
				return baseDir;
			}
			// Paths containing "ting" or "download" are used as given, without "rentatia".
			if (filePath.contains("ting") || filePath.contains("download")) {
				baseDir = filePath;
			} else if (filePath.endsWith("")) {
				if (filePath.endsWith("/")) {
					baseDir = new StringBuffer(filePath).append(AppConstants.EXTERNAL_DOWNLOAD_FOLDER_NAME).toString();
				} else {
					baseDir = new StringBuffer(filePath).append("/").append(AppConstants.EXTERNAL_DOWNLOAD_FOLDER_NAME).toString();
				}
			}
			return baseDir;
	}
}

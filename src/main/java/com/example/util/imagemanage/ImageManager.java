package com.example.util.imagemanage;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows network images through Universal Image Loader, which MainApplication initialises.
 */
public class ImageManager {

	private static ImageManager instance = new ImageManager();

	public static ImageManager from(Context context) {
		return instance;
	}

	/**
	 * Loads the URL into the view; the default image shows while loading and on failure.
	 */
	public void displayImage(ImageView imageView, String url, int defaultRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

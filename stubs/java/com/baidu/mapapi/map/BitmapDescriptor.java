package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's marker icon: the drawable resource it comes from.
 */
public class BitmapDescriptor {
	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}

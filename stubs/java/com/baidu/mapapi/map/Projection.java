package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's projection: a plain linear one around the map's centre,
 * 256 * 2^zoom pixels for 360 degrees, north up.
 */
public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	private double scale() {
		return 256 * Math.pow(2, map.zoom) / 360;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point(
				(int) Math.round((latLng.longitude - map.target.longitude) * scale() + map.view.getWidth() / 2),
				(int) Math.round((map.target.latitude - latLng.latitude) * scale() + map.view.getHeight() / 2));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(map.target.latitude - (point.y - map.view.getHeight() / 2) / scale(),
				map.target.longitude + (point.x - map.view.getWidth() / 2) / scale());
	}
}

package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's status change: a new zoom level.
 */
public class MapStatusUpdate {
	final float zoom;

	MapStatusUpdate(float zoom) {
		this.zoom = zoom;
	}
}

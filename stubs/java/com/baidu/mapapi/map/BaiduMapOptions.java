package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's options for a new MapView: its start status.
 */
public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}
}

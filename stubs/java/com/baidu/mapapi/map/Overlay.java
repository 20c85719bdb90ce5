package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay: something added to a map, at a z-index.
 */
public class Overlay {
	private int zIndex;

	Overlay(int zIndex) {
		this.zIndex = zIndex;
	}

	public int getZIndex() {
		return zIndex;
	}
}

package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay description, turned into an Overlay when added.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}

/*
 * Setters only store values; the stub LocationClient never reads them, unlike Baidu's, which
 * requests by them.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options. The values are kept as set.
 */
public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	boolean openGps, poiExtraInfo, disableCache;
	String prodName, addrType, coorType;
	int scanSpan, poiNumber, priority;
	float poiDistance;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

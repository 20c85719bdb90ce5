/*
 * Fixed at construction, with no setters, unlike Baidu's BDLocation, whose values have setters.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix: kind, coordinates and address.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude, longitude;
	private String province, city, district;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}

package com.example.android_rentatia;

/**
 * Location holder. success stays false until a fix arrives, and the address fields may stay null.
 */
public class MyLocation {

	public int locType; // 定位类型
	public double latitude; // 定位纬度
	public double longitude; // 定位经度

	public boolean success = false;
	/*
	 * 地址信息：
	 */
	public String province;// 省份信息
	public String city;// 城市信息
	public String district;// 区县信息

}

/*
 * Holds an activity's name, brief, place, and start and end times as text, up to four image paths
 * and its shops.
 */
package com.example.javabean.business;

import java.util.List;

/**
 * Details of one activity and its shops.
 */
public class ActivityInfo {
	public String activityName;
	public String brief;
	public String address;
	public String startTime;
	public String endTime;
	public String imagePath;
	public String imagePath2;
	public String imagePath3;
	public String imagePath4;
	public List<ShopInActivityInfo> shopList;
}

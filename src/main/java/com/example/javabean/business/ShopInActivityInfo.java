package com.example.javabean.business;

/**
 * A shop taking part in an activity.
 */
public class ShopInActivityInfo {
	public String shopId;
	public String shopName;
	public String imagePath;
}

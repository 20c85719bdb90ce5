package com.example.javabean.user;

/**
 * A shop in the member's favourites.
 */
public class UserColloctInfo {
	public String shopId;
	public String shopName;
	public String areaName;
	public String shopTypeName;
	public String shopImage;
	public int score;
}

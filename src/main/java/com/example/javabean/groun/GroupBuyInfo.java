package com.example.javabean.groun;

/**
 * A group-buy offer; groupon holds the JSON text {data:[Groupon]}.
 */
public class GroupBuyInfo {
	public String productId;
	public String productName;
	public String productBrief;
	public String sellPrice;
	public double discountPrice;
	public String details;
	public String groupon;
	public String imagePath;
	public String imagePath2;
	public String imagePath3;
	public String imagePath4;
}

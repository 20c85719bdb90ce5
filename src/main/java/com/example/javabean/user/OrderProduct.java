package com.example.javabean.user;

/**
 * A dish of an order's details.
 */
public class OrderProduct {
	public String productId;
	public String productName;
	public String imagePath;
	public String productCount;
	public String productPrice;
}

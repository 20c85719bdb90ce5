package com.example.javabean.order;

import java.util.List;

import com.example.javabean.ProductL;

/**
 * The order being made at one shop, shared through MainApplication.
 */
public class OrderInfo {
	public String shopId;
	public String shopName;
	public String name;
	public String mobile;
	public String count;
	public double totalMoney;
	public List<ProductL> list;
}

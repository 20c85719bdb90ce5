package com.example.javabean.user;

import java.util.List;

/**
 * Details of one of the member's orders ("getOrderInfo").
 */
public class OrderFormInfo {
	public int orderId;
	public String code;
	public int payType;
	public String amount;
	public String count;
	public String stime;
	public String memberName;
	public String mobile;
	public List<OrderProduct> productList;
}

package com.example.javabean.user;

import java.io.Serializable;

/**
 * One row of the member's order list ("getOrderList").
 */
public class UserOrder implements Serializable {
	public int order_id;
	public String code;
	public String amount;
	public String image;
	public String shop_name;
	public int iscoment;
	public int status;
}

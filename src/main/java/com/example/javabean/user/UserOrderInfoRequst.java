package com.example.javabean.user;

/**
 * Request of "getOrderInfo".
 */
public class UserOrderInfoRequst {
	public String memberId;
	public String orderId;
}

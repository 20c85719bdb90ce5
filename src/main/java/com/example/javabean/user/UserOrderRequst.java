/*
 * Carries the member id, order type and paging values as text.
 */
package com.example.javabean.user;

/**
 * Request of "getOrderList".
 */
public class UserOrderRequst {
	public String memberId;
	public String orderType;
	public String page;
	public String pageSize;
}

/*
 * Carries the member, contact, shop and the dishes ordered, each dish as a ProductInOrderRequst.
 */
package com.example.javabean.order.requst;

import java.util.List;

/**
 * Request of "addOrderForm".
 */
public class OrderRequst {
	public String memberId;
	public String mobile;
	public String shopId;
	public String shopName;
	public String username;
	public List<ProductInOrderRequst> productList;
}

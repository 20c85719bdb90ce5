package com.example.javabean.order.requst;

/**
 * A dish of an OrderRequst.
 */
public class ProductInOrderRequst {
	public String id;
	public int count;
	public String price;
}

package com.example.javabean.groun;

/**
 * Request for the comments of a group-buy offer.
 */
public class GrounCommentsRequst {
	public String productId;
	public String shopId;
	public String page;
	public String pageSize;
}

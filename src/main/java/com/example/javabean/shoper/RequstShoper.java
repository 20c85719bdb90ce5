/*
 * Carries area, position, type, label, paging and sort filters, each as text.
 */
package com.example.javabean.shoper;

/**
 * Request of "queryShopList".
 */
public class RequstShoper {
	public String areaId;
	public String posX;
	public String posY;
	public String typeId;
	public String labelId;
	public String page;
	public String pageSize;
	public String sort;
}

/*
 * Carries paging, area, type and position filters, every value as text.
 */
package com.example.javabean.business;

/**
 * Request of "queryActivityList".
 */
public class BusinessListRequst {
	public String type;
	public String areaId;
	public String start;
	public String pageSize;
	public String posX;
	public String posY;
}

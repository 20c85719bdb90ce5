package com.example.javabean.groun;

/**
 * One line of a group-buy package.
 */
public class Groupon {
	public String content;
	public String spe;
	public String price;
}

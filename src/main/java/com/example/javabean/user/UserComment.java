/*
 * Holds a comment's shop, image, count, amount, time and text, plus a whole-number score.
 */
package com.example.javabean.user;

/**
 * One of the member's comments.
 */
public class UserComment {
	public String shopId;
	public String shopName;
	public String imagePath;
	public String productCount;
	public String amount;
	public String commentTime;
	public String content;
	public int score;
}

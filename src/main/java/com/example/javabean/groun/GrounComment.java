package com.example.javabean.groun;

/**
 * A comment on a group-buy offer.
 */
public class GrounComment {
	public float score;
	public String content;
	public String mobile;
}

package com.example.javabean.business;

/**
 * One row of the activity list ("queryActivityList").
 */
public class BusinessList {
	public String activityId;
	public String activityName;
	public String content;
	public String address;
	public String startTime;
	public String endTime;
	public String imagePath;
}

package com.example.javabean.business;

/**
 * Request to join an activity.
 */
public class JionActionRequst {
	public String activityId;
	public String areaId;
	public String memberId;
	public String mobile;
}

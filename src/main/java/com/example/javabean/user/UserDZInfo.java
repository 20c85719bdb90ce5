/*
 * Holds a booking's ids, guest, mobile, party size, time and status as text; Serializable, so it
 * fits an Intent extra.
 */
package com.example.javabean.user;

import java.io.Serializable;

/**
 * One of the member's table bookings.
 */
public class UserDZInfo implements Serializable {
	public String reservationId;
	public String shopId;
	public String shopName;
	public String name;
	public String mobile;
	public String count;
	public String time;
	public String status;
}

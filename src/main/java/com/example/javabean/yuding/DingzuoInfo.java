package com.example.javabean.yuding;

import java.io.Serializable;

/**
 * A table booking being made; code is the SMS code.
 */
public class DingzuoInfo implements Serializable {
	public String shopId;
	public String name;
	public String mobile;
	public String sexName;
	public String count;
	public String time;
	public String roomFlag;
	public String code;
}

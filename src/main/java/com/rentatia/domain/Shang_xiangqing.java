/*
 * A plain holder for a shop's detail strings: status, bus info, start and end times, four image
 * paths, a brief, street door, telephone and perCapital. All twelve fields have setters, but only
 * busInfo has a getter, so the other values cannot be read back through these methods.
 */
package com.rentatia.domain;

/**
 * Details of a shop, filled by MyJson.
 */
public class Shang_xiangqing {
	/**
	 * Every field stays null until its setter runs, and no setter checks or converts its value.
	 */
	private String status;
	private String busInfo;
	private String startTime;
	private String endTime;
	/**
	 * The four image paths are separate fields rather than a list, so this object holds at most
	 * four of them.
	 */
	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;
	private String shopBrief;
	private String streetDoor;
	private String telephone;
	private String perCapital;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBusInfo() {
		return busInfo;
	}

	public void setBusInfo(String busInfo) {
		this.busInfo = busInfo;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setImagePath1(String imagePath1) {
		this.imagePath1 = imagePath1;
	}

	public void setImagePath2(String imagePath2) {
		this.imagePath2 = imagePath2;
	}

	public void setImagePath3(String imagePath3) {
		this.imagePath3 = imagePath3;
	}

	public void setImagePath4(String imagePath4) {
		this.imagePath4 = imagePath4;
	}

	public void setShopBrief(String shopBrief) {
		this.shopBrief = shopBrief;
	}

	public void setStreetDoor(String streetDoor) {
		this.streetDoor = streetDoor;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPerCapital(String perCapital) {
		this.perCapital = perCapital;
	}
}

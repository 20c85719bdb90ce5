/*
 * A serializable record of a shop summary: id, name, type name, area, label, image path, radius, a
 * position as two strings, and an integer score. The fields are public and also have accessors.
 * posX and posY have only setters, so readers take them straight from the fields.
 */
package com.rentatia.domain;

import java.io.Serializable;

/**
 * A shop in a list, on a map or in the recently viewed table. posX = latitude, posY = longitude.
 */
public class Shoper implements Serializable {
	/**
	 * Because the fields are public, code can write them directly; the setters add no checks, so
	 * both paths give the same result.
	 */
	public String shopId;
	public String shopName;
	public String shopTypeName;
	public String areaName;
	public String labelName;
	public String imagePath;
	public String radius;
	/**
	 * The position is kept as text, so any code that plots it has to parse it and handle text that
	 * is not a number.
	 */
	public String posX;
	public String posY;
	/**
	 * score defaults to 0 when it is never set, while the string fields default to null.
	 */
	public int score;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopTypeName(String shopTypeName) {
		this.shopTypeName = shopTypeName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setPosX(String posX) {
		this.posX = posX;
	}

	public void setPosY(String posY) {
		this.posY = posY;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}

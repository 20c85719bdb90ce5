/*
 * Holds one ordered dish's id, name, image path, count and price. Only the count has a setter.
 */
package com.example.javabean;

/**
 * A dish of an OrderFormInfo.
 */
public class OrderProduct {
	public String productId;
	public String productName;
	public String imagePath;
	public int productCount;
	/**
	 * A number here, whereas ProductL keeps its sellPrice as text.
	 */
	public double productPrice;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public double getProductPrice() {
		return productPrice;
	}
}

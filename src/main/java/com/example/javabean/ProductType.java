package com.example.javabean;

/**
 * A menu section of a shop; count is the number of its dishes in the order.
 */
public class ProductType {
	public int count;
	private String productTypeId;
	private String productTypeName;

	public String getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(String productTypeId) {
		this.productTypeId = productTypeId;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}
}

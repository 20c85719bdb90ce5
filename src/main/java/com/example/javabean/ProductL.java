/*
 * Holds a menu dish's names, image paths, a price kept as text and two counters. Its identity
 * comes from productId alone: both equals and hashCode use only that field. A list or set
 * therefore treats entries with the same id as one dish, even when their counts differ.
 */
package com.example.javabean;

/**
 * A dish of a shop's menu and, in the order list, its ordered count. Two entries with the same
 * productId are the same dish.
 */
public class ProductL {
	public String productId;
	public String productName;
	public String sellPrice;
	public String imagePath;
	public int count;
	public int caiCount;
	private String shopId;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath2() {
		return imagePath2;
	}

	public void setImagePath2(String imagePath2) {
		this.imagePath2 = imagePath2;
	}

	public String getImagePath3() {
		return imagePath3;
	}

	public void setImagePath3(String imagePath3) {
		this.imagePath3 = imagePath3;
	}

	public String getImagePath4() {
		return imagePath4;
	}

	public void setImagePath4(String imagePath4) {
		this.imagePath4 = imagePath4;
	}

	@Override
	public boolean equals(Object o) {
		// An entry with a null productId equals only itself. For example, two new ProductL objects
		// with no id are unequal, though both hash to 0.
		return o == this || o instanceof ProductL && productId != null
				&& productId.equals(((ProductL) o).productId);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id maps to 0.
		return productId == null ? 0 : productId.hashCode();
	}
}

/*
 * Holds a group-buy offer's product and shop ids, with its sell price, discount price and voucher.
 * All of these are kept as text, so callers must parse any price they compute with.
 */
package com.example.javabean;

/**
 * A group-buy offer shown on the shop page.
 */
public class ProductTG {
	private String productId;
	private String shopId;
	private String sellPrice;
	/**
	 * Text like sellPrice, so a null or non-numeric value reaches whoever parses it.
	 */
	private String discountPrice;
	private String voucher;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
}

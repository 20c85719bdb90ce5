package com.example.javabean;

import java.util.List;

/**
 * An existing order passed back to the confirm screen as JSON.
 */
public class OrderFormInfo {
	public String amount;
	public String count;
	public String memberName;
	public String mobile;
	public List<OrderProduct> productList;

	public String getAmount() {
		return amount;
	}

	public String getCount() {
		return count;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getMobile() {
		return mobile;
	}

	public List<OrderProduct> getProductList() {
		return productList;
	}
}

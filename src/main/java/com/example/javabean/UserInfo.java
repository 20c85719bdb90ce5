/*
 * Holds the member's profile. The id, address, head image URL and card have getters only. Name,
 * mobile, sex, age and signature can also be set, e.g. after the member edits them.
 */
package com.example.javabean;

/**
 * The logged-in member, from the login reply's "user_info"; kept as JSON under "LoginInfo".
 */
public class UserInfo {
	public String id;
	public String name;
	public String mobile;
	public String address;
	public String headUrl;
	public String card;
	/**
	 * Private, unlike the fields above, so code outside this class reaches sexName, age and
	 * signature only through their accessors.
	 */
	private String sexName;
	private String age;
	private String signature;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getCard() {
		return card;
	}

	public String getSexName() {
		return sexName;
	}

	public void setSexName(String sexName) {
		this.sexName = sexName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}

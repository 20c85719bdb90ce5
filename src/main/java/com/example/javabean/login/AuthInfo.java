package com.example.javabean.login;

/**
 * Result of a third-party authorisation; ret 0 = success, else msg tells why.
 */
public class AuthInfo {
	public String access_token;
	public String uid;
	public String openid;
	public String expires_in;
	public int ret;
	public String msg;
}

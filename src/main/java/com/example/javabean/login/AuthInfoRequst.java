package com.example.javabean.login;

/**
 * Login request with a third-party token.
 */
public class AuthInfoRequst {
	public String access_token;
	public String uid;
}

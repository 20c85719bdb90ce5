package com.example.javabean.login;

/**
 * Login request with a QQ token.
 */
public class QQAuthInfoRequst {
	public String access_token;
	public String uid;
	public String nickname;
	public String figureurl_qq_2;
}

package com.example.javabean.user;

/**
 * Request of "updatemember".
 */
public class UpdatememberRequst {
	public String memberId;
}

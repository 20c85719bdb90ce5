package com.example.javabean.order;

/**
 * Request carrying only an order code.
 */
public class CodeRequest {
	public String code;
}

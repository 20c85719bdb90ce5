package com.tencent.tauth;

/**
 * Stand-in for the Tencent sign-in SDK's error report.
 */
public class UiError {
	public String errorMessage;
}

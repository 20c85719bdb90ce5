package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push service client. No push service is rebuilt: starting it does
 * nothing.
 */
public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}
}

package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Stand-in for the UnionPay payment plug-in's entry point. No billing service is rebuilt: the
 * payment screen answers "cancel" (unpaid) unless a test has set another answer.
 */
public class UPPayAssistEx {
	public static final int PLUGIN_NOT_FOUND = -1;
	private static final int REQUEST_PAY = 10;

	private static String result = "cancel";

	/**
	 * For tests only: the answer the payment screen gives next.
	 */
	public static void setResultForTest(String payResult) {
		result = payResult;
	}

	/**
	 * The answer the payment screen gives.
	 */
	public static String getResult() {
		return result;
	}

	public static int startPay(Context context, String spId, String sysProvider, String tn,
			String mode) {
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(new Intent(context, PayActivity.class),
					REQUEST_PAY);
		}
		return 0;
	}

	public static void installUPPayPlugin(Context context) {
	}
}

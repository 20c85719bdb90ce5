/*
 * Pays an order in two server steps keyed by its code. getSignature asks for a UnionPay
 * transaction number and starts the payment control with it. When the control returns,
 * onActivityResult reads pay_result, and paySuccess asks the server to mark the order paid. Both
 * requests send the same code through codeParams. The shop name and total come from the shared
 * application orderInfo, which may be null.
 */
package com.example.android_rentatia.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.order.CodeRequest;
import com.example.javabean.order.OrderInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

/**
 * 订单支付: shows the order just submitted (extra "code", shop and total from the order being made)
 * and pays it through UnionPay. Once paid it opens the paid page and returns result 1, which closes
 * the confirm screen.
 */
public class OrderPayActivity extends BaseActivity {
	/**
	 * Order code taken from the launching intent; it is shown on screen and sent in both requests.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderpay_activity);
		initCommen();
		setTitleText("订单支付");
		code = getIntent().getStringExtra("code");
		OrderInfo orderInfo = MainApplication.getApplication().orderInfo;
		// Without an orderInfo, the shop and total keep the layout's text and only the code line
		// is filled.
		if (orderInfo != null) {
			((TextView) findViewById(R.id.order_shop_name)).setText(orderInfo.shopName);
			((TextView) findViewById(R.id.order_total_money)).setText("总价：" + orderInfo.totalMoney);
		}
		((TextView) findViewById(R.id.order_code)).setText("订单号：" + code);
		findViewById(R.id.pay_yinlian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSignature();
			}
		});
	}

	/**
	 * Wraps the code in a CodeRequest, serialized with fastjson as the single "json" parameter
	 * used by both server calls.
	 */
	private RequestParams codeParams() {
		CodeRequest codeRequest = new CodeRequest();
		codeRequest.code = code;
		RequestParams params = new RequestParams();
		params.put("json", JSONObject.toJSONString(codeRequest));
		return params;
	}

	/**
	 * 获取银联支付流水号，成功后启动支付控件
	 */
	private void getSignature() {
		HttpUtilNew.getInstance().get("getSignature", codeParams(), new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				JSONObject json = JSON.parseObject(responseContent);
				// Only status 1 starts payment; tn is passed on unchecked, and the control's
				// answer arrives later in onActivityResult.
				if (json.getIntValue("status") == 1) {
					UPPayAssistEx.startPay(OrderPayActivity.this, null, null, json.getString("tn"), "00");
				} else {
					Toast.makeText(OrderPayActivity.this, "获取签名信息出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(OrderPayActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data shows no message and leaves the order unpaid.
		if (data == null) {
			return;
		}
		// The comparison ignores case, and any other value, null included, counts as not paid.
		if ("success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
			paySuccess();
		} else {
			Toast.makeText(this, "订单未支付", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 支付成功将订单改为已支付状态
	 */
	private void paySuccess() {
		HttpUtilNew.getInstance().get("paySuccess", codeParams(), new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				if (JSON.parseObject(responseContent).getIntValue("status") == 1) {
					Intent intent = new Intent(OrderPayActivity.this, OrderPaySussesActivity.class);
					intent.putExtra("code", code);
					startActivity(intent);
					// Result 1 tells the starting screen that payment went through; finish then
					// removes this page so back does not lead to it.
					setResult(1);
					finish();
				} else {
					Toast.makeText(OrderPayActivity.this, "获取确认信息出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(OrderPayActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
	}
}

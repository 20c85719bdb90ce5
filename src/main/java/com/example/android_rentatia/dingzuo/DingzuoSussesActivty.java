/*
 * Shows the booking-success screen. Its button opens the booking list, passing on the mobile
 * number from the launching intent, then closes this screen. finish sets result code 1 only when
 * that button was used, so other exits leave the result unset.
 */
package com.example.android_rentatia.dingzuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.R;

import personInfo.order.MyDZActivity;

/**
 * 
 * 订座成功
 * 
 *
 */
public class DingzuoSussesActivty extends BaseActivity{
	private boolean isSesses = false;
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzuosusses_activit);
		mobile = getIntent().getStringExtra("mobile");
		initCommen();
		setTitleText("订座成功");
		findViewById(R.id.chakandingdanBtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSesses = true;
				Intent intent = new Intent(DingzuoSussesActivty.this,MyDZActivity.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
				finish();
			}
		});
	}
	public void finish() {
		if (isSesses) {
			setResult(1);
		}
		super.finish();
	};

}

/*
 * Splash screen that fades its layout in over 3000 ms, then opens either the first-run flow or the
 * main screen. Before the fade starts, onCreate starts the application's location client and
 * publishes the vibrator service through a static field on MainApplication. It also restores a
 * saved login from shared preferences into the application's userInfo.
 */
package com.example.android_rentatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.example.javabean.UserInfo;
import com.example.util.SharedPreferencesUtil;
import com.example.util.imagemanage.Logger;

import personInfo.login.FirstFlowActivity;

public class SplashActivity extends Activity {

	private LinearLayout ll_splash;

	private LocationClient mLocClient;
	private MainApplication myApplication;
	private Vibrator mVibrator01 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		getCityCode();
		getData();
		ll_splash = (LinearLayout) findViewById(R.id.ll_splash);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				Intent intent = new Intent(SplashActivity.this,
						MainActivity2.class);
				// isFist clears the stored flag the first time it reads true, so FirstFlowActivity
				// is chosen only once and later launches go to MainActivity2.
				if (isFist())
					intent.setClass(SplashActivity.this,
							FirstFlowActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack so Back doesn't return to it.
				finish();
			}
		});
		alphaAnimation.setDuration(3000);

		ll_splash.startAnimation(alphaAnimation);
	}

	private void getData() {
		// 读取登录
		String result = SharedPreferencesUtil.getInstance(this).getString(
				"LoginInfo");
		// An empty string means no saved login; a parse failure is swallowed and leaves the
		// application's userInfo unchanged.
		if (!"".equals(result)) {
			try {
				Logger.log("loginInfo", "start");
				UserInfo userInfo = JSONObject
						.parseObject(result, UserInfo.class);
				MainApplication.getApplication().userInfo = userInfo;

			} catch (Exception e) {
			}
		}
	}

	private boolean isFist() {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
		boolean isF = sp.getBoolean("isFistOpen");
		if (isF)
			sp.saveBoolean("isFistOpen", false);
		return isF;
	}
	
	@SuppressLint("HandlerLeak")
	public void getCityCode() {
		myApplication = (MainApplication) getApplication();
		mLocClient = myApplication.mLocationClient;
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		MainApplication.mVibrator01 = mVibrator01;
		// Relies on MainApplication having created mLocationClient before this activity runs.
		mLocClient.start();
	}

}

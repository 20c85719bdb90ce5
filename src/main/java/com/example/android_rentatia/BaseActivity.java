/*
 * Base activity that removes the window title, wires the shared header views, reloads the current
 * user from the application on each resume and sends member updates. A subclass sets its content
 * view, then calls initCommen, and only after that setTitleText, which would otherwise hit a null
 * field. updatemember depends on userInfo, which is first set in onResume, and it closes the
 * screen when the server accepts the change.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.javabean.UserInfo;
import com.example.javabean.user.UpdatememberRequst;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

public class BaseActivity extends Activity {
	TextView titileTextView;
	ImageView backBtn;
	ImageView nextBtn;
	TextView cancel;
	TextView save;
	public UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses must call super.onCreate before setContentView, because a window feature can
		// only be requested before content is set.
		super.onCreate(savedInstanceState);
		// 全局的去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	public void initCommen() {
		titileTextView = (TextView) findViewById(R.id.title_text);
		backBtn = (ImageView) findViewById(R.id.backBtn);
		nextBtn = (ImageView) findViewById(R.id.nextBtn);

		cancel = (TextView) findViewById(R.id.cancel);
		save = (TextView) findViewById(R.id.save);

		// Back and cancel both just close the screen; the null checks let a layout leave out
		// either view.
		if (backBtn != null)
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		if (cancel != null)
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	public void setTitleText(String title) {
		titileTextView.setText(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a user set or cleared elsewhere is picked up; it stays null
		// until the first onResume.
		userInfo = MainApplication.getApplication().userInfo;
	}

	public void updatemember(UpdatememberRequst requst) {
		// With no user, nothing is sent and no message is shown.
		if (userInfo != null) {
			requst.memberId = userInfo.id;

			RequestParams params = new RequestParams();
			params.put("json", JSON.toJSONString(requst));
			HttpUtilNew.getInstance().get("updatemember", params,
					new HttpCallback() {

						@Override
						public void onSuccess(String responseContent) {
							try {
								JSONObject json = JSON
										.parseObject(responseContent);
								// For this endpoint status 0 means success and closes the screen.
								// Otherwise the server message is shown. Parse errors are ignored.
								if (json.getIntValue("status") == 0) {
									BaseActivity.this.finish();
								} else {
									Toast.makeText(BaseActivity.this,
											json.getString("message"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onNetError(int statusCode,
								String errorMessage) {

							// The status code and error text are dropped, so every network failure
							// shows the same message.
							Toast.makeText(BaseActivity.this, "网络错误", Toast.LENGTH_LONG).show();
						}

					});
		}
	}
}

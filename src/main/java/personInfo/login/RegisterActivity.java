/*
 * Shows a registration form with phone number, verification code and password fields, and sends
 * those fields to a web endpoint. The back button finishes the activity. The code button posts the
 * number through GetCodeTask, and the confirm button posts all three fields through RegisterTask
 * once none of them is empty. Each task shows a MyDialog before its HttpHelper.jsonPost call runs
 * in the background, dismisses the dialog afterwards and reads an integer status from the JSON
 * reply, where 1 means success. A successful registration opens RegisterSuccessActivity and
 * finishes this screen, and dragging the scroll view hides the soft keyboard.
 */
package personInfo.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.android_rentatia.R;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.example.util.imagemanage.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initView();
	}

	private EditText edit_name;
	private EditText edit_code;
	private EditText edit_pass;
	private String name;
	private String code;
	private String pass;

	public void initView() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		findViewById(R.id.fanhui).setOnClickListener(this);
		findViewById(R.id.register_confirm).setOnClickListener(this);
		findViewById(R.id.getCode).setOnClickListener(this);
		// Resize mode shrinks the layout above the keyboard so the scroll view can still reach
		// every field, and the hidden state keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		register_scroll = (ScrollView) findViewById(R.id.register_scroll);
		register_scroll.setOnTouchListener(this);
	}

	private ScrollView register_scroll;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.register_confirm:
			if (TextUtils.isEmpty(edit_name.getText().toString())
					|| TextUtils.isEmpty(edit_code.getText().toString())
					|| TextUtils.isEmpty(edit_pass.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请将信息填写完整!", 100).show();
			} else {
				// Each valid click starts a new task with execute, so pressing confirm again while
				// one is running sends a second request.
				new RegisterTask(edit_name.getText().toString(), edit_code
						.getText().toString(), edit_pass.getText().toString())
						.execute();
			}
			break;
		case R.id.getCode:
			// Requesting a code needs only the phone field; the code and password fields are not
			// checked here.
			if (TextUtils.isEmpty(edit_name.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入手机号码!", 100).show();
				return;
			}
			new GetCodeTask(edit_name.getText().toString()).execute();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only drag moves hide the keyboard, so taps still reach the fields.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
		}
		// Returning false leaves the event unconsumed, so the scroll view still scrolls on the
		// same drag.
		return false;
	}

	// --------------------------------------------------------------
	class RegisterTask extends AsyncTask<Void, Void, String> {
		private String mobile;
		private String code;
		private String password;

		public RegisterTask(String mobile, String code, String password) {
			this.mobile = mobile;
			this.code = code;
			this.password = password;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			MyDialog.show(RegisterActivity.this, "正在注册!", false);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String SAVE_URL = "https://api.shop.example/page/wap/register";
			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// All three values go to the server as one JSON string in a single form parameter
			// named json, not as separate form fields.
			JSONObject args = new JSONObject();
			try {
				args.put("mobile", mobile);
				args.put("password", password);
				args.put("code", code);
				params.add(new BasicNameValuePair("json", args.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpHelper.jsonPost(SAVE_URL, params);

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			System.out.println("zc result:" + result);
			// No result (HttpHelper gives null on failure) is shown as a server access error. Any
			// other text is parsed as JSON.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "访问服务器异常", Toast.LENGTH_SHORT).show();
			} else {
				Logger.log("HttpUtilNew", "register=" + result);
				try {
					JSONObject js = new JSONObject(result);
					// A reply without an integer status makes getInt throw, which falls through to
					// the catch and its failure toast.
					int status = js.getInt("status");
					if (status == 1) {
						// 注册成功 进入注册成功界面
						Intent intent = new Intent(RegisterActivity.this,
								RegisterSuccessActivity.class);
						startActivity(intent);
						// Finishing here means going back from the success screen does not return
						// to the filled-in form.
						finish();
					} else {
						// Any status other than 1 shows the server's own message text; a reply
						// without a message goes to the catch instead.
						String message = js.getString("message");
						Toast.makeText(getApplicationContext(), message, 100)
								.show();
					}
				} catch (JSONException e) {
					Logger.log("HttpUtilNew", "register=" + e.toString());
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "注册失败!", 100).show();
				}
			}

		}
	}

	// ---------------------------------------------------
	class GetCodeTask extends AsyncTask<Void, Void, String> {
		private String phone;

		public GetCodeTask(String phone) {
			this.phone = phone;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			MyDialog.show(RegisterActivity.this, "正在获取验证吗!", false);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String POST_URL = "https://api.shop.example/page/wap/registerCode";
			// 使用NameValuePair来保存要传递的Post参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject args = new JSONObject();
			try {
				// The key here is mobilePhone, while the registration request uses mobile.
				args.put("mobilePhone", phone);
				params.add(new BasicNameValuePair("json", args.toString()));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return HttpHelper.jsonPost(POST_URL, params);

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result only dismisses the dialog.
			MyDialog.dismiss();
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					int status = js.getInt("status");
					// The message is read before status is checked, so a reply with status 1 but
					// no message field still throws and shows the failure toast.
					String message = js.getString("message");
					if (status == 1) {
						Toast.makeText(getApplicationContext(), "获取验证码成功!", 100)
								.show();
					} else {
						Toast.makeText(getApplicationContext(), message, 100)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取验证码失败!", 100).show();
				}

			}

		}
	}

}

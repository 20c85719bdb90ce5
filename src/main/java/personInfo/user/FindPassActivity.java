/*
 * Lets a user reset a forgotten password in two server round trips: request a verification code
 * for a phone number, then submit the number, code and new password. Button clicks in onClick read
 * the three input fields and start one of two AsyncTasks. Each task shows a progress dialog, posts
 * a JSON string as a single "json" form field on a background thread, and then closes the dialog
 * and reads "status" and "message" from the reply on the UI thread. A successful reset opens the
 * login screen and closes this one.
 */
package personInfo.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.android_rentatia.R;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import personInfo.login.LoginActivity;

/**
 * 找回密码界面
 */
public class FindPassActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private EditText mEtUserName;
	private EditText mEtgetCode;
	private EditText mEtNewPass;

	private ScrollView find_pass_scroll;

	/**
	 * Raw phone number read when a code was last requested; only the code request uses it.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_pass);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.findpass_confirm).setOnClickListener(this);
		findViewById(R.id.btn_getfindpasscode).setOnClickListener(this);
		
		mEtUserName = (EditText) findViewById(R.id.edit_username);
		mEtgetCode = (EditText) findViewById(R.id.edit_findpassgetcode);
		mEtNewPass = (EditText) findViewById(R.id.edit_newpassword);
		
		// Resize mode shrinks the layout above the soft keyboard so the scroll view can still
		// reach every field, and the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		find_pass_scroll = (ScrollView)findViewById(R.id.find_pass_scroll);
		// Dragging inside the scroll view hides the keyboard (see onTouch).
		find_pass_scroll.setOnTouchListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_getfindpasscode:
			userName = mEtUserName.getText().toString();
			// Emptiness is tested on the trimmed text, but the untrimmed value is what gets sent,
			// so " 123 " is passed on with its spaces.
			if (TextUtils.isEmpty(userName.trim())) {
				Toast.makeText(this, "请输入手机号码",100).show();
			} else {
				GetCodeTask getcode=new GetCodeTask(userName);
				getcode.execute();
			}
			break;
		case R.id.findpass_confirm:
			// Unlike the code request, all three values are trimmed before sending; if any of them
			// is blank only a prompt is shown and no request is made.
			String mobile = mEtUserName.getText().toString().trim();
			String code = mEtgetCode.getText().toString().trim();
			String password = mEtNewPass.getText().toString().trim();
			if (TextUtils.isEmpty(mEtUserName.getText().toString().trim()) || TextUtils.isEmpty(mEtgetCode.getText().toString().trim()) || TextUtils.isEmpty(mEtNewPass.getText().toString().trim())) {
				Toast.makeText(this, "请将信息填写完整！",100).show();
			} else {
				FindPassWordTask findPassWordTask=new FindPassWordTask(mobile, password, code);
				findPassWordTask.execute();
			}
			break;
		}
	}

	/**
	 * Submits phone number, new password and verification code; the values are captured at
	 * construction, so later edits to the fields do not affect a running task.
	 */
	class FindPassWordTask extends AsyncTask<Void, Void, String>{
		
		private String mobile;
		private String password;
		private String code;
		
		
		public FindPassWordTask(String mobile, String password, String code) {
			super();
			this.mobile = mobile;
			this.password = password;
			this.code = code;
		}



		protected void onPreExecute() {
			super.onPreExecute();
			// Every path through onPostExecute dismisses this dialog first.
			MyDialog.show(FindPassActivity.this, "请稍后!", false);
		}
		
		
		
		

		@Override
		
		protected String doInBackground(Void... params) {
			// The three values go into one JSON object, e.g.
			// {"mobile":"…","password":"…","code":"…"}, which is sent as the value of a single
			// form field named "json".
			List<NameValuePair> listPair = new ArrayList<NameValuePair>();
			JSONObject json=new JSONObject();
			try {
				json.put("mobile", mobile);
				json.put("password", password);
				json.put("code", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listPair.add(new BasicNameValuePair("json", json.toString()));
			return HttpHelper.jsonPost("https://www.shop.example/page/wap/retrievePassword", listPair);
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			System.out.println("result:"+result);
			// A null result means no usable response; then the dialog closes and nothing else is
			// shown.
			if(result!=null){
				try {
					JSONObject json=new JSONObject(result);
					int status=json.getInt("status");
					String message=json.getString("message");
					// Status 1 means the reset succeeded; any other status shows the server's own
					// message text.
					if(status==1){
						Toast.makeText(getApplicationContext(), "设置新密码成功!", 100).show();
						Intent i=new Intent(FindPassActivity.this,LoginActivity.class);
						startActivity(i);
						// Finishing here keeps the reset screen off the back stack once the login
						// screen is open.
						finish();
					}else {
						Toast.makeText(getApplicationContext(), message, 100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON or lacks "status" or "message" ends up here.
					Toast.makeText(FindPassActivity.this, "找回密码失败!", 100).show();
				}
			}
		};
	}
	
	
	/**
	 * Asks the server to send a verification code to the given phone number and shows the outcome
	 * as a toast.
	 */
	class GetCodeTask extends AsyncTask<Void, Void, String>{
		
		private String mobilePhone;
		
		public GetCodeTask(String mobilePhone) {
			super();
			this.mobilePhone = mobilePhone;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			MyDialog.show(FindPassActivity.this, "正在获取验证码!", false);
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listPairs=new ArrayList<NameValuePair>();
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("mobilePhone", mobilePhone);
				listPairs.add(new BasicNameValuePair("json", jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpHelper.jsonPost("http://www.shop.example/page/wap/registerCode", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			System.out.println("result:"+result);
			if(result!=null){
				try {
					JSONObject jsonObject=new JSONObject(result);
					int status=jsonObject.getInt("status");
					String message=jsonObject.getString("message");
					// Both branches show the server's message, so success and failure differ only
					// in the text the server returns.
					if(status==1){
						Toast.makeText(getApplicationContext(), message, 100).show();
					}else {
						Toast.makeText(getApplicationContext(), message, 100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取验证码失败!", 100).show();
				}
			}else {
				Toast.makeText(getApplicationContext(), "获取验证码失败!", 100).show();
			}
		}

	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only drag moves hide the keyboard, so a plain tap on a field still opens it.
		if(event.getAction() ==MotionEvent.ACTION_MOVE){
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		// Returning false leaves the event unconsumed, so the scroll view still scrolls.
		return false;
	}
}

/*
 * Lets a logged-in user bind a new mobile number in two steps. One button requests a verification
 * code for the typed number; the other sends member id, new number and code to update the mobile.
 * Each request runs as an AsyncTask. Its doInBackground wraps the values in one "json" form field
 * and posts it, and its onPostExecute reads "status" on the UI thread. The user info read in
 * onCreate supplies the member id and receives the new mobile on success.
 */
package personInfo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import personInfo.PersonInfoActivity;

/**
 * 绑定验证码页面
 */
public class ConfirmBindActivity extends Activity implements OnClickListener {

	private EditText edit_getcode;
	private TextView edit_name;
	private int loginStatus;
	private UserInfo userInfo;
	private int status;
	private EditText edit_newphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_phone_confirm);
		initView();
		// userInfo is only loaded when the login status is 1. In any other case it stays null.
		loginStatus = ((MainApplication)getApplication()).getLoginStatus();
		if(loginStatus == 1){

			userInfo = ((MainApplication)getApplication()).getUserInfo();
		}


	}
	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_bind_confirm).setOnClickListener(this);
		findViewById(R.id.btn_getcode).setOnClickListener(this);
		edit_getcode = (EditText) findViewById(R.id.edit_getcode);
		edit_newphone = (EditText) findViewById(R.id.edit_newphone);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent(ConfirmBindActivity.this,PersonInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_getcode:

			// Only emptiness is checked here. The number is sent exactly as typed.
			if(TextUtils.isEmpty(edit_newphone.getText().toString())){

				Toast.makeText(getApplicationContext(), "请输入新的手机号码!", 100).show();
				break;
			}
			GetCodeTask getCodeTask=new GetCodeTask(edit_newphone.getText().toString());
			getCodeTask.execute();
			break;
		case R.id.btn_bind_confirm:

			// Both the code and the new number must be non-empty before the bind request is built.
			if(TextUtils.isEmpty(edit_getcode.getText().toString())||TextUtils.isEmpty(edit_newphone.getText().toString())){
				Toast.makeText(getApplicationContext(), "请将信息填写完整!", 100).show();
				break;
			}
			BindphoneTask bindphoneTask = new BindphoneTask(userInfo.getId(), edit_newphone.getText().toString(), edit_getcode.getText().toString());
			bindphoneTask.execute();
			break;
		}
	}

	class BindphoneTask extends AsyncTask<Void,Void,String>{
		/**
		 * The values are copied at click time, so edits made while the task runs do not change
		 * what is sent.
		 */
		private String memberId;
		private String newMobile;
		private String code;

		public BindphoneTask(String memberId, String newMobile, String code) {
			this.memberId = memberId;
			this.newMobile = newMobile;
			this.code = code;
		}

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("memberId",memberId);
				jsonObject.put("newMobile",newMobile);
				jsonObject.put("code",code);
				// If building the JSON throws, the list stays empty and the post goes out with no
				// "json" field.
				listPairs.add(new BasicNameValuePair("json",jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return HttpHelper.jsonPost("http://www.shop.example/page/wap/updatemobile",listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("bd result:"+result);
			// A null result ends silently, with no toast.
			if(result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Stored in the activity field, unlike the code task, which uses a local
					// variable.
					status = jsonObject.getInt("status");
					// The bind response carries its message under "result", while the code
					// response uses "message".
					String message = jsonObject.getString("result");
					if (status == 1) {
						// Updates the shared UserInfo object and hands it back to the application
						// before opening PersonInfoActivity. This activity itself is left running.
						userInfo.setMobile(newMobile);
						((MainApplication) getApplication()).setUserInfo(userInfo);
						Intent intent = new Intent(ConfirmBindActivity.this, PersonInfoActivity.class);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), "绑定成功!", 100).show();
					} else {

						Toast.makeText(getApplicationContext(), message, 100).show();
					}
				} catch (JSONException e) {
					// Also shown when "status" or "result" is missing, since getInt and getString
					// throw for absent keys.
					Toast.makeText(getApplicationContext(), "绑定失败!", 100).show();
					e.printStackTrace();

				}
			}
		}
	}

	class GetCodeTask extends AsyncTask<Void,Void,String>{
		private String mobilePhone;
		public GetCodeTask(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened before the request and dismissed first thing in onPostExecute, so it closes
			// whatever the outcome.
			MyDialog.show(ConfirmBindActivity.this, "正在获取验证码!", false);
		}

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobilePhone",mobilePhone);
				listPairs.add(new BasicNameValuePair("json",jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpHelper.jsonPost("http://www.shop.example/page/wap/registerCode",listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			System.out.println("result:"+result);
			if(result != null) {

				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.getInt("status");
					String message = jsonObject.getString("message");

					// Both branches show the server's message; status only decides which branch
					// runs.
					if (status == 1) {
						Toast.makeText(getApplicationContext(), message, 100).show();

					} else {
						Toast.makeText(getApplicationContext(), message, 100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取验证码失败!", 100).show();
				}

			} else {
				// A null response gets the same failure toast as an unparseable one.
				Toast.makeText(getApplicationContext(), "获取验证码失败!", 100).show();
			}
		}
	}
}

package personInfo.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import personInfo.user.FindPassActivity;

/**
 * 登录界面: phone and password, QQ (Tencent SDK) or Weibo (web) sign-in. A signed-in user is kept
 * like the other sign-ins do and the screen returns to its caller; from here the user can also
 * register or find a password.
 */
public class LoginActivity extends BaseAuthLoginActivity implements View.OnClickListener {
	private EditText edit_name;
	private EditText edit_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.find_pass).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.xl_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String mobile = edit_name.getText().toString().trim();
			String password = edit_pass.getText().toString().trim();
			if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
				showToast("请输入手机号码和密码!");
			} else {
				login(mobile, password);
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.find_pass:
			startActivity(new Intent(this, FindPassActivity.class));
			break;
		case R.id.qq_login:
			QQLogin();
			break;
		case R.id.xl_login:
			Intent intent = new Intent(this, AuthorizeActivity.class);
			intent.putExtra("lgflag", 2);
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Sends {mobile, password} to "login". Status 1 keeps the user from "user_info" and returns;
	 * otherwise the server's "message" is shown.
	 */
	private void login(String mobile, String password) {
		JSONObject requst = new JSONObject();
		requst.put("mobile", mobile);
		requst.put("password", password);
		RequestParams params = new RequestParams();
		params.put("json", requst.toJSONString());
		HttpUtilNew.getInstance().get("login", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				try {
					JSONObject json = JSON.parseObject(responseContent);
					if (json.getIntValue("status") == 1) {
						setUserInfo(JSON.parseObject(json.getString("user_info"), UserInfo.class));
						setResult(1);
						finish();
					} else {
						showToast(json.getString("message"));
					}
				} catch (Exception e) {
					showToast("登录失败");
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				showToast("登录失败");
			}
		});
	}

	/**
	 * The web sign-in answers 1 once it has kept the user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == 1) {
			finish();
		}
	}
}

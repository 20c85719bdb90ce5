/*
 * Lets a logged-in user change the account password. onClick reads the old, new and confirmation
 * fields, checks them, and starts UpdatepasswordTask. The task posts the member id with the old
 * and new password as one JSON string, then, back on the UI thread, either returns to
 * PersonInfoActivity or shows a toast. The login status is read once in onCreate, so onClick acts
 * on the value it had when the screen opened. onTouch hides the keyboard while the scroll view is
 * dragged.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import personInfo.PersonInfoActivity;

public class UpdatePassActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	private EditText oldpass,newpass,rnewpass;
	private int loginstatus;
	private UserInfo userInfo;
	private ScrollView update_pass_scroll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_pass);
		initView();
		// Only the value 1 lets onClick send a request; any other value shows the login prompt
		// instead.
		loginstatus=MainApplication.getApplication().getLoginStatus();
	}
	private void initView() {
		oldpass=(EditText)findViewById(R.id.edit_oldpass);
		newpass=(EditText)findViewById(R.id.edit_newpass);
		rnewpass=(EditText)findViewById(R.id.edit_r_newpass);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_updatePass).setOnClickListener(this);
		
		// The keyboard starts hidden, and the window resizes when it opens so the scroll view can
		// still bring each field into view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		update_pass_scroll=(ScrollView) findViewById(R.id.update_pass_scroll);
		 update_pass_scroll.setOnTouchListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			// Back starts a new PersonInfoActivity instead of returning to an earlier one, then
			// finishes this screen so it does not stay in the stack.
			Intent intent=new Intent(UpdatePassActivity.this, PersonInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_updatePass:
			// The user record is fetched at click time, and its getId value becomes the memberId
			// sent to the server.
			userInfo = ((MainApplication) this.getApplication()).getUserInfo();
			String getoldpass=oldpass.getText().toString();
			String getnewpass=newpass.getText().toString();
			String getrnewpass=rnewpass.getText().toString();
			// Checks run in order: old password empty, new password empty, then match. An empty
			// confirmation with new "abc" fails the equals test and shows the mismatch toast.
			if(loginstatus==1){
				if(TextUtils.isEmpty(getoldpass)){
					Toast.makeText(getApplicationContext(), "请输入旧密码!", 100).show();
				}else if(TextUtils.isEmpty(getnewpass)){
					Toast.makeText(getApplicationContext(), "请输入新密码!", 100).show();
				}else if(getnewpass.equals(getrnewpass)){
					new UpdatepasswordTask(userInfo.getId(),getoldpass,getnewpass).execute();
				}else{
					Toast.makeText(getApplicationContext(), "新密码和确认新密码输入不一致", 100).show();
				}
			}else{
				Toast.makeText(this, "您还有请登录噢！", 1000).show();
			}
			break;
			
		}
	}
	class UpdatepasswordTask extends AsyncTask<Void, Void, String>{
		private String oldpassword;
		private String newpassword;
		private String memberId;

		public UpdatepasswordTask(String memberId,String oldpassword, String newpassword) {
			super();
			this.oldpassword = oldpassword;
			this.newpassword = newpassword;
			this.memberId=memberId;
		}
		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			// All three values go into one JSON object, which is sent as the single form field
			// named "json".
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("memberId", memberId);
				jsonObject.put("oldpassword", oldpassword);
				jsonObject.put("newpassword", newpassword);
				listPairs.add(new BasicNameValuePair("json",jsonObject.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpHelper.jsonPost("https://www.app-server.example/page/wap/updatepassword", listPairs);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result:"+result);
			// Only status 1 leaves the screen; another status shows the server's message, and a
			// null result or unparsable JSON a failure message.
			if(result != null){
				try {
					JSONObject jsonObject =new JSONObject(result);
					// A reply without a status field makes getInt throw, which lands in the catch
					// below and shows the failure toast.
					int status=jsonObject.getInt("status");
					if(status==1){
						Toast.makeText(getApplicationContext(), "设置新密码成功!", 100).show();
						Intent i = new Intent(UpdatePassActivity.this,PersonInfoActivity.class);
						startActivity(i);
						finish();
					}else{
						// A reply without a message field also throws here and ends in the same
						// catch.
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), 100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "修改密码失败!", 100).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "修改密码失败!", 100).show();
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 if(event.getAction() == MotionEvent.ACTION_MOVE){  
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
	        }  
		// Returning false passes the event on to the ScrollView so scrolling still works. Only
		// ACTION_MOVE hides the keyboard, so a plain tap leaves it open.
		return false;
	}
}

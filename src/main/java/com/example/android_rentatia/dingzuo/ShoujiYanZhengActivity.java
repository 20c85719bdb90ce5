/*
 * Second booking step: takes the DingzuoInfo passed in the intent, shows its phone number, asks
 * the server to send a code to it, and submits the reservation along with the code the user
 * enters. Code sending and reservation saving are separate GET calls through HttpUtilNew, each
 * passing one JSON-encoded "json" parameter. After the server reports success, it opens the
 * success screen and finishes, and finish reports result 1 so the booking form closes too.
 */
package com.example.android_rentatia.dingzuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.R;
import com.example.javabean.yuding.DingzuoInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

/**
 * Second booking step. It requests an SMS code for info.mobile, then submits the
 * reservation with the entered code.
 */
public class ShoujiYanZhengActivity extends BaseActivity {
	
	private TextView yz_tel_text;
	private EditText yzm_edit;
	
	DingzuoInfo info;
	
 	/**
 	 * Set only when the server answers status 1; finish uses it to pick result 1 or
 	 * RESULT_CANCELED.
 	 */
 	private boolean isSesses = false; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoujiyanzheng_act);
		initCommen();
		setTitleText("手机验证");
		getParentData();
		initUI();
		initListener();
	}
	
	private void getParentData() {
		// Expects the extras bundle with a DingzuoInfo under "info", as Dingzuo_Activity puts it.
		info = (DingzuoInfo) getIntent().getExtras().getSerializable("info");
	}

	private void initUI() {
		yz_tel_text = (TextView) findViewById(R.id.yz_tel_text);
		yzm_edit = (EditText) findViewById(R.id.yzm_edit);
		
		yz_tel_text.setText(info.mobile);
	}
	
	private void initListener(){
		findViewById(R.id.yz_getyzm_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				registerCode();
			}
		});
		
		findViewById(R.id.yzm_submit_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or blank code stops the request with a toast; otherwise the code is
				// stored into info, which is then sent as a whole.
				if(!TextUtils.isEmpty(yzm_edit.getText().toString().trim())){
					info.code=yzm_edit.getText().toString().trim();
					sendToNet();
				}else{
					Toast.makeText(ShoujiYanZhengActivity.this, "手机验证码不能空！", Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
	/**
	 * 网络请求  订座
	 */
	private void sendToNet() {
		RequestParams params = new RequestParams();
		params.put("json", JSON.toJSONString(info));
		HttpUtilNew.getInstance().get("saveReservation", params,
				new HttpCallback() {

					@Override
					public void onSuccess(String responseContent) {
						try { 
							JSONObject json = JSON.parseObject(responseContent);
							// getInteger returns an Integer; if "status" is absent, unboxing
							// throws and the catch shows the parse-error toast.
							if (json.getInteger("status") == 1) { // 成功
								isSesses = true;
								Intent intent = new Intent(
										ShoujiYanZhengActivity.this,
										DingzuoSussesActivty.class);
								intent.putExtra("mobile", info.mobile);
								startActivityForResult(intent, 1);
								// isSesses is already true here, so the finish call sets result 1
								// before closing.
								finish();
							} else {
								Toast.makeText(ShoujiYanZhengActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(ShoujiYanZhengActivity.this, "解析异常", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						Toast.makeText(ShoujiYanZhengActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
					}
				});
	}
	
	/**
	 * 获取验证码
	 */
	private void registerCode() {
		RequestParams params = new RequestParams();
		Mobile mobile = new Mobile();
		mobile.mobilePhone = info.mobile;
		params.put("json", JSON.toJSONString(mobile));
		HttpUtilNew.getInstance().get("registerCode", params,
				new HttpCallback(){

					@Override
					public void onSuccess(String responseContent) {
						try { 
							JSONObject json = JSON.parseObject(responseContent);
								// Shows the server's message text whatever status comes back;
								// sending a code never changes any state here.
								Toast.makeText(ShoujiYanZhengActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(ShoujiYanZhengActivity.this, "解析异常", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						Toast.makeText(ShoujiYanZhengActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
					}
		});
	}

	@Override
	public void finish() {
		// Always sets a result, so the caller's onActivityResult sees 1 after a saved booking and
		// RESULT_CANCELED otherwise.
		if(isSesses){
			setResult(1);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the success screen started from sendToNet.
		if(requestCode==1&&resultCode == 1){
			finish();
		}
		
	};
	
	
	/**
	 * Wraps the phone number so the JSON sent to registerCode carries it under the key
	 * "mobilePhone".
	 */
	class Mobile {
		public String mobilePhone;
	}
	
}

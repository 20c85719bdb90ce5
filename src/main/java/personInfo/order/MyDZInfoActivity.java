/*
 * Shows one reservation received from the list screen and lets it be cancelled. onCreate reads the
 * reservation from the "userDZInfo" extra before initView fills the labels and wires up the
 * clicks. The button sends the reservation id to "updateReservation" and finishes the activity
 * when the reply has status 1. Tapping the shop area opens GoodsDetails for that shop.
 */
package personInfo.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.R;
import com.example.javabean.user.UserDZInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

public class MyDZInfoActivity extends BaseActivity {

	private UserDZInfo userDZInfo;
	
	private TextView dzdMobile,dzdName,dzdNum,dzdTime,dzdToast,shopName;
	private Button btn;
	private View dzdShoper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydz_info_activity);
		
		// This must run before initView, which reads userDZInfo fields straight away.
		userDZInfo = (UserDZInfo) this.getIntent().getExtras().getSerializable("userDZInfo");
		initCommen();
		setTitleText("订座详情");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		dzdShoper = findViewById(R.id.dzd_shoper);
		shopName = (TextView) findViewById(R.id.dzd_shopname);
		dzdNum = (TextView) findViewById(R.id.dzd_num);
		dzdTime = (TextView) findViewById(R.id.dzd_time);
		dzdName = (TextView) findViewById(R.id.dzd_name);
		dzdToast = (TextView) findViewById(R.id.dzd_toast);
		dzdMobile = (TextView) findViewById(R.id.dzd_mobile);
		btn =(Button) findViewById(R.id.dzd_btn);

		shopName.setText(userDZInfo.shopName);
		dzdNum.setText(userDZInfo.count +"人");
		dzdTime.setText(userDZInfo.time);
		dzdName.setText(userDZInfo.name);
		dzdMobile.setText(userDZInfo.mobile);
		// only reservations with status "1" can be cancelled
		if("1".equals(userDZInfo.status)){
			dzdToast.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the layout space, unlike GONE, so the rest of the screen does not
			// shift.
			dzdToast.setVisibility(View.INVISIBLE);
			btn.setVisibility(View.INVISIBLE);
		}
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDataFromNet();
			}
		});
		dzdShoper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(MyDZInfoActivity.this,GoodsDetails.class);
					// Concatenating with "" passes shopId as a String extra whatever its field
					// type.
					intent.putExtra("shopId", ""+userDZInfo.shopId);
					startActivity(intent);
			}
		});
	}
	
	private void loadDataFromNet(){
		RequestParams params = new RequestParams();
		DZCRequst requst = new DZCRequst();
		// The request carries only the reservation id, serialized as {"resId": ...} in the "json"
		// form field.
		requst.resId = userDZInfo.reservationId;
		params.put("json", JSON.toJSONString(requst));
		// Unlike the list query, this call goes through get rather than post.
		HttpUtilNew.getInstance().get("updateReservation", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				try {
					JSONObject json = JSON.parseObject(responseContent);
					// The server's message is shown whatever the status, so a refusal also reaches
					// the user.
					Toast.makeText(MyDZInfoActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					// Only status 1 closes the screen, which makes MyDZActivity reload in
					// onResume.
					if(json.getIntValue("status")==1){
						finish();
					}
				} catch (Exception e) {
					// A reply that cannot be parsed shows the same fixed failure text as a network
					// error.
					Toast.makeText(MyDZInfoActivity.this, "取消订座失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(MyDZInfoActivity.this, "取消订座失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Serialized by field name, so resId becomes the "resId" key of the request.
	 */
	public class DZCRequst{
		public String resId;
	}
	
}

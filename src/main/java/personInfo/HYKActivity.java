/*
 * Shows the logged-in user's membership card: the phone number and the "NO."-prefixed card number
 * are blanked on creation and filled only when the application reports login status 1. The back
 * button starts PersonInfoActivity and closes this screen, while the image area opens the
 * usage-detail screen on top of it.
 */
package personInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;

import personInfo.user.UseDetailActivity;

public class HYKActivity extends Activity implements View.OnClickListener {

	private UserInfo userInfo;


	private TextView mobile, card;

	private int loginStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.vip);
		
		// initView must run before changeView, which writes into the TextViews it looks up.
		initView();

		loginStatus = ((MainApplication) getApplication()).getLoginStatus();
		if (loginStatus == 1) {
			userInfo = ((MainApplication) getApplication()).getUserInfo();	
			changeView();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back starts PersonInfoActivity explicitly and then finishes this one.
			Intent intent = new Intent(HYKActivity.this,
					PersonInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.img_layout://查看使用详情
			Intent intent2 = new Intent(HYKActivity.this,
					UseDetailActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	public void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.img_layout).setOnClickListener(this);
		
		mobile = (TextView) findViewById(R.id.mobile);
		card = (TextView) findViewById(R.id.card);
		// 没有加载出来
		mobile.setText("");
		card.setText("");

	}

	public void changeView() {
		mobile.setText(userInfo.getMobile());
		card.setText("NO."+userInfo.getCard());

	}



}

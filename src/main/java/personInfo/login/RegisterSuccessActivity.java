package personInfo.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.android_rentatia.R;

/**
 * 注册成功界面: both its back and its log-in button return to the log-in screen below it.
 */
public class RegisterSuccessActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_suc);
		findViewById(R.id.backlogin_layout).setOnClickListener(this);
		findViewById(R.id.btn_Login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

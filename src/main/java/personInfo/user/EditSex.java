/*
 * Lets the user pick one of three sex options. The selected row gets the gray background and the
 * other two get lowgray. `sex` starts from the "sex" intent extra, and each row tap updates it and
 * moves the highlight. Save writes `sex` to the application's UserInfo through setSexName and
 * stores it with login status 1; cancel just finishes. Saving without tapping a row keeps the
 * value that came in.
 */
package personInfo.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;

/**
 * 修改用户性别
 */
public class EditSex extends Activity implements OnClickListener
{
	public LinearLayout layout_male,layout_female,no_public;

	public UserInfo userInfo;
	public String sex ="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.editsex);
		initView();
	}
	public void initView()
	{
		layout_male = (LinearLayout) findViewById(R.id.male);
		layout_female = (LinearLayout) findViewById(R.id.female);
		no_public = (LinearLayout) findViewById(R.id.no_public);
		// The extra must be present, because equals is called on it. Any value other than 男 or 女
		// highlights the third row.
		sex = getIntent().getStringExtra("sex");
		if(sex.equals("男"))
		{
			layout_male.setBackgroundResource(R.color.gray);
			layout_female.setBackgroundResource(R.color.lowgray);
			no_public.setBackgroundResource(R.color.lowgray);
		}else if(sex.equals("女"))
		{
			layout_male.setBackgroundResource(R.color.lowgray);
			layout_female.setBackgroundResource(R.color.gray);
			no_public.setBackgroundResource(R.color.lowgray);
		}else
		{
			layout_male.setBackgroundResource(R.color.lowgray);
			layout_female.setBackgroundResource(R.color.lowgray);
			no_public.setBackgroundResource(R.color.gray);
		}
		
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.male).setOnClickListener(this);
		findViewById(R.id.female).setOnClickListener(this);
		findViewById(R.id.no_public).setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancel:
			finish();
			break;

		case R.id.save://更改后的sex

			// The UserInfo is fetched only at save time, so the selection is applied to the
			// application's current object.
			userInfo = ((MainApplication) getApplication()).getUserInfo();
			userInfo.setSexName(sex);
			setUserInfo(userInfo);
			finish();
			break;
		case R.id.male:
			sex = "男";
			layout_male.setBackgroundResource(R.color.gray);
			layout_female.setBackgroundResource(R.color.lowgray);
			no_public.setBackgroundResource(R.color.lowgray);
			break;
		case R.id.female:
			sex = "女";
			layout_male.setBackgroundResource(R.color.lowgray);
			layout_female.setBackgroundResource(R.color.gray);
			no_public.setBackgroundResource(R.color.lowgray);
			break;
		case R.id.no_public:
			sex = "不公开";
			layout_male.setBackgroundResource(R.color.lowgray);
			layout_female.setBackgroundResource(R.color.lowgray);
			no_public.setBackgroundResource(R.color.gray);
			break;
		}
	}

	/**
	 * Besides storing the user info, this always sets the login status to 1.
	 */
	private void setUserInfo(UserInfo userInfo)
	{

		((MainApplication) getApplication()).setUserInfo(userInfo);

		((MainApplication) getApplication()).setLoginStatus(1);
	}
}

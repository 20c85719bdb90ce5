/*
 * Edits the user's address. The field is prefilled from the shared user info when the stored
 * address is not blank. Save writes the trimmed text to that object, re-reads the application's
 * user info, and stores it back with login status 1. Cancel opens PersonCenterActivity and closes
 * this screen.
 */
package personInfo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.ToolUtil;

//地址

public class EditArea extends Activity implements OnClickListener
{
	public EditText edarea;
	public UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editarea);
		
		userInfo = MainApplication.getApplication().userInfo;
		edarea = (EditText) findViewById(R.id.edit_area);
		initView();
	}
	public void initView()
	{
		if(ToolUtil.isNotBlank(userInfo.address))
		{
			edarea.setText(userInfo.address);
		}
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cancel:
			Intent intent = new Intent(EditArea.this, PersonCenterActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.save:
			// The text goes onto the object read in onCreate. The next line then takes whatever
			// getUserInfo returns and passes that to setUserInfo.
			userInfo.address = edarea.getText().toString().trim();
			
			userInfo = ((MainApplication) getApplication()).getUserInfo();
			setUserInfo(userInfo);
			finish();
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

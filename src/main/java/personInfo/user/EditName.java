/*
 * Edits the user's name, prefilled from the "name" intent extra. Save rejects text that is blank
 * after trimming and shows a toast. Otherwise it assigns the trimmed name to the application's
 * UserInfo object and finishes. That object is fetched in onResume, which runs before any click
 * can reach the save listener.
 */
package personInfo.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.util.ToolUtil;

/**
 * 修改用户名
 */
public class EditName extends BaseActivity
{
	public EditText edname;
	public UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editname);
		 
		initCommen();
		edname = (EditText) findViewById(R.id.edit_name);
		initView();
	}
	public void initView()
	{
		String name = getIntent().getStringExtra("name");
		edname.setText(name);
		findViewById(R.id.save).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ToolUtil.isBlank(edname.getText().toString().trim()))
				{
					Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				// Writes straight into the shared object from onResume. Nothing else is stored
				// here.
				userInfo.name = edname.getText().toString().trim();

				finish();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-read on every resume so the save listener writes into the application's current
		// UserInfo.
		userInfo = MainApplication.getApplication().userInfo;
	}
}

/*
 * Edit screen for the member's age. The field starts with the "age" extra; save writes the trimmed
 * text into userInfo and closes, with no network call here.
 */
package personInfo.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.R;

/**
 * 修改年龄: saves into the member, which PersonCenterActivity shows and sends on leaving.
 */
public class EditAge extends BaseActivity {
	private EditText edage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editage);
		initCommen();
		edage = (EditText) findViewById(R.id.edit_age);
		edage.setText(getIntent().getStringExtra("age"));
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// userInfo comes from BaseActivity. An empty field stores an empty string rather
				// than keeping the old age.
				userInfo.setAge(edage.getText().toString().trim());
				finish();
			}
		});
	}
}

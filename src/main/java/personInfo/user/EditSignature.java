/*
 * Edit screen for the member's signature. The field starts with the "signature" extra; save writes
 * the trimmed text into userInfo and closes, and nothing is sent from here.
 */
package personInfo.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.R;

/**
 * 个性签名: saves into the member, which PersonCenterActivity shows and sends on leaving.
 */
public class EditSignature extends BaseActivity {
	private EditText edsignature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editsignature);
		initCommen();
		edsignature = (EditText) findViewById(R.id.edit_signature);
		edsignature.setText(getIntent().getStringExtra("signature"));
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming drops leading and trailing spaces, and an empty field saves an empty
				// string over the previous signature. userInfo comes from BaseActivity.
				userInfo.setSignature(edsignature.getText().toString().trim());
				finish();
			}
		});
	}
}

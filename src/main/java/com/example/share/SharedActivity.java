/*
 * Runs as a short-lived screen that always closes after a tap, whichever view was tapped.
 */
package com.example.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.android_rentatia.R;
import com.example.util.ToolUtil;

/**
 * Share dialog for the picture whose relative path comes in the extra "share_image": every share
 * button hands its address to the system's share chooser (ACTION_SEND); cancel closes.
 */
public class SharedActivity extends Activity implements View.OnClickListener {

	/**
	 * The six share targets all get the same plain-text intent, so the choice of button does not
	 * change what is sent.
	 */
	private static final int[] BUTTONS = { R.id.linearLayout_ciclefriend, R.id.linearLayout_weixin,
			R.id.LinearLayout_qqfriend, R.id.LinearLayout_shortmessage, R.id.linearLayout_qzone,
			R.id.LinearLayout_sinaweibo };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_item_dialog);
		// findViewById returns null for an id missing from share_item_dialog, so every listed id
		// must exist there.
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.share_cancel).setOnClickListener(this);
		findViewById(R.id.ly_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the two cancel views counts as a share button.
		if (v.getId() != R.id.share_cancel && v.getId() != R.id.ly_cancel) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, ToolUtil.getPricturURL(getIntent().getStringExtra("share_image")));
			startActivity(Intent.createChooser(send, "分享到"));
		}
		// Also runs after a share; the chooser already started stays open while this dialog
		// closes.
		finish();
	}
}

/*
 * The member centre screen. onCreate binds the text views and sends clicks from fifteen views to
 * onClick. onResume re-reads the member from MainApplication each time the screen returns, so
 * logins and edits made on other screens show up. In onClick, back finishes the screen. When no
 * one is logged in, any other click except browse_notes opens LoginActivity. Otherwise the click
 * opens a member screen, or for btn_exit logs out and redraws.
 */
package personInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.RecentlylookActivity;
import com.example.javabean.UserInfo;

import personInfo.login.LoginActivity;
import personInfo.order.MyCommentActivity;
import personInfo.order.MyDZActivity;
import personInfo.order.MyOrderActivity;
import personInfo.order.ShouChangActivity;
import personInfo.user.ConfirmBindActivity;
import personInfo.user.PersonCenterActivity;
import personInfo.user.UpdatePassActivity;

/**
 * 个人中心: the member's name, phone and signature, and the entries to the member's screens.
 * Logged out, the member box and every member entry lead to log-in.
 */
public class PersonInfoActivity extends Activity implements OnClickListener {
	/**
	 * Refreshed by showUser from MainApplication. onClick uses whether it is null to decide if a
	 * click needs log-in first.
	 */
	private UserInfo userInfo;
	private TextView username, txtPhone, txtSignature, txtBindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info4);
		username = (TextView) findViewById(R.id.username);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtSignature = (TextView) findViewById(R.id.txtSignature);
		txtBindPhone = (TextView) findViewById(R.id.txtBindPhone);
		// Every id listed must exist in person_info4. For a missing id findViewById returns null,
		// and the setOnClickListener call would throw.
		int[] ids = { R.id.back, R.id.layout_txt, R.id.update_name, R.id.layout_dd, R.id.dfk, R.id.dqr, R.id.ls,
				R.id.layout_dz, R.id.layout_sc, R.id.layout_pl, R.id.layout_hyk, R.id.browse_notes, R.id.update_pass,
				R.id.layout_update, R.id.btn_exit };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser();
	}

	/** Shows the member, or the log-in prompt when logged out. */
	private void showUser() {
		// Read on every resume rather than once, because log-in and log-out happen on other
		// screens and through this screen's exit button.
		userInfo = MainApplication.getApplication().userInfo;
		boolean in = userInfo != null;
		findViewById(R.id.wk).setVisibility(in ? View.VISIBLE : View.GONE);
		findViewById(R.id.ts).setVisibility(in ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_exit).setVisibility(in ? View.VISIBLE : View.GONE);
		// Set to empty text when logged out. The name, phone and signature views are not cleared
		// and keep whatever they last showed.
		txtBindPhone.setText(in ? userInfo.getMobile() : "");
		if (in) {
			username.setText(userInfo.getName());
			txtPhone.setText(userInfo.getMobile());
			txtSignature.setText(userInfo.getSignature());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
			return;
		}
		// browse_notes is the only entry allowed without log-in; back has already been handled
		// above.
		if (userInfo == null && id != R.id.browse_notes) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		Intent intent = null;
		switch (id) {
		case R.id.layout_txt:
		case R.id.update_name:
			intent = new Intent(this, PersonCenterActivity.class);
			break;
		case R.id.layout_dd:
			intent = new Intent(this, MyOrderActivity.class);
			break;
		case R.id.dfk:
		case R.id.dqr:
		case R.id.ls:
			intent = new Intent(this, MyOrderActivity.class);
			// dfk, dqr and ls all open MyOrderActivity and differ only by orderType: dfk sends 1,
			// dqr 2 and ls 3. layout_dd sends no orderType at all.
			intent.putExtra("orderType", id == R.id.dfk ? 1 : id == R.id.dqr ? 2 : 3);
			break;
		case R.id.layout_dz:
			intent = new Intent(this, MyDZActivity.class);
			break;
		case R.id.layout_sc:
			intent = new Intent(this, ShouChangActivity.class);
			break;
		case R.id.layout_pl:
			intent = new Intent(this, MyCommentActivity.class);
			break;
		case R.id.layout_hyk:
			intent = new Intent(this, HYKActivity.class);
			break;
		case R.id.browse_notes:
			intent = new Intent(this, RecentlylookActivity.class);
			break;
		case R.id.update_pass:
			intent = new Intent(this, UpdatePassActivity.class);
			break;
		case R.id.layout_update:
			intent = new Intent(this, ConfirmBindActivity.class);
			break;
		case R.id.btn_exit:
			// No intent is made for exit. showUser runs at once, so the screen switches to the
			// logged-out view without waiting for onResume.
			MainApplication.getApplication().exit();
			showUser();
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}

/*
 * Drives the account screens end to end under Robolectric: each test builds a screen, fills its
 * EditText fields through type(), clicks buttons, and checks toasts, started screens,
 * MainApplication's userInfo, the saved "LoginInfo" preference and the users rows in store().
 * Screens chain through next(), which builds whatever activity the previous one started. Steps
 * that wait on a reply are awaited: the wait helpers poll through waitFor until a toast, a
 * finishing screen or a started screen shows up. The QQ and Weibo tests go through the Tencent
 * client and through reachCallback, which feeds AuthorizeActivity's WebView a callback carrying
 * the state it sent.
 */
package personInfo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.AppTestBase;
import com.example.android_rentatia.MainActivity2;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.SplashActivity;
import com.example.javabean.UserInfo;
import com.example.util.SharedPreferencesUtil;
import com.tencent.tauth.Tencent;

import personInfo.PersonInfoActivity;
import personInfo.user.ConfirmBindActivity;
import personInfo.user.FindPassActivity;
import personInfo.user.UpdatePassActivity;

public class AccountTest extends AppTestBase {

	/**
	 * Phone used both for the new account and as the bind target; the refused-registration test
	 * asserts that no users row holds it afterwards.
	 */
	private static final String NEW_PHONE = "13900000009";

	@Test
	public void registerWithSentCodeThenLogInAndNextStartRestoresUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// next() checks that the register button started RegisterActivity before building the
		// screen from that same intent.
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.edit_name, NEW_PHONE);
		register.findViewById(R.id.getCode).performClick();
		waitToast("获取验证码成功!");
		// The code is read back from store() for that phone rather than from any screen, so the
		// test types exactly what was sent.
		type(register, R.id.edit_code, store().code(NEW_PHONE));
		type(register, R.id.edit_pass, "abc123");
		register.findViewById(R.id.register_confirm).performClick();
		waitStarted(register);
		RegisterSuccessActivity success = next(register, RegisterSuccessActivity.class);
		success.findViewById(R.id.btn_Login).performClick();
		// Leaving the success screen only finishes it; the test goes on with the login screen
		// built at the start.
		assertTrue(success.isFinishing());

		logIn(login, NEW_PHONE, "abc123");
		UserInfo user = app().userInfo;
		assertEquals(NEW_PHONE, user.mobile);
		// Dropping the in-memory user leaves only the saved login, so the user the splash screen
		// has afterwards must come from storage.
		app().userInfo = null;
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(user.id, app().userInfo.id);
		assertEquals(NEW_PHONE, app().userInfo.mobile);
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_name, "13800000000");
		login.findViewById(R.id.btn_login).performClick();
		// The empty-field check toasts at once, so it is read directly; the wrong-password case
		// below needs a reply and is awaited.
		assertEquals("请输入手机号码和密码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_pass, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("手机号码或密码错误");
		assertFalse(login.isFinishing());
		assertNull(app().userInfo);
		// An empty string means the refused attempt saved no login.
		assertEquals("", SharedPreferencesUtil.getInstance(login).getString("LoginInfo"));
	}

	@Test
	public void findPasswordThenLogInWithNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_pass).performClick();
		FindPassActivity find = next(login, FindPassActivity.class);
		type(find, R.id.edit_username, "13800000001");
		find.findViewById(R.id.btn_getfindpasscode).performClick();
		waitToast("验证码已发送");
		type(find, R.id.edit_findpassgetcode, store().code("13800000001"));
		type(find, R.id.edit_newpassword, "new777");
		find.findViewById(R.id.findpass_confirm).performClick();
		waitStarted(find);
		// The find-password screen starts a login screen; the new password logging in as id 2 ties
		// that mobile to its users row.
		logIn(next(find, LoginActivity.class), "13800000001", "new777");
		assertEquals("2", app().userInfo.id);
	}

	@Test
	public void changePasswordThenOldOneIsRefused() throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000000", "123456");
		UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		// A wrong old password is refused first; the same screen is then reused with the right
		// one.
		type(update, R.id.edit_oldpass, "000000");
		type(update, R.id.edit_newpass, "abcdef");
		type(update, R.id.edit_r_newpass, "abcdef");
		update.findViewById(R.id.btn_updatePass).performClick();
		waitToast("旧密码错误");
		type(update, R.id.edit_oldpass, "123456");
		type(update, R.id.edit_newpass, "abcdef");
		type(update, R.id.edit_r_newpass, "abcdef");
		update.findViewById(R.id.btn_updatePass).performClick();
		waitStarted(update);
		assertEquals(PersonInfoActivity.class.getName(),
				shadowOf(update).getNextStartedActivity().getComponent().getClassName());

		// A fresh login screen: the old password must now fail and the new one succeed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edit_name, "13800000000");
		type(login, R.id.edit_pass, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("手机号码或密码错误");
		logIn(login, "13800000000", "abcdef");
	}

	@Test
	public void bindMobileChangesUsersMobile() throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000000", "123456");
		ConfirmBindActivity bind = Robolectric.buildActivity(ConfirmBindActivity.class).setup().get();
		type(bind, R.id.edit_newphone, NEW_PHONE);
		bind.findViewById(R.id.btn_getcode).performClick();
		waitToast("验证码已发送");
		type(bind, R.id.edit_getcode, store().code(NEW_PHONE));
		bind.findViewById(R.id.btn_bind_confirm).performClick();
		waitToast("绑定成功!");
		// The users row with id 1, the account logged in above, now holds the bound phone.
		assertEquals(NEW_PHONE, store().find("users", "id", "1").getString("mobile"));
		assertEquals(NEW_PHONE, app().userInfo.mobile);
		assertEquals(PersonInfoActivity.class.getName(),
				shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void qqSignInThroughTencentSavesUser() throws Exception {
		// The stub Tencent keeps one client per app id, so a valid session would carry over
		// between tests; logging out first starts each sign-in with no valid session.
		Tencent.createInstance("YOUR_QQ_APP_ID", app()).logout(app());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		waitFinishing(login);
		// The login screen reports 1 to its caller after a third-party sign-in.
		assertEquals(1, shadowOf(login).getResultCode());
		assertSignedInWith("qq:");
		// The same QQ account signing in again is the same member.
		String id = app().userInfo.id;
		// The stub gives the same openid every time, so the second sign-in must find the existing
		// member rather than add one.
		Tencent.createInstance("YOUR_QQ_APP_ID", app()).logout(app());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		waitFinishing(login);
		assertEquals(id, app().userInfo.id);
	}

	@Test
	public void weiboWebSignInFromLogInSavesUserAndReturnsOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.xl_login).performClick();
		// The Weibo button starts AuthorizeActivity for a result with lgflag 2; that same intent
		// builds the screen under test.
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("lgflag", 0));
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
		reachCallback(auth, "weibo-code");
		waitFinishing(auth);
		assertEquals(1, shadowOf(auth).getResultCode());
		assertSignedInWith("sina:");
		// Handing result 1 back to the login screen must make it finish too.
		shadowOf(login).receiveResult(intent, 1, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logOutFromHomeLeavesNextStartLoggedOut() throws Exception {
		logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000000", "123456");
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// Back on the home screen opens a confirm dialog; its positive button logs out.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A new start must not bring the user back from storage.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNull(app().userInfo);
		assertEquals("", SharedPreferencesUtil.getInstance(home).getString("LoginInfo"));
	}

	/** Weibo is flags 2 and 12 (sinaLogin with its uid), QQ 3 and 13 (qqLogin with the openid). */
	@Test
	public void webSignInSendsEachFlagToItsOwnSite() throws Exception {
		// Index i pairs a flag with the uid prefix its sign-in must produce: 12 with sina:, 13
		// with qq:.
		String[] sites = { "sina:", "qq:" };
		int[] flags = { 12, 13 };
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(app(), AuthorizeActivity.class).putExtra("lgflag", flags[i]);
			AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
			// Each pass sends its own code, code0 then code1.
			reachCallback(auth, "code" + i);
			waitFinishing(auth);
			assertSignedInWith(sites[i]);
		}
		// Flag 14 names no site: the screen opens with nothing to load, and back returns 1.
		AuthorizeActivity none = Robolectric.buildActivity(AuthorizeActivity.class,
				new Intent(app(), AuthorizeActivity.class).putExtra("lgflag", 14)).setup().get();
		none.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(none).getResultCode());
	}

	@Test
	public void registerRefusesMissingFieldsAndWrongCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.edit_name, NEW_PHONE);
		type(register, R.id.edit_pass, "abc123");
		// No code typed yet: the completeness check toasts at once.
		register.findViewById(R.id.register_confirm).performClick();
		assertEquals("请将信息填写完整!", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.getCode).performClick();
		waitToast("获取验证码成功!");
		// Appending a digit makes the typed code differ from the sent one whatever it is, e.g.
		// 4821 becomes 48211.
		type(register, R.id.edit_code, store().code(NEW_PHONE) + "1");
		register.findViewById(R.id.register_confirm).performClick();
		waitToast("验证码错误");
		// A refused code starts no screen and writes no users row.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(store().find("users", "mobile", NEW_PHONE));
		// With the server out of reach the form says so.
		server.stop();
		register.findViewById(R.id.register_confirm).performClick();
		waitToast("访问服务器异常");
		// With the server down, the dialog the code request opens must still close; waitFor polls
		// the latest dialog until it is hidden.
		register.findViewById(R.id.getCode).performClick();
		waitFor("code dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static MainApplication app() {
		return MainApplication.getApplication();
	}

	/**
	 * The id must name an EditText; any other view throws ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Builds the screen the activity started, checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// can be built only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Types both fields, clicks login and waits for the screen to finish; the test relies on a
	 * refused login never finishing, and then checks userInfo holds the typed mobile.
	 */
	private void logIn(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.edit_name, mobile);
		type(login, R.id.edit_pass, password);
		login.findViewById(R.id.btn_login).performClick();
		waitFinishing(login);
		assertEquals(mobile, app().userInfo.mobile);
	}

	/** The signed-in user is a users row of that site, kept under "LoginInfo". */
	private void assertSignedInWith(String site) {
		// Looks up the users row by the in-memory user's id; with no such row, row is null and the
		// next line throws.
		JSONObject row = store().find("users", "id", app().userInfo.id);
		// The whole uid must be the site prefix followed by at least one word character, e.g. qq:
		// plus the stub openid's hex; the uid itself is the failure message.
		assertTrue(row.getString("uid"), row.getString("uid").matches(site + "\\w+"));
		// The saved LoginInfo text must contain the id as a quoted JSON string, e.g. "id":"7".
		assertTrue(SharedPreferencesUtil.getInstance(app()).getString("LoginInfo").contains("\"id\":\"" + row.getString("id")));
	}

	/** Sends the WebView to the callback address with a code and the state it was sent out with. */
	private static void reachCallback(AuthorizeActivity auth, String code) {
		WebView web = (WebView) auth.findViewById(R.id.webview);
		// The state is read from the URL the screen loaded, so the callback echoes the value the
		// screen sent out.
		String state = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("state");
		String callback = "http://www.ximalaya.com/?code=" + code + "&state=" + state;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Whichever of the two hooks the screen's WebViewClient handles the callback in, one call
		// reaches it: onPageStarted runs only when shouldOverrideUrlLoading declined the address.
		if (!client.shouldOverrideUrlLoading(web, callback)) {
			client.onPageStarted(web, callback, null);
		}
	}

	/**
	 * Each wait helper names its condition for waitFor and hands it a Callable that reads the
	 * state afresh on every call, so a toast or a finish that comes later is still seen.
	 */
	private void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private void waitFinishing(final Activity activity) throws Exception {
		waitFor(activity.getLocalClassName() + " finishing", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private void waitStarted(final Activity activity) throws Exception {
		waitFor("a screen started from " + activity.getLocalClassName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeks instead of taking the intent, so next() or getNextStartedActivity can
				// still read it afterwards.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
	}
}

/*
 * Tests the start-up path. The manifest's launcher must be SplashActivity, and once its delay has
 * passed it finishes and starts either the first-run guide or the home screen. The static launch
 * helper advances the main looper past the delay and returns whichever intent the splash started.
 * One test walks the first run through the guide to the home screen's adverts and then checks that
 * a second start skips the guide. The other test seeds the preferences as if the app had already
 * run and checks that the saved login is restored.
 */
package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.util.SharedPreferencesUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import personInfo.login.FirstFlowActivity;

public class StartTest extends AppTestBase {

	/** Starts the launcher activity of the manifest and returns what it opens after the fade. */
	static Intent launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest, so the test fails if another activity
		// is declared as the launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Idling the main looper for 3100 ms runs the splash's delayed step, which must finish the
		// splash and start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideThenHomeWithTheServersAdverts() throws Exception {
		Intent next = launch();
		assertEquals(FirstFlowActivity.class.getName(), next.getComponent().getClassName());
		FirstFlowActivity guide = Robolectric.buildActivity(FirstFlowActivity.class, next).setup().get();
		View button = guide.findViewById(R.id.clickBtn);
		// The guide's button stays hidden until the user reaches the last page, so the pager is
		// moved to index 3 before the button is clicked.
		assertEquals(View.GONE, button.getVisibility());
		((ViewPager) guide.findViewById(R.id.main_vp_picPager)).setCurrentItem(3);
		button.performClick();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

		final MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
		// The first banner only gets a click listener once the adverts reply has been bound, which
		// is why the test polls hasOnClickListeners.
		final ImageView banner = (ImageView) home.viewList.get(0).findViewById(R.id.main_layout_image);
		waitFor("the first advert", new Callable<Boolean>() {
			public Boolean call() {
				return banner.hasOnClickListeners();
			}
		});
		home.viewPager.setCurrentItem(0);
		banner.performClick();
		JSONObject ad = store().find("adverts", "type", "1");
		// The advert's shopOrActivity field decides the extra: "1" sends it as "shopId", and any
		// other value sends it as "activityId". In both cases the value comes from the advert's
		// shopId field.
		String key = "1".equals(ad.getString("shopOrActivity")) ? "shopId" : "activityId";
		assertEquals(ad.getString("shopId"), shadowOf(home).getNextStartedActivity().getStringExtra(key));
		// A second start goes straight home.
		assertEquals(MainActivity2.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void laterStartRestoresTheSavedLogin() {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// Writing isFistOpen as false under that exact key makes the launcher skip the guide, as
		// it would on any start after the first.
		prefs.saveBoolean("isFistOpen", false);
		JSONObject user = store().find("users", "mobile", "13800000000");
		// The saved login is the store's user with the password removed. The restored userInfo
		// must carry that user's mobile number and id.
		user.remove("password");
		prefs.saveString("LoginInfo", user.toJSONString());
		assertEquals(MainActivity2.class.getName(), launch().getComponent().getClassName());
		assertEquals("13800000000", MainApplication.getApplication().userInfo.getMobile());
		assertEquals(user.getString("id"), MainApplication.getApplication().userInfo.id);
	}
}

/*
 * A Robolectric run of the app's start path. StartTest.launch returns the intent the splash screen
 * starts; the guide is built from that intent, and its button is clicked on the last page. The
 * home screen it starts is then run until its advert pages are loaded. It prints what it reaches
 * instead of asserting.
 */
package com.example.android_rentatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import personInfo.login.FirstFlowActivity;

/**
 * Starts the app in its host as Android does, against the running server stand-in (README), and
 * prints each screen it reaches. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent next = StartTest.launch();
		System.out.println("Splash faded, opened " + next.getComponent().getClassName());
		FirstFlowActivity guide = Robolectric.buildActivity(FirstFlowActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.main_vp_picPager);
		System.out.println("First-run guide: " + pager.getAdapter().getCount() + " pages");
		// Moves to the last page, the one on which the guide shows its button, before the click.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.clickBtn).performClick();
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class,
				shadowOf(guide).getNextStartedActivity()).setup().get();
		int loaded = 0;
		// Polls for up to 10 s, idling the main looper so queued callbacks run. Each round
		// recounts the banner pages whose image has a click listener, which is the test's sign
		// that the page's picture has loaded, and the loop stops once all 4 count.
		for (long end = System.currentTimeMillis() + 10000; loaded < 4 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			loaded = 0;
			for (View page : home.viewList) {
				loaded += page.findViewById(R.id.main_layout_image).hasOnClickListeners() ? 1 : 0;
			}
		}
		System.out.println("Home screen " + home.getClass().getName() + " shows: " + texts(home));
		System.out.println("Advert banner: " + loaded + " of 4 pictures from the server");
	}

	private static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Walks the view tree depth first. A TextView with text is printed and not descended into,
		// and views that are neither add nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

/*
 * Robolectric tests for the home screens, category lists, city change, search and QR scan, each
 * run against the StubServer that AppTestBase starts. Tests build activities with Robolectric and
 * use waitFor to idle the main looper until the network answers arrive. They read the next started
 * intent through shadowOf to check where a tap leads. The helpers at the bottom click views, read
 * private fields by reflection, build wait conditions, add shops to the server's store, and fake a
 * camera frame that holds a QR code.
 */
package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.business.Business;
import com.example.android_rentatia.business.BusinessActivity;
import com.example.android_rentatia.view.PullToRefreshListView;
import com.example.javabean.SearchAutoData;
import com.example.javabean.UserInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentatia.domain.Shoper;

import personInfo.PersonInfoActivity;
import personInfo.city.ChangeCityActivity;

/** Home screen, category lists, city, search and scan, against the stand-in server. */
public class HomeBrowsingTest extends AppTestBase {

	/**
	 * Checks MainActivity2's banner and its five top and four category buttons. It then checks
	 * that back asks before leaving. Confirming clears the member, finishes the screen and starts
	 * the launcher home, and destroy cancels the banner timer. A shorter check follows for
	 * MainActivity.
	 */
	@Test
	public void homeBannerButtonsAndBackBeforeLeaving() throws Exception {
		ActivityController<MainActivity2> homeController = Robolectric.buildActivity(MainActivity2.class).setup();
		final MainActivity2 home = homeController.get();
		// Adverts of type 1: the first opens shop 1, the fourth promotion 1.
		assertEquals("1", clickBanner(home, home.viewList, home.viewPager, 0).getStringExtra("shopId"));
		Intent promotion = clickBanner(home, home.viewList, home.viewPager, 3);
		assertEquals(BusinessActivity.class.getName(), promotion.getComponent().getClassName());
		assertEquals("1", promotion.getStringExtra("activityId"));

		// buttons and screens are parallel arrays: entry i of one must match entry i of the other.
		int[] buttons = { R.id.main_top, R.id.change_sc, R.id.shangquan, R.id.gerenzhonxin, R.id.imageView3 };
		Class<?>[] screens = { InfoSerachActivity.class, ChangeCityActivity.class, Business.class,
				PersonInfoActivity.class, CaptureActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i].getName(), click(home, buttons[i]).getComponent().getClassName());
		}
		int[] categories = { R.id.fujin, R.id.woyaoci, R.id.woyaowan, R.id.liren };
		// Each category must send its array index as shopTypeId, so fujin sends 0 and liren sends
		// 3.
		for (int i = 0; i < categories.length; i++) {
			Intent list = click(home, categories[i]);
			assertEquals(WycActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(i, list.getIntExtra("shopTypeId", -1));
		}

		// A member is set first so that the test can see exit clear it back to null.
		MainApplication.getApplication().userInfo = new UserInfo();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertFalse(home.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted to the main looper before the finishing
		// state is checked.
		shadowOf(home.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		assertNull(MainApplication.getApplication().userInfo);
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		homeController.destroy();
		// This only gives true after destroy. On a live timer the no-op task is accepted and the
		// helper returns false.
		assertTrue(timerCancelled(home));

		// The older home screen works the same way; its banner passes the advert's type too.
		ActivityController<MainActivity> oldController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity old = oldController.get();
		Intent shop = clickBanner(old, old.viewList, old.viewPager, 0);
		assertEquals(GoodsDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("type"));
		// On the older screen woyaoci also sends shopTypeId 1, its index in the category list.
		assertEquals(1, click(old, R.id.woyaoci).getIntExtra("shopTypeId", -1));
		oldController.destroy();
		assertTrue(timerCancelled(old));
	}

	/**
	 * With area 101955 set, opens the woyaoci list and checks that it shows exactly four food
	 * shops of that area. It checks that tapping row 1 opens GoodsDetails with that shop's id and
	 * name, that the banner holds four type 2 adverts, and that destroy cancels the timer. Then it
	 * checks LiRenActivity's first shop.
	 */
	@Test
	public void categoryButtonListsShopsOfThatTypeInTheAreaAndRowOpensShop() throws Exception {
		// Set before any screen is built, so the lists are loaded with this area already in place.
		MainApplication.getApplication().areaId = "101955";
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ActivityController<WycActivity> eatController = Robolectric.buildActivity(WycActivity.class,
				click(home, R.id.woyaoci)).setup();
		final WycActivity eat = eatController.get();
		final ListView list = (ListView) eat.findViewById(R.id.listview_shangpin);
		waitFor("the shops", adapterSet(list));
		// The food shops (type 1) of area 101955 only.
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			Shoper shoper = (Shoper) list.getItemAtPosition(i);
			assertEquals("美食", shoper.shopTypeName);
			assertEquals("东城区", shoper.getAreaName());
		}
		// Passes position 1 and id 1. The view is a fresh row from the adapter and is what the
		// item listener receives as its view.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = shadowOf(eat).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Shoper) list.getItemAtPosition(1)).getShopId(), detail.getStringExtra("shopId"));
		assertEquals(((Shoper) list.getItemAtPosition(1)).getShopName(), detail.getStringExtra("shopName"));
		// Its banner is the food banner, type 2.
		waitFor("the banner", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// piclist is private and read by reflection. The check allows for it being null
				// before the banner answer is parsed.
				List<?> ads = (List<?>) field(eat, "piclist");
				return ads != null && ads.size() == 4;
			}
		});
		for (Object ad : (List<?>) field(eat, "piclist")) {
			assertEquals("2", ((Map<?, ?>) ad).get("type"));
		}
		eatController.destroy();
		assertTrue(timerCancelled(eat));

		// The beauty copy keeps its own type 3 and area.
		ActivityController<LiRenActivity> lirenController = Robolectric.buildActivity(LiRenActivity.class).setup();
		ListView beauty = (ListView) lirenController.get().findViewById(R.id.listview_shangpin);
		waitFor("the beauty shops", adapterSet(beauty));
		assertEquals("丽人美发", ((Shoper) beauty.getItemAtPosition(0)).getShopName());
		lirenController.destroy();
		// The controller still returns the destroyed activity, and timerCancelled reads that
		// activity's field.
		assertTrue(timerCancelled(lirenController.get()));
	}

	/**
	 * Checks that the city list has four rows and that choosing row 2 sets areaId to 101955. It
	 * also checks that this starts the home screen with FLAG_ACTIVITY_CLEAR_TOP, and that a home
	 * screen built from that intent shows the city name in txt_city.
	 */
	@Test
	public void changeCitySetsTheAreaAndHomeShowsIt() throws Exception {
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, click(home, R.id.change_sc))
				.setup().get();
		ListView list = (ListView) city.findViewById(R.id.listview);
		waitFor("the cities", adapterSet(list));
		// The fixed entry, then the three cities of the server.
		assertEquals(4, list.getAdapter().getCount());
		// getView builds the row for position 2 directly, so the test can read its text and pass
		// it to performItemClick.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("东城区", ((TextView) row.findViewById(R.id.cty)).getText().toString());
		list.performItemClick(row, 2, 2);
		assertEquals("101955", MainApplication.getApplication().areaId);
		Intent back = shadowOf(city).getNextStartedActivity();
		// The bitmask test checks only CLEAR_TOP, so other flags on the intent are allowed.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		MainActivity2 again = Robolectric.buildActivity(MainActivity2.class, back).setup().get();
		assertEquals("东城区", ((TextView) again.findViewById(R.id.txt_city)).getText().toString());
	}

	/**
	 * Adds ten shops named 小馆1 to 小馆10 and searches that word from the home screen. It checks that
	 * the word is saved as a suggestion, that the first results page fills 12 rows, and that the
	 * footer loads one more shop and then hides.
	 */
	@Test
	public void searchSavesTheWordListsShopsAndNextPageAppends() throws Exception {
		addShops("小馆", 10);
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		InfoSerachActivity search = Robolectric.buildActivity(InfoSerachActivity.class, click(home, R.id.main_top))
				.setup().get();
		EditText input = (EditText) search.findViewById(R.id.edit_input);
		input.setText("小馆");
		Intent results = click(search, R.id.btn_search);
		assertEquals("小馆", results.getStringExtra("shopName"));
		// Typing shows the saved words that match.
		input.setText("馆");
		ListView history = (ListView) search.findViewById(R.id.lv_serach_info);
		// Exactly one suggestion means the search saved the word once.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("小馆", ((SearchAutoData) history.getAdapter().getItem(0)).getContent());

		SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		final ListView list = (ListView) found.findViewById(R.id.listview);
		// Header and footer rows around the shops.
		waitFor("the first page", rows(list, 12));
		// Position 0 is the header, so position 1 is the first shop. The 12 rows are 1 header, 10
		// shops and 1 footer.
		String first = ((Shoper) list.getItemAtPosition(1)).getShopName();
		View footer = (View) list.findViewById(R.id.property_loading).getParent();
		assertEquals("点击载入更多...", ((TextView) footer.findViewById(R.id.property_loading)).getText().toString());
		assertFalse(list.getAdapter().isEnabled(11)); // the footer opens no shop
		footer.performClick();
		// 13 rows are 1 header, 11 shops and 1 footer, so the next page brought a single shop.
		waitFor("the next page", rows(list, 13));
		// The first shop is unchanged, which shows the new page is appended after the existing
		// rows rather than replacing them.
		assertEquals(first, ((Shoper) list.getItemAtPosition(1)).getShopName());
		for (int i = 1; i <= 11; i++) {
			assertTrue(((Shoper) list.getItemAtPosition(i)).getShopName().contains("小馆"));
		}
		// After a page that brought only one shop, the footer is expected to be gone.
		assertEquals(View.GONE, footer.getVisibility());
	}

	/**
	 * Using the same matching shops, checks that a pull refresh drops back to the 12-row first
	 * page and can load more again. It also checks that a word with no matches shows the
	 * no_data_toast view.
	 */
	@Test
	public void searchRefreshStartsAgainAndNothingFoundSaysSo() throws Exception {
		addShops("小馆", 10);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		SearchResultActivity found = Robolectric.buildActivity(SearchResultActivity.class,
				intent.putExtra("shopName", "小馆")).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) found.findViewById(R.id.listview);
		waitFor("the first page", rows(list, 12));
		((View) list.findViewById(R.id.property_loading).getParent()).performClick();
		waitFor("the next page", rows(list, 13));
		// A refresh asks for the first page again and replaces the list, and more can follow.
		list.toRefreshing();
		waitFor("the refreshed page", rows(list, 12));
		((View) list.findViewById(R.id.property_loading).getParent()).performClick();
		waitFor("the next page again", rows(list, 13));

		// new Intent(intent) makes a copy, so changing shopName on the copy leaves the first
		// intent's extra as it was.
		SearchResultActivity none = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent(intent).putExtra("shopName", "没有这家")).setup().get();
		final View noData = none.findViewById(R.id.no_data_toast);
		waitFor("the no-data text", new Callable<Boolean>() {
			public Boolean call() {
				return noData.getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * With camera permission granted and a MediaPlayer kept by beepable, checks that a frame
	 * holding a web address shows the address in txtResult. It also checks that the frame starts
	 * an ACTION_VIEW intent for that address and leaves the player started.
	 */
	@Test
	public void scanningAWebAddressBeepsShowsAndOpensIt() throws Exception {
		// A one-slot array, so that the anonymous listener in beepable can hand the created player
		// back to the test.
		final MediaPlayer[] players = new MediaPlayer[1];
		beepable(players);
		// The permission is granted before the screen is built, so the first surface callback can
		// open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, click(home, R.id.imageView3))
				.setup().get();
		// The surface callbacks are fired by hand so that CaptureActivity opens its camera; the
		// preview is then expected to be running.
		surfaceReady(scan);
		assertTrue(shadowOf(scan.camera).isPreviewing());
		String url = "http://www.shop.example/shop?id=3";
		shadowOf(scan.camera).invokePreviewCallback(frame(url));
		waitFor("the result", shows(scan, url));
		Intent browser = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		// players[0] was filled by the create listener, and the STARTED state means the beep was
		// played.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players[0]).getState());
	}

	/**
	 * Without the permission, checks that the surface opens no camera and that CAMERA is
	 * requested. After the permission is granted and the screen is paused and resumed, a blank
	 * frame yields nothing. The next frame's plain text is shown, and no activity is started.
	 */
	@Test
	public void scanWaitsForTheCameraPermissionAndAFrameWithACode() throws Exception {
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity scan = controller.get();
		surfaceReady(scan);
		assertNull(scan.camera);
		assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
		// Drops the intents started so far, so the later assertNull sees only what the frames
		// cause.
		shadowOf(scan).clearNextStartedActivities();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Pausing and resuming lets the screen try the camera again now that the permission is
		// granted.
		controller.pause().resume();
		// A frame with no code asks for the next; plain text is shown, nothing opens.
		shadowOf(scan.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		shadowOf(scan.camera).invokePreviewCallback(frame("Table 12"));
		waitFor("the text", shows(scan, "Table 12"));
		assertNull(shadowOf(scan).getNextStartedActivity());
	}

	/** Shows the banner page, waits for its image and taps it; returns the screen it starts. */
	private Intent clickBanner(Activity home, final List<View> pages, ViewPager pager,
			final int page) throws Exception {
		// Waits until the page's image has a click listener, which is the sign used here that the
		// advert for that page has loaded.
		waitFor("banner image " + page, new Callable<Boolean>() {
			public Boolean call() {
				return pages.get(page).findViewById(R.id.main_layout_image).hasOnClickListeners();
			}
		});
		// false turns off the scroll animation, so the page is current at once.
		pager.setCurrentItem(page, false);
		pages.get(page).findViewById(R.id.main_layout_image).performClick();
		// getNextStartedActivity gives null when the tap started nothing.
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Each call takes one intent off the shadow's queue of started activities and returns it, or
	 * null if nothing was started.
	 */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Whether the screen's banner timer was cancelled: a cancelled Timer refuses new tasks. */
	public static boolean timerCancelled(Activity screen) throws Exception {
		// Timer.schedule throws IllegalStateException once the timer is cancelled. On a live timer
		// the empty task is scheduled and runs with no effect.
		try {
			((Timer) field(screen, "timerRotate")).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	private static Callable<Boolean> adapterSet(final ListView list) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		};
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Needs the list's adapter to be set already; with a null adapter call throws
				// instead of returning false.
				return list.getAdapter().getCount() == count;
			}
		};
	}

	private static Callable<Boolean> shows(final CaptureActivity scan, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Compares the whole txtResult text, so any extra text around the decoded content
				// fails the condition.
				return text.equals(((TextView) scan.findViewById(R.id.txtResult)).getText().toString());
			}
		};
	}

	/** Copies of shop 2 named word + n, all in the same place. */
	private void addShops(String word, int count) {
		for (int i = 1; i <= count; i++) {
			// clone gives a new top-level object, so changing its id and name leaves shop 2
			// unchanged. With word 小馆 and count 10, this adds ids 101 to 110 named 小馆1 to 小馆10.
			JSONObject shop = (JSONObject) store().find("shops", "shopId", "2").clone();
			shop.put("shopId", String.valueOf(100 + i));
			shop.put("shopName", word + i);
			store().list("shops").add(shop);
		}
	}

	/** Lets the player load any sound and keeps the one created. */
	private static void beepable(final MediaPlayer[] players) {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// A 200 ms sound with no preparation delay, so a player can be prepared and
				// started for any data source.
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// Keeps the last player created, which the scan test reads after the scan.
				players[0] = player;
			}
		});
	}

	/** The system's call once the preview surface exists. */
	private static void surfaceReady(CaptureActivity scan) {
		SurfaceView view = (SurfaceView) scan.findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		// Calls surfaceCreated on every callback registered with the fake holder, as the system
		// does once the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** A 640 × 480 NV21 preview frame (the camera's default size) showing the text as a QR code. */
	private static byte[] frame(String text) throws Exception {
		// NV21 size: 640*480 = 307200 luminance bytes plus half that again for chroma, 460800
		// bytes in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Every byte starts at 255, so the luminance plane is white and only the code's dark
		// modules are set to 0 below.
		Arrays.fill(frame, (byte) 255);
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				if (code.get(x, y)) {
					// The offsets centre the 300-pixel code in the frame: (640-300)/2 = 170 and
					// (480-300)/2 = 90. The index is the row times the width of 640, plus the
					// column.
					frame[(y + 90) * 640 + x + 170] = 0;
				}
			}
		}
		return frame;
	}
}

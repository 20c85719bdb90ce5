/*
 * Tests the promotions section. The home screen's shangquan button opens the Business list for the
 * application's areaId, a type popup filters that list, and each row opens a BusinessActivity
 * detail. The detail shows the activity's dates, address, text and shop grid, and it handles
 * sign-up, the map and sharing. Helpers wait on the asynchronous replies: names and listed poll
 * the rows, detail polls the title view, and signUp polls the toast count. Tests then assert
 * against the store, so the helpers need to run in the order the tests call them.
 */
package com.example.android_rentatia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.example.android_rentatia.AppTestBase;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainActivity2;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.HomeBrowsingTest;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.share.SharedActivity;
import com.example.util.ToolUtil;

import ditu.ActionMap;

public class PromotionTest extends AppTestBase {

	/** The promotion list as the home screen opens it, for the given area. */
	private Business list(String areaId) throws Exception {
		// areaId has to be set on the application before the home screen opens, because the list
		// request reads the area from there.
		MainApplication.getApplication().areaId = areaId;
		MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
		home.findViewById(R.id.shangquan).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Business.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Business.class, intent).setup().get();
	}

	/** The names of the listed activities, once the list has at least min rows. */
	private String names(Business business, final int min) throws Exception {
		// Waits until at least min data rows are present and then joins their names, each followed
		// by ";". One row gives "美食节;" and no rows give "". With min 0 the wait ends at once.
		final ListView view = (ListView) business.findViewById(R.id.listview);
		waitFor("activity list", new Callable<Boolean>() {
			public Boolean call() {
				return rows(view) >= min;
			}
		});
		String names = "";
		// Adapter position 0 is the pull-to-refresh header, so the data rows run from position 1
		// up to and including rows(view).
		for (int i = 1; i <= rows(view); i++) {
			names += ((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.action_item_name)).getText() + ";";
		}
		return names;
	}

	/** The names listed once they are the expected ones (or after the wait, whatever they are). */
	private String listed(final Business business, final String expected) throws Exception {
		// A timeout from waitFor is swallowed so that the assertion in the caller reports the
		// names actually listed, not just that the wait ran out.
		try {
			waitFor(expected, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return expected.equals(names(business, 0));
				}
			});
		} catch (AssertionError e) {
		}
		return names(business, 0);
	}

	/** Rows of the list, less the pull-to-refresh header and the footer. */
	private static int rows(ListView view) {
		// The adapter count includes the header and footer views. For example, a count of 3 with
		// one header and one footer leaves 1 data row.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Picks the type at position in the list's type popup. */
	private void pickType(Business business, int position) {
		// The type grid lives in a PopupWindow that is not part of the activity's view tree, so it
		// is found through the application's latest popup.
		business.findViewById(R.id.zuixin_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView types = (GridView) popup.getContentView().findViewById(R.id.gridView);
		types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
		// Picking a type must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	/** The detail screen of the activity, once its reply has filled it. */
	private BusinessActivity detail(String activityId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class).putExtra("activityId", activityId);
		final BusinessActivity detail = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
		waitFor("activity details", new Callable<Boolean>() {
			public Boolean call() {
				// textView4 holds the activity's name, so the test waits until it has text, which
				// shows that the detail reply has been applied.
				return ((TextView) detail.findViewById(R.id.textView4)).length() > 0;
			}
		});
		return detail;
	}

	/** Signs up with the phone typed in, waiting for the toast. */
	private void signUp(BusinessActivity detail, String mobile) throws Exception {
		// The toast count is recorded before the click. Waiting for it to grow means that the
		// latest toast read afterwards answers this sign-up and not an earlier one.
		final int toasts = ShadowToast.shownToastCount();
		((EditText) detail.findViewById(R.id.baoming_editText)).setText(mobile);
		detail.findViewById(R.id.baomingbutton).performClick();
		waitFor("sign-up answer", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
	}

	/**
	 * Takes the next started intent off the queue and asserts that it targets the given screen
	 * class.
	 */
	private static Intent next(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homePromotionsButtonListsTheDefaultType() throws Exception {
		assertEquals("美食节;", names(list("0"), 1));
	}

	@Test
	public void pickingATypeListsOnlyThatType() throws Exception {
		Business business = list("0");
		names(business, 1);
		pickType(business, 1);
		assertEquals("欢唱周;", listed(business, "欢唱周;"));
		// The header's zuixin label changes to the picked type's name.
		assertEquals("娱乐", ((TextView) business.findViewById(R.id.zuixin)).getText().toString());
	}

	@Test
	public void anAreaListsOnlyItsActivitiesAndATypeWithNoneEmptiesTheList() throws Exception {
		Business business = list("101954");
		assertEquals("美食节;", names(business, 1));
		// No type-2 activity in this area: the reply's data is "" and the list empties.
		pickType(business, 1);
		assertEquals("", listed(business, ""));
		// The list view was told: it holds the header alone.
		assertEquals(1, ((ListView) business.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void aRowOpensItsDetail() throws Exception {
		Business business = list("0");
		names(business, 1);
		ListView view = (ListView) business.findViewById(R.id.listview);
		// Position 1 is the first data row, the one just after the header.
		view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
		assertEquals("1", next(business, BusinessActivity.class).getStringExtra("activityId"));
	}

	@Test
	public void detailShowsDatesAddressTextAndTheShopsGridWhoseCellOpensTheShop() throws Exception {
		BusinessActivity detail = detail("1");
		// The expected dates go through the app's own ToolUtil.timeStringToString, so the test
		// follows whatever display format that method produces.
		assertEquals(ToolUtil.timeStringToString("2025-05-01 09:00:00"), ((TextView) detail.findViewById(R.id.tv_startdate)).getText().toString());
		assertEquals(ToolUtil.timeStringToString("2030-12-31 21:00:00"), ((TextView) detail.findViewById(R.id.tv_enddate)).getText().toString());
		assertEquals("中心路1号广场", ((TextView) detail.findViewById(R.id.textView3)).getText().toString());
		assertEquals("美食节", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.textView5)).getText().toString().startsWith("美食节期间"));
		GridView grid = (GridView) detail.findViewById(R.id.gridView);
		ListAdapter shops = grid.getAdapter();
		assertEquals(3, shops.getCount());
		// Grid cell 2 is the third shop, which is shop 3. Its intent carries the store's name for
		// it and the relative image path, not a full URL.
		grid.performItemClick(shops.getView(2, null, grid), 2, 2);
		Intent shop = next(detail, GoodsDetails.class);
		assertEquals("3", shop.getStringExtra("shopId"));
		assertEquals(store().find("shops", "shopId", "3").getString("shopName"), shop.getStringExtra("shopName"));
		assertEquals("upload/shop3.jpg", shop.getStringExtra("imagePath"));
	}

	@Test
	public void loggedInSignUpIsStoredAndAShortPhoneIsRefused() throws Exception {
		JSONObject user = store().find("users", "id", "1");
		MainApplication.getApplication().userInfo = JSON.parseObject(user.toJSONString(), UserInfo.class);
		MainApplication.getApplication().areaId = "101954";
		BusinessActivity detail = detail("1");
		// A seven-digit number is refused before anything is stored: after the valid sign-up that
		// follows, the store holds exactly one member.
		signUp(detail, "1380000");
		assertEquals("手机号输入不正确", ShadowToast.getTextOfLatestToast());
		signUp(detail, "13912345678");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		List<Object> members = store().list("activityMembers");
		assertEquals(1, members.size());
		JSONObject member = (JSONObject) members.get(0);
		assertEquals("1", member.getString("activityId"));
		// The member's areaId comes from the application's areaId, which is set to 101954 above,
		// and not from the activity's own data.
		assertEquals("101954", member.getString("areaId"));
		assertEquals("1", member.getString("memberId"));
		assertEquals("13912345678", member.getString("mobile"));
	}

	@Test
	public void loggedOutSignUpIsStoredWithoutAMember() throws Exception {
		MainApplication.getApplication().userInfo = null;
		BusinessActivity detail = detail("1");
		signUp(detail, "13912345678");
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertNull(((JSONObject) store().list("activityMembers").get(0)).get("memberId"));
		// A guest sign-up is still sent, with no memberId, and it does not redirect to login or to
		// any other screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void addressOpensTheMapShowingIt() throws Exception {
		BusinessActivity detail = detail("2");
		detail.findViewById(R.id.address).performClick();
		Intent intent = next(detail, ActionMap.class);
		assertEquals("中心路2号广场", intent.getStringExtra("address"));
		ActionMap map = Robolectric.buildActivity(ActionMap.class, intent).setup().get();
		// The map screen takes its title from the address extra and puts a MapView first in its
		// R.id.view layout.
		assertEquals("中心路2号广场", ((TextView) map.findViewById(R.id.title_text)).getText().toString());
		assertTrue(((LinearLayout) map.findViewById(R.id.view)).getChildAt(0) instanceof MapView);
	}

	@Test
	public void shareOpensTheShareScreenWithThePicture() throws Exception {
		BusinessActivity detail = detail("1");
		detail.findViewById(R.id.fenxiangbutton).performClick();
		// The share screen receives the activity's relative image path under "share_image".
		assertEquals("upload/act1.jpg", next(detail, SharedActivity.class).getStringExtra("share_image"));
	}

	@Test
	public void anUnknownActivityLeavesTheDetailEmptyAndItsSignUpFails() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class).putExtra("activityId", "99");
		// detail() is not used here because it would wait for a title that never arrives for
		// unknown activity 99. The controller is kept so that the screen can be destroyed at the
		// end.
		ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class, intent).setup();
		BusinessActivity detail = controller.get();
		signUp(detail, "13912345678");
		assertEquals("报名失败", ShadowToast.getTextOfLatestToast());
		// With no detail data, the shop grid never gets an adapter and the address click starts no
		// map.
		assertNull(((GridView) detail.findViewById(R.id.gridView)).getAdapter());
		detail.findViewById(R.id.address).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Leaving the screen stops its banner timer.
		controller.destroy();
		assertTrue(HomeBrowsingTest.timerCancelled(detail));
	}
}

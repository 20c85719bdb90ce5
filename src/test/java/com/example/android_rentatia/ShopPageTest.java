/*
 * Exercises the shop page (GoodsDetails) and the screens it opens, driving each screen under
 * Robolectric against the data in store(). Most tests build the intent a shop list row would send
 * with listRow, then open the page with open, which blocks until the phone and group-buy count
 * views have text. Buttons are pressed with click, which returns the next intent the activity
 * started, and that intent is often used to build the following screen. The map tests read markers
 * out of the map by reflection, and some tests edit store() before opening a page so that the page
 * reads the changed data.
 */
package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.example.android_rentatia.dingzuo.Dingzuo_Activity;
import com.example.android_rentatia.groupbuying.GroupBuyingActivity;
import com.example.android_rentatia.shop.OtherShoperListActivity;
import com.example.javabean.ProductTG;
import com.example.javabean.UserInfo;
import com.example.share.SharedActivity;
import com.rentatia.domain.Shang_xiangqing;
import com.rentatia.domain.Shoper;
import com.rentatia.json.MyJson;

import ditu.MyMapActivity;
import ditu.ShopListMap;
import ditu.ShopListSearchMap;
import ditu.ShoperMap;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import personInfo.login.LoginActivity;

public class ShopPageTest extends AppTestBase {

	/** The intent of a shop list row (WycActivity, SearchResultActivity): the row's Shoper as "user" and its fields. */
	private Intent listRow(String shopId) {
		// Round-tripping through JSON gives a Shoper that is separate from the store's JSONObject.
		Shoper shoper = JSON.parseObject(store().find("shops", "shopId", shopId).toJSONString(), Shoper.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetails.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", shoper);
		intent.putExtras(bundle);
		intent.putExtra("shopId", shopId);
		intent.putExtra("score", shoper.getScore());
		intent.putExtra("imagePath", shoper.getImagePath());
		intent.putExtra("shopName", shoper.getShopName());
		intent.putExtra("labelName", shoper.getLabelName());
		intent.putExtra("posX", shoper.posX);
		intent.putExtra("posY", shoper.posY);
		return intent;
	}

	/** The shop page for the intent, once the shop and its group-buys have arrived. */
	private GoodsDetails open(Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume. The shop details and
		// group-buys arrive later, so waitFor keeps polling until the phone view and the count
		// view both have text. Asserting before that point would read empty views.
		final GoodsDetails page = Robolectric.buildActivity(GoodsDetails.class, intent).setup().get();
		waitFor("shop page", new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.dianhua).length() > 0 && text(page, R.id.text_count).length() > 0;
			}
		});
		return page;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the intent it started. */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The map screens put their MapView as the first child of the R.id.view layout, so child 0 is
	 * cast directly.
	 */
	private static MapView mapOf(Activity a) {
		return (MapView) ((LinearLayout) a.findViewById(R.id.view)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	private static boolean hasMarkerAt(MapView map, double lat, double lng) throws Exception {
		Field markers = BaiduMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		for (Marker m : (List<Marker>) markers.get(map.getMap())) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void listRowOpensShopPageWithTheServersDetailsAndGroupBuys() throws Exception {
		// A dish without an image path: the page still opens, with the dishes read before it.
		store().find("products", "productId", "102").remove("imagePath");
		GoodsDetails page = open(listRow("1"));
		assertEquals("老街火锅", text(page, R.id.dianming));
		assertEquals("我要吃", text(page, R.id.title_text));
		// telephone is blank for this shop, so the mobile number shows
		assertEquals("13900000001", text(page, R.id.dianhua));
		assertEquals("￥40/人", text(page, R.id.textrenjun));
		assertEquals("09:00-", text(page, R.id.starttime));
		ListView groupBuys = (ListView) page.findViewById(R.id.proTg_list);
		// The list shows two group-buys while the page is collapsed. The expansion test adds a
		// third product for the same shop to cover the collapsed limit.
		assertEquals(2, groupBuys.getAdapter().getCount());
		View row = groupBuys.getAdapter().getView(0, null, groupBuys);
		assertEquals("凭券消费，不找零", ((TextView) row.findViewById(R.id.txt_vouchr)).getText().toString());
		// the struck-through sell price and the deal price each in its own view
		JSONObject deal = store().find("products", "productId", ((ProductTG) groupBuys.getAdapter().getItem(0)).getProductId());
		assertEquals("￥" + deal.getString("sellPrice"), ((TextView) row.findViewById(R.id.txtoldprice)).getText().toString());
		assertEquals("￥" + deal.getString("discountPrice"), ((TextView) row.findViewById(R.id.txtnewprice)).getText().toString());
		// The product strip is visible here. Shop 13 has no menu products, and there the same
		// strip is GONE.
		assertEquals(View.VISIBLE, page.findViewById(R.id.product_layout).getVisibility());
	}

	@Test
	public void callOrderBookGroupBuyAndMapButtonsStartTheirScreens() throws Exception {
		// Shop 2 has both a telephone and a mobile number, so the dial intent shows which of the
		// two the page prefers.
		GoodsDetails page = open(listRow("2"));
		Intent dial = click(page, R.id.layout_phone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// a non-blank telephone wins over the mobile number
		assertEquals("tel:0574-63001002", dial.getDataString());
		Intent order = click(page, R.id.kuaisudingcan);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2", order.getStringExtra("shopId"));
		assertEquals("川味小馆", order.getStringExtra("shopName"));
		assertEquals(Dingzuo_Activity.class.getName(), click(page, R.id.dizuo).getComponent().getClassName());
		ListView groupBuys = (ListView) page.findViewById(R.id.proTg_list);
		// performItemClick with a null view still goes to the list's item listener, which starts
		// the group-buy screen for the product at position 0.
		groupBuys.performItemClick(null, 0, 0);
		Intent groupBuy = shadowOf(page).getNextStartedActivity();
		assertEquals(GroupBuyingActivity.class.getName(), groupBuy.getComponent().getClassName());
		assertEquals("115", groupBuy.getStringExtra("ProductId"));
		assertEquals(ShoperMap.class.getName(), click(page, R.id.address_map).getComponent().getClassName());
		Intent near = click(page, R.id.ditu_imageView_2);
		assertEquals(ShopListSearchMap.class.getName(), near.getComponent().getClassName());
		// The nearby-shops map is given the shop's type id, "1" for shop 2, and not the shop's own
		// id.
		assertEquals("1", near.getStringExtra("shopTypeId"));
		Intent where = click(page, R.id.ditu_imageView);
		assertEquals(MyMapActivity.class.getName(), where.getComponent().getClassName());
		// The intent from the where-am-I button is fed straight into MyMapActivity, so the marker
		// check covers the coordinates that the page put into it.
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, where).setup().get();
		assertTrue(hasMarkerAt(mapOf(map), 30.178, 121.237));
	}

	@Test
	public void moreThanTwoGroupBuysShowTwoUntilExpanded() throws Exception {
		// A third product for shop 1 pushes the group-buy count above two, so the page starts
		// collapsed with more items than it shows.
		JSONObject extra = JSON.parseObject("{\"productId\":\"199\",\"shopId\":\"1\",\"productName\":\"x\",\"sellPrice\":\"10\","
				+ "\"discountPrice\":\"5\",\"voucher\":\"v\",\"groupon\":[]}");
		store().list("products").add(extra);
		GoodsDetails page = open(listRow("1"));
		ListView groupBuys = (ListView) page.findViewById(R.id.proTg_list);
		assertEquals(2, groupBuys.getAdapter().getCount());
		// The count text now reports 3 even though the list holds only two rows.
		assertEquals("全部3条e慈溪", text(page, R.id.text_count));
		// layout_up switches between two rows and all rows. The second press, below, collapses the
		// list back to two.
		page.findViewById(R.id.layout_up).performClick();
		assertEquals(3, groupBuys.getAdapter().getCount());
		// Position 2 only exists once the list is expanded, and it holds the added product 199.
		groupBuys.performItemClick(null, 2, 2);
		assertEquals("199", shadowOf(page).getNextStartedActivity().getStringExtra("ProductId"));
		page.findViewById(R.id.layout_up).performClick();
		assertEquals(2, groupBuys.getAdapter().getCount());
	}

	@Test
	public void bookmarkWhileLoggedInSavesTheShopOnce() throws Exception {
		// Logging in means putting a UserInfo on the application. It is parsed from the store's
		// user with this mobile number, whose id "1" becomes the favourite's memberId.
		MainApplication.getApplication().userInfo = JSON.parseObject(
				store().find("users", "mobile", "13800000000").toJSONString(), UserInfo.class);
		GoodsDetails page = open(listRow("3"));
		// Bookmarking runs in the background, so the test waits for the toast before it counts the
		// stored favourites.
		page.findViewById(R.id.scBtn).performClick();
		waitFor("saved toast", toast("收藏成功"));
		assertEquals(1, store().list("favourites").size());
		assertEquals("1", store().list("favourites").getJSONObject(0).getString("memberId"));
		assertEquals("3", store().list("favourites").getJSONObject(0).getString("shopId"));
		// The second press must be refused: the favourites list still holds exactly one entry
		// afterwards.
		page.findViewById(R.id.scBtn).performClick();
		waitFor("already saved toast", toast("您已经收藏过了，不能重复收藏了"));
		assertEquals(1, store().list("favourites").size());
	}

	@Test
	public void bookmarkWhileLoggedOutOpensLogIn() throws Exception {
		GoodsDetails page = open(listRow("3"));
		// With no userInfo set, the bookmark button opens login at once and no request adds a
		// favourite.
		assertEquals(LoginActivity.class.getName(), click(page, R.id.scBtn).getComponent().getClassName());
		assertEquals(0, store().list("favourites").size());
	}

	/**
	 * Builds a condition for waitFor that is true once the latest toast shown has exactly this
	 * text. An earlier toast with the same text would also satisfy it.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void introductionShowsBriefHoursBusPhoneAndPictures() throws Exception {
		GoodsDetails page = open(listRow("1"));
		// The controller is kept so that the activity can be destroyed later, which lets the test
		// check that its picture timer is cancelled.
		ActivityController<ShopIntroductionActivity> controller = Robolectric
				.buildActivity(ShopIntroductionActivity.class, click(page, R.id.jieshao)).setup();
		ShopIntroductionActivity intro = controller.get();
		assertEquals("老街火锅", text(intro, R.id.shopName));
		assertEquals("老街火锅，环境整洁，服务周到。", text(intro, R.id.shopbrief));
		assertEquals("09:00-21:30", text(intro, R.id.work_time));
		assertEquals("1路、5路公交中心站下车", text(intro, R.id.nearby_rote));
		assertEquals("13900000001", text(intro, R.id.phone_number));
		// The picture pager holds four pages for shop 1, one for each of the shop's image paths.
		assertEquals(4, ((ViewPager) intro.findViewById(R.id.main_vp_picPager)).getAdapter().getCount());
		controller.destroy();
		assertTrue(HomeBrowsingTest.timerCancelled(intro));
	}

	@Test
	public void otherShopsListsTheTypesOtherShopsAndARowOpensOne() throws Exception {
		// Shop 13 has no menu products, so the kuaisudingcan button, which opens the order screen
		// for shop 2, opens the other-shops list here.
		GoodsDetails page = open(listRow("13"));
		// no menu products: the product strip hides
		assertEquals(View.GONE, page.findViewById(R.id.product_layout).getVisibility());
		Intent others = click(page, R.id.kuaisudingcan);
		assertEquals(OtherShoperListActivity.class.getName(), others.getComponent().getClassName());
		OtherShoperListActivity list = Robolectric.buildActivity(OtherShoperListActivity.class, others).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.pullToRefreshExpandableListView);
		// The list fills from a request after setup, so the test waits for the first row before it
		// counts the rows.
		waitFor("other shops", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, rows.getAdapter().getCount());
		// Only one other shop is listed, shop 14, so the list leaves out shop 13 itself.
		assertEquals("欢唱KTV", ((Shoper) rows.getAdapter().getItem(0)).getShopName());
		rows.performItemClick(null, 0, 0);
		Intent shop = shadowOf(list).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("14", shop.getStringExtra("shopId"));
		// A row passes the whole Shoper under "user", the same as listRow does. That extra is what
		// makes the visit count for the recently-viewed list.
		assertNotNull(shop.getSerializableExtra("user"));
	}

	@Test
	public void shareHandsThePictureToTheSystemShareAndCancelCloses() throws Exception {
		GoodsDetails page = open(listRow("1"));
		Intent share = click(page, R.id.fenxiang);
		// The share screen is built from the page's share intent. Tapping its weixin row hands the
		// image URL to the system chooser as a plain-text ACTION_SEND.
		SharedActivity dialog = Robolectric.buildActivity(SharedActivity.class, share).setup().get();
		Intent chooser = click(dialog, R.id.linearLayout_weixin);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the full image URL, with the site prefix in front of the relative
		// upload path that the store holds.
		assertEquals("http://www.shop-images.example/upload/shop1_1.jpg", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(dialog.isFinishing());
		// A second screen is built from the same intent so that the cancel path starts from a
		// fresh state.
		SharedActivity cancelled = Robolectric.buildActivity(SharedActivity.class, share).setup().get();
		assertNull(click(cancelled, R.id.share_cancel));
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void recentlyViewedListsTheShopsOpenedFromListsAndARowOpensOne() throws Exception {
		// Only pages opened with a "user" extra are recorded. The list keeps them in the order
		// they were opened, oldest first.
		open(listRow("1"));
		open(listRow("2"));
		// a map's pop-up passes no "user": not recorded
		open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetails.class).putExtra("shopId", "3"));
		RecentlylookActivity recent = Robolectric.buildActivity(RecentlylookActivity.class).setup().get();
		ListView rows = (ListView) recent.findViewById(R.id.lv_recently);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("老街火锅", ((Shoper) rows.getAdapter().getItem(0)).getShopName());
		assertEquals("川味小馆", ((Shoper) rows.getAdapter().getItem(1)).getShopName());
		rows.performItemClick(null, 0, 0);
		Intent shop = shadowOf(recent).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
		// Opened again from here, the shop is listed once, as the latest.
		open(shop);
		// A fresh RecentlylookActivity re-reads the saved list. The count stays 2 and shop 1 moves
		// from index 0 to index 1, so reopening a shop moves it to the end and does not add a
		// second entry.
		rows = (ListView) Robolectric.buildActivity(RecentlylookActivity.class).setup().get().findViewById(R.id.lv_recently);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("老街火锅", ((Shoper) rows.getAdapter().getItem(1)).getShopName());
	}

	@Test
	public void shoperMapMarksTheShopAndItsPopUpOpensTheShopPage() throws Exception {
		GoodsDetails page = open(listRow("1"));
		ShoperMap map = Robolectric.buildActivity(ShoperMap.class, click(page, R.id.address_map)).setup().get();
		MapView view = mapOf(map);
		assertTrue(hasMarkerAt(view, 30.15, 121.222));
		// The marker's coordinates are projected to a screen point, and an ACTION_UP at that point
		// is sent as a tap on the marker. The tap adds the pop-up as the map view's last child.
		android.graphics.Point p = view.getMap().getProjection().toScreenLocation(new LatLng(30.15, 121.222));
		view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, p.x, p.y, 0));
		View pop = view.getChildAt(view.getChildCount() - 1);
		assertEquals("老街火锅", ((TextView) pop.findViewById(R.id.shopname)).getText().toString());
		pop.performClick();
		Intent shop = shadowOf(map).getNextStartedActivity();
		assertEquals(GoodsDetails.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopId"));
	}

	@Test
	public void shopListMapMarksEachShopItIsGiven() throws Exception {
		JSONObject one = store().find("shops", "shopId", "1"), two = store().find("shops", "shopId", "2");
		// A shop without coordinates gets no marker and the others still do.
		JSONObject blank = (JSONObject) store().find("shops", "shopId", "3").clone();
		blank.put("posX", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListMap.class)
				.putExtra("json", JSON.toJSONString(Arrays.asList(one, blank, two)));
		MapView view = mapOf(Robolectric.buildActivity(ShopListMap.class, intent).setup().get());
		assertTrue(hasMarkerAt(view, one.getDoubleValue("posX"), one.getDoubleValue("posY")));
		assertTrue(hasMarkerAt(view, two.getDoubleValue("posX"), two.getDoubleValue("posY")));
	}

	@Test
	public void shopDetailReplyKeepsEachOfItsFourImagePaths() throws Exception {
		// Wraps shop 1 in a reply of the form {"status":"1","data":{...}} and passes it to
		// MyJson.shangjia_xian, without opening any screen.
		JSONObject reply = new JSONObject();
		reply.put("status", "1");
		reply.put("data", store().find("shops", "shopId", "1"));
		Shang_xiangqing detail = new MyJson().shangjia_xian(reply.toJSONString());
		for (int i = 1; i <= 4; i++) {
			// The four paths are private fields named imagePath1 to imagePath4 and are read by
			// reflection. Each one must hold its own value, from upload/shop1_1.jpg to
			// upload/shop1_4.jpg.
			Field path = Shang_xiangqing.class.getDeclaredField("imagePath" + i);
			path.setAccessible(true);
			assertEquals("upload/shop1_" + i + ".jpg", path.get(detail));
		}
	}

	@Test
	public void shopListSearchMapPutsMeAtTheDeviceFixAndMarksTheTypesShops() throws Exception {
		// The search map centres on the device's location, so the location client is started
		// first. The test then waits until the application has a latitude other than zero before
		// it opens the map.
		MainApplication.getApplication().mLocationClient.start();
		waitFor("location fix", new Callable<Boolean>() {
			public Boolean call() {
				return MainApplication.getApplication().latitude != 0;
			}
		});
		GoodsDetails page = open(listRow("1"));
		ShopListSearchMap map = Robolectric.buildActivity(ShopListSearchMap.class, click(page, R.id.ditu_imageView_2))
				.setup().get();
		final MapView view = mapOf(map);
		// The markers come from an asynchronous shop query for the type, so the test waits for one
		// of them and then checks the second one directly.
		waitFor("shop markers", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return hasMarkerAt(view, 30.154, 121.225);
			}
		});
		assertTrue(hasMarkerAt(view, 30.17, 121.24));
	}
}

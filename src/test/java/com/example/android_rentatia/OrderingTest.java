/*
 * Drives the ordering flow through Robolectric activities that talk to the local StubServer:
 * browsing dishes by category in OrderActivity, building the cart kept on MainApplication (plist
 * and orderInfo), confirming and submitting in OrderComfireActivity, paying through the UnionPay
 * plugin and reaching the paid page, plus the group-buy and older order screens. The cart lives on
 * the application object, so tests seed it or read it back through app(). Server-side results are
 * read from store() collections. Replies arrive asynchronously, so assertions come after waitFor
 * conditions. The row helper forces a layout so list children exist to click.
 */
package com.example.android_rentatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.dingzuo.Dingzuo_Activity;
import com.example.android_rentatia.groupbuying.GroupBuyingActivity;
import com.example.android_rentatia.order.OrderComfireActivity;
import com.example.android_rentatia.order.OrderPayActivity;
import com.example.android_rentatia.order.OrderPaySussesActivity;
import com.example.javabean.ProductL;
import com.example.javabean.UserInfo;
import com.example.javabean.order.OrderInfo;
import com.example.stubserver.StubServer;
import com.sun.net.httpserver.HttpExchange;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import personInfo.login.LoginActivity;

/** Dishes, cart, confirm, submit, pay, group-buy, against the stand-in server. */
public class OrderingTest extends AppTestBase {

	private MainApplication app() {
		return MainApplication.getApplication();
	}

	/**
	 * Converts the stored user with mobile 13800000000 into the UserInfo bean the app keeps. The
	 * round trip goes through a JSON string so the bean gets the stored field values.
	 */
	private UserInfo seedUser() {
		return JSON.parseObject(store().find("users", "mobile", "13800000000").toJSONString(), UserInfo.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lays the list out and returns the row of the adapter position. */
	private static View row(ListView list, int position) {
		// A list has no child views until it is measured and laid out. A fixed 480 by 2000 area is
		// used, so short test lists have every row on screen.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition before the lookup.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * The adapter is filled by a server reply, so the wait checks the row count and the first
	 * dish's name together. The name check tells a freshly loaded category apart from the one
	 * shown before.
	 */
	private void waitForRows(final Activity a, final int listId, final int rows, final String first) throws Exception {
		waitFor("rows of " + first, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) a.findViewById(listId);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows
						&& first.equals(((ProductL) list.getAdapter().getItem(0)).productName);
			}
		});
	}

	/**
	 * Shop 1's first category holds two dishes, the first being 水煮鱼. The other tests open the menu
	 * with this call.
	 */
	private OrderActivity openMenu() throws Exception {
		Intent intent = new Intent().putExtra("shopId", "1").putExtra("shopName", "老街火锅");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		waitForRows(a, R.id.detail_food_List, 2, "水煮鱼");
		return a;
	}

	private String badge(OrderActivity a, int position) {
		View row = row((ListView) a.findViewById(R.id.menu_List), position);
		// A category's count badge is the f_03 view. When it is hidden, the result is "" rather
		// than its stale text, so tests can assert that a category has no dishes.
		return row.findViewById(R.id.f_03).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(R.id.txt_count)).getText().toString() : "";
	}

	@Test
	public void dishesOfTwoCategoriesMakeTotalsBadgesAndOpenTheConfirmScreen() throws Exception {
		// Three taps on the 12.8 dish give 3 × 12.8 = 38.4. One dish from the second category then
		// raises the total to 54.4, so that dish adds 16.0.
		OrderActivity a = openMenu();
		assertEquals("老街火锅", text(a, R.id.textView1));
		// Three of a 12.8 dish total 38.4, to the cent.
		for (int i = 0; i < 3; i++) {
			row((ListView) a.findViewById(R.id.detail_food_List), 1).findViewById(R.id.img_jia).performClick();
		}
		assertEquals("3", text(a, R.id.txt_count_yd));
		assertEquals("38.4", text(a, R.id.txt_price_yd));

		ListView menu = (ListView) a.findViewById(R.id.menu_List);
		// Clicking the second category replaces the dish list, so the test waits for its first
		// dish before tapping plus.
		menu.performItemClick(row(menu, 1), 1, 1);
		waitForRows(a, R.id.detail_food_List, 2, "担担面");
		row((ListView) a.findViewById(R.id.detail_food_List), 0).findViewById(R.id.img_jia).performClick();
		assertEquals("4", text(a, R.id.txt_count_yd));
		assertEquals("54.4", text(a, R.id.txt_price_yd));
		// Each category badge counts the dishes ordered from it, not the servings. Both read 1
		// even though the first category holds three servings of one dish.
		assertEquals("1", badge(a, 0));
		assertEquals("1", badge(a, 1));
		assertEquals(2, app().plist.size());

		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_js).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_selectconfirm).getVisibility());
		// Confirm starts OrderComfireActivity for a result with request code 1 and first stores
		// the shop id on the shared orderInfo.
		a.findViewById(R.id.btn_selectconfirm).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrderComfireActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
		assertEquals("1", app().orderInfo.shopId);

		// A row view recycled from a dish with a quantity starts an unordered dish at 1.
		ListView list = (ListView) a.findViewById(R.id.detail_food_List);
		// Passing row 0's view as convertView makes the adapter reuse a row that was showing a
		// quantity. The plus tap on dish 1 must then read 1, not that old quantity plus one.
		View reused = list.getAdapter().getView(1, row(list, 0), list);
		reused.findViewById(R.id.img_jia).performClick();
		assertEquals("1", ((TextView) reused.findViewById(R.id.txt_number)).getText().toString());

		// With the server out of reach the loading dialog still closes.
		server.stop();
		// This second menu is opened after the server has stopped. The failed request must still
		// dismiss the dialog that ShadowDialog reports as latest.
		Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("shopId", "1")).setup();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the loading dialog to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		});
	}

	@Test
	public void rowAndPictureDialogCountADishOnceInItsBadge() throws Exception {
		OrderActivity a = openMenu();
		ListView list = (ListView) a.findViewById(R.id.detail_food_List);
		// Plus, plus, minus leaves one serving, so the badge and the cart count both read 1. The
		// second minus removes the dish, clears the badge and brings the price to 0.0.
		View dish = row(list, 0);
		dish.findViewById(R.id.img_jia).performClick();
		dish.findViewById(R.id.img_jia).performClick();
		dish.findViewById(R.id.image_jianhao).performClick();
		assertEquals("1", badge(a, 0));
		assertEquals("1", text(a, R.id.txt_count_yd));
		dish.findViewById(R.id.image_jianhao).performClick();
		assertEquals("", badge(a, 0));
		assertEquals("0.0", text(a, R.id.txt_price_yd));

		// Picture dialog: "add", then "+" on the same dish counts it once; "−" twice takes it out.
		list.performItemClick(row(list, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		page(dialog).findViewById(R.id.add_to).performClick();
		page(dialog).findViewById(R.id.jia_item).performClick();
		assertEquals("2", ((TextView) page(dialog).findViewById(R.id.txt_number)).getText().toString());
		assertEquals("1", badge(a, 0));
		assertEquals("2", text(a, R.id.txt_count_yd));
		assertEquals("76.0", text(a, R.id.txt_price_yd));
		assertEquals(2, app().getOrderProductNum(app().plist.get(0)));
		page(dialog).findViewById(R.id.close_btn).performClick();
		// When the dialog is opened again it shows the dish's current quantity of 2. Two minus
		// taps then remove it from plist completely.
		list.performItemClick(row(list, 0), 0, 0);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("2", ((TextView) page(dialog).findViewById(R.id.txt_number)).getText().toString());
		page(dialog).findViewById(R.id.jian_item).performClick();
		page(dialog).findViewById(R.id.jian_item).performClick();
		assertEquals("", badge(a, 0));
		assertEquals("0", text(a, R.id.txt_count_yd));
		assertTrue(app().plist.isEmpty());
	}

	/** The dialog's pager after the next frame has laid its pages out. */
	private static View page(Dialog dialog) {
		// The pager lays out its pages on a later main-looper frame. Idling the main looper for 50
		// ms runs that frame before the lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return dialog.findViewById(R.id.myPager);
	}

	private static ProductL dish(String id, String name, String price) {
		ProductL p = new ProductL();
		p.productId = id;
		p.productName = name;
		p.sellPrice = price;
		return p;
	}

	/** The cart OrderActivity hands over: two of dish 102, one of 101, at shop 1. */
	private ActivityController<OrderComfireActivity> confirmScreen() {
		OrderInfo info = new OrderInfo();
		info.shopId = "1";
		info.shopName = "老街火锅";
		app().orderInfo = info;
		app().addProdutInOrder(dish("101", "水煮鱼", "38"), true);
		ProductL dish = dish("102", "宫保鸡丁", "12.8");
		app().addProdutInOrder(dish, true);
		app().addProdutInOrder(dish, true);
		return Robolectric.buildActivity(OrderComfireActivity.class, new Intent()).setup();
	}

	/**
	 * Submission is asynchronous, so the wait ends only once exactly one order exists in the
	 * orders collection.
	 */
	private JSONObject waitForOrder() throws Exception {
		waitFor("the stored order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store().list("orders").size() == 1;
			}
		});
		return store().list("orders").getJSONObject(0);
	}

	private Intent waitForPayScreen(final OrderComfireActivity c) throws Exception {
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// The pay screen is started only after the server reply, so the started-for-result intent
		// is polled.
		waitFor("the pay screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(c).getNextStartedActivityForResult();
				return next[0] != null;
			}
		});
		assertEquals(OrderPayActivity.class.getName(), next[0].intent.getComponent().getClassName());
		assertEquals(1, next[0].requestCode);
		// The flags must equal FLAG_ACTIVITY_SINGLE_TOP exactly, so any other flag added would
		// fail this check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next[0].intent.getFlags());
		return next[0].intent;
	}

	@Test
	public void submitLoggedInStoresTheOrderAndOpensThePayScreenWithItsCode() throws Exception {
		app().userInfo = seedUser();
		OrderComfireActivity c = confirmScreen().get();
		// Before any edit, the total label has no colon ("总价63.6"). After a plus or minus tap it
		// is rewritten as "总价：".
		assertEquals("总价63.6", text(c, R.id.order_total_money));
		assertEquals("张三", text(c, R.id.order_user_name));
		c.findViewById(R.id.order_comfire_btn).performClick();
		JSONObject order = waitForOrder();
		Intent pay = waitForPayScreen(c);
		// The pay screen gets the code the server gave the stored order. The stored amount is
		// formatted to two decimals as "63.60". The count is 3 servings, and productList keeps
		// insertion order, so 102 is at index 1 with a quantity of 2.
		assertEquals(order.getString("code"), pay.getStringExtra("code"));
		assertEquals("1", order.getString("memberId"));
		assertEquals("13800000000", order.getString("mobile"));
		assertEquals("老街火锅", order.getString("shopName"));
		assertEquals("63.60", order.getString("amount"));
		assertEquals(3, order.getIntValue("count"));
		assertEquals(1, order.getIntValue("state"));
		assertEquals("宫保鸡丁", order.getJSONArray("productList").getJSONObject(1).getString("productName"));
		assertEquals(2, order.getJSONArray("productList").getJSONObject(1).getIntValue("productCount"));
	}

	@Test
	public void submitLoggedOutGoesToLoginAndGoesOnAfterIt() throws Exception {
		ActivityController<OrderComfireActivity> controller = confirmScreen();
		OrderComfireActivity c = controller.get();
		((TextView) c.findViewById(R.id.order_user_name)).setText("王五");
		((TextView) c.findViewById(R.id.order_ptel)).setText("13900000009");
		// With no userInfo, submit opens LoginActivity with go=1 and sends nothing to the server.
		c.findViewById(R.id.order_comfire_btn).performClick();
		Intent login = shadowOf(c).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("go", 0));
		assertTrue(store().list("orders").isEmpty());
		shadowOf(c).clearNextStartedActivities();

		app().userInfo = seedUser();
		// After login sets userInfo, a pause and resume must leave the button clickable, so the
		// second tap submits.
		controller.pause().resume();
		assertTrue(c.findViewById(R.id.order_comfire_btn).isClickable());
		c.findViewById(R.id.order_comfire_btn).performClick();
		assertEquals("王五", waitForOrder().getString("username"));
		waitForPayScreen(c);
	}

	@Test
	public void confirmCartPlusMinusAndARefusedOrderLeaveSubmitUsable() throws Exception {
		app().userInfo = seedUser();
		OrderComfireActivity c = confirmScreen().get();
		ListView list = (ListView) c.findViewById(R.id.listview);
		// Plus on the 12.8 dish: 63.6 + 12.8 = 76.4 and 3 servings. Minus brings the total back to
		// 63.6. Two more minus taps and one on the 38 dish empty the cart to 0.0 with quantity 0.
		row(list, 1).findViewById(R.id.addBtn).performClick();
		assertEquals("总价：76.4", text(c, R.id.order_total_money));
		assertEquals("3", ((TextView) row(list, 1).findViewById(R.id.order_product_add_counts)).getText().toString());
		row(list, 1).findViewById(R.id.cutBtn).performClick();
		assertEquals("总价：63.6", text(c, R.id.order_total_money));
		for (int i = 0; i < 2; i++) {
			row(list, 1).findViewById(R.id.cutBtn).performClick();
		}
		row(list, 0).findViewById(R.id.cutBtn).performClick();
		assertEquals("总价：0.0", text(c, R.id.order_total_money));
		assertEquals("数量：0", text(c, R.id.order_p_num));

		// Nothing left to order: the server refuses with a reason and the button can be used again.
		submitRefused(c, "订单中没有商品");
		assertTrue(store().list("orders").isEmpty());
		assertNull(shadowOf(c).getNextStartedActivity());

		// A reply that cannot be read leaves the button usable too.
		server.wap("addOrderForm", new StubServer.Handler() {
			public Object handle(JSONObject json, HttpExchange exchange) {
				return "busy";
			}
		});
		submitRefused(c, "解析数据出错");
	}

	/** Taps submit, waits for the toast and checks the button can be used again. */
	private void submitRefused(final OrderComfireActivity c, final String toast) throws Exception {
		c.findViewById(R.id.order_comfire_btn).performClick();
		waitFor(toast, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After a refused or unreadable reply, the button must be clickable again or the user
		// could not retry.
		assertTrue(c.findViewById(R.id.order_comfire_btn).isClickable());
	}

	@Test
	public void confirmAPassedOrderCountsOnFromItsTotal() {
		// An order passed in through the "data" extra shows the given amount of 50. One plus on
		// its 25 dish gives 50 + 25 = 75.0 and count 3, so the screen counts on from the passed
		// total.
		String data = "{amount:'50',count:'2',memberName:'王五',mobile:'13900000009',"
				+ "productList:[{productId:'101',productName:'水煮鱼',productCount:2,productPrice:25}]}";
		OrderComfireActivity c = Robolectric.buildActivity(OrderComfireActivity.class,
				new Intent().putExtra("data", data)).setup().get();
		assertEquals("总价50", text(c, R.id.order_total_money));
		row((ListView) c.findViewById(R.id.listview), 0).findViewById(R.id.addBtn).performClick();
		assertEquals("总价：75.0", text(c, R.id.order_total_money));
		assertEquals("数量：3", text(c, R.id.order_p_num));
	}

	/** Taps UnionPay on the pay screen and hands the stand-in's answer back to it. */
	private void payThroughUnionPay(final OrderPayActivity p) throws Exception {
		// Earlier started activities are cleared so the poll below sees only the intent that the
		// UnionPay tap starts.
		shadowOf(p).clearNextStartedActivities();
		p.findViewById(R.id.pay_yinlian).performClick();
		final Intent[] started = new Intent[1];
		waitFor("the UnionPay screen", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(p).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(PayActivity.class.getName(), started[0].getComponent().getClassName());
		// The plugin activity is actually run, and its result code and intent are handed to the
		// pay screen as if it had returned.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
		shadowOf(p).receiveResult(started[0], shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void payStaysUnpaidOnTheStandInsAnswerAndOnSuccessMarksPaidAndClosesTheConfirmScreen() throws Exception {
		app().userInfo = seedUser();
		OrderComfireActivity c = confirmScreen().get();
		ListView list = (ListView) c.findViewById(R.id.listview);
		// One plus and one minus before submit leave the cart at 63.6, which the pay screen must
		// show.
		row(list, 1).findViewById(R.id.addBtn).performClick();
		row(list, 1).findViewById(R.id.cutBtn).performClick();
		c.findViewById(R.id.order_comfire_btn).performClick();
		final JSONObject order = waitForOrder();
		Intent payIntent = waitForPayScreen(c);
		OrderPayActivity p = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup().get();
		assertEquals("老街火锅", text(p, R.id.order_shop_name));
		assertEquals("总价：63.6", text(p, R.id.order_total_money));
		assertTrue(text(p, R.id.order_code).contains(order.getString("code")));

		payThroughUnionPay(p);
		// With the default plugin answer, the pay screen shows "订单未支付", leaves the order at state
		// 1 and stays open.
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(1, order.getIntValue("state"));
		assertFalse(p.isFinishing());

		// The success answer is set back to "cancel" in finally, even if the wait fails, so later
		// tests do not get a paid result.
		UPPayAssistEx.setResultForTest("success");
		try {
			payThroughUnionPay(p);
			waitFor("the paid page", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Payment success is seen on the server side as the stored order moving to
					// state 2.
					return order.getIntValue("state") == 2;
				}
			});
		} finally {
			UPPayAssistEx.setResultForTest("cancel");
		}
		waitFor("the pay screen to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return p.isFinishing();
			}
		});
		Intent paid = shadowOf(p).getNextStartedActivity();
		assertEquals(OrderPaySussesActivity.class.getName(), paid.getComponent().getClassName());
		// The pay screen finishes with result code 1 and starts the paid page. Passing that code
		// to the confirm screen makes it finish with code 1 as well.
		assertEquals(1, shadowOf(p).getResultCode());
		shadowOf(c).receiveResult(payIntent, 1, null);
		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());

		// The paid page shows the stored order's code and draws a barcode image for it.
		OrderPaySussesActivity s = Robolectric.buildActivity(OrderPaySussesActivity.class, paid).setup().get();
		assertEquals(order.getString("code"), text(s, R.id.order_code));
		assertNotNull(((ImageView) s.findViewById(R.id.img_barcode)).getDrawable());
	}

	@Test
	public void groupBuyShowsTheDealAndBuyOpensConfirmWithItAndReserveOpensBooking() throws Exception {
		Intent intent = new Intent().putExtra("ProductId", "113").putExtra("shopId", "1")
				.putExtra("shopName", "老街火锅").putExtra("shopTypeId", 1);
		// loopj 1.4.4 holds a callback only weakly once its reply is queued: wait for the replies
		// before the rest of the start-up allocates (a GC in between would drop them).
		ActivityController<GroupBuyingActivity> controller = Robolectric.buildActivity(GroupBuyingActivity.class,
				intent).create();
		// Only create() has run so far. The remaining lifecycle steps wait until the deal text and
		// the comment count ("2") have arrived.
		final GroupBuyingActivity g = controller.get();
		waitFor("the deal and its comments", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(g, R.id.shoper_name).length() > 0 && text(g, R.id.gbc_comment_num).contains("2");
			}
		});
		controller.start().resume().visible();
		assertEquals("双人火锅套餐", text(g, R.id.shoper_name));
		// The deal shows 98.0 against an old price of 168, with zero buyers and two comments. Its
		// item list has two rows.
		assertEquals("￥98.0", text(g, R.id.shop_price));
		assertEquals("￥168", text(g, R.id.shop_oldprice));
		assertEquals("0人已抢购", text(g, R.id.buyed_num));
		assertEquals("评论（2条）", text(g, R.id.gbc_comment_num));
		assertEquals(2, ((ListView) g.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("双人火锅主菜",
				((TextView) row((ListView) g.findViewById(R.id.listview), 0).findViewById(R.id.gb_itemname)).getText());

		// Buying passes the deal to the confirm screen as its only product, so the total label
		// starts at 98.0.
		g.findViewById(R.id.payBtn).performClick();
		Intent confirm = shadowOf(g).getNextStartedActivity();
		OrderComfireActivity c = Robolectric.buildActivity(OrderComfireActivity.class, confirm).setup().get();
		assertEquals("双人火锅套餐", ((TextView) row((ListView) c.findViewById(R.id.listview), 0)
				.findViewById(R.id.order_product_name)).getText());
		assertEquals("总价98.0", text(c, R.id.order_total_money));

		// Reserve is visible for this shop (shopTypeId 1) and opens Dingzuo_Activity with shop id
		// "1".
		assertEquals(View.VISIBLE, g.findViewById(R.id.prepayBtn).getVisibility());
		g.findViewById(R.id.prepayBtn).performClick();
		Intent booking = shadowOf(g).getNextStartedActivity();
		assertEquals(Dingzuo_Activity.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("shopId"));

		// Leaving the deal stops its banner timer.
		controller.pause().stop().destroy();
		assertTrue(HomeBrowsingTest.timerCancelled(g));
	}

	@Test
	public void olderOrderScreenLoadsCategoriesAndDishes() throws Exception {
		// Order2Activity loads categories and dishes with separate replies, so the wait checks
		// both lists for two rows each.
		final Order2Activity a = Robolectric.buildActivity(Order2Activity.class,
				new Intent().putExtra("shopId", "1").putExtra("shopName", "老街火锅")).setup().get();
		waitFor("categories and dishes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView dishes = (ListView) a.findViewById(R.id.detail_food_List);
				return ((ListView) a.findViewById(R.id.menu_List)).getCount() == 2 && dishes.getAdapter() != null
						&& dishes.getAdapter().getCount() == 2;
			}
		});
		assertEquals("热菜", ((TextView) row((ListView) a.findViewById(R.id.menu_List), 0)
				.findViewById(R.id.txt_menu)).getText());
		// Plus taps put the dish in the order the confirm screen gets; a recycled row shows its own dish.
		ListView dishes = (ListView) a.findViewById(R.id.detail_food_List);
		View first = row(dishes, 0);
		first.findViewById(R.id.img_jia).performClick();
		first.findViewById(R.id.img_jia).performClick();
		// Row 0's view, after two plus taps, is reused for dish 1. It must show dish 1's own name
		// and a count of 0.
		View recycled = dishes.getAdapter().getView(1, first, dishes);
		assertEquals(((ProductL) dishes.getAdapter().getItem(1)).productName,
				((TextView) recycled.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("0", ((TextView) recycled.findViewById(R.id.txt_number)).getText().toString());
		// Confirm copies the tapped dish into plist as one entry with count 2.
		a.findViewById(R.id.btn_selectconfirm).performClick();
		assertEquals(1, app().plist.size());
		assertEquals(2, app().plist.get(0).count);
	}
}

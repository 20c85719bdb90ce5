/*
 * Exercises the member-centre screens under Robolectric, with the test server's store holding
 * users, favourites, comments and orders. The tests cover the home button and centre menu, profile
 * edits and avatar upload, the membership card, favourites, comments, and the order list with its
 * tabs, paging, cancelling, paying, confirming and commenting. Most tests log the seed user in by
 * placing a UserInfo on the application, open a screen, wait for its list to load and read rows
 * through the adapter. order() writes orders straight into the store so each test sets their
 * states, and the row helpers shift positions past the one header of the pull-to-refresh lists.
 */
package personInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.AppTestBase;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainActivity2;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.RecentlylookActivity;
import com.example.android_rentatia.groupbuying.GroupBuyingActivity;
import com.example.android_rentatia.order.OrderPaySussesActivity;
import com.example.android_rentatia.view.MyRatingBarLarge;
import com.example.javabean.UserInfo;
import com.example.javabean.user.UserComment;
import com.example.javabean.user.UserOrder;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import personInfo.login.LoginActivity;
import personInfo.order.AddCommentActivity;
import personInfo.order.MyCommentActivity;
import personInfo.order.MyDZActivity;
import personInfo.order.MyOrderActivity;
import personInfo.order.MyOrderInfoActivity;
import personInfo.order.ShouChangActivity;
import personInfo.user.ConfirmBindActivity;
import personInfo.user.EditAge;
import personInfo.user.EditName;
import personInfo.user.PersonCenterActivity;
import personInfo.user.UpdatePassActivity;
import personInfo.user.UseDetailActivity;

public class PersonCentreTest extends AppTestBase {

	/** Logs the seed user 1 (张三) in, as a log-in reply would. */
	private void login() {
		// No log-in screen or request is involved: the user object is parsed from the store's row
		// for id 1 and placed on the application.
		MainApplication.getApplication().userInfo = JSON.parseObject(store().find("users", "id", "1").toJSONString(),
				UserInfo.class);
	}

	/** An order of user 1 in the store, as addOrderForm writes it (SCHEMA.md), then moved to state. */
	private JSONObject order(int state, int iscoment) {
		int id = store().nextId("orders", "orderId");
		JSONObject p = JSON.parseObject("{productId:'113',productName:'双人火锅套餐',productCount:2,productPrice:98,imagePath:'upload/p113.jpg'}");
		JSONObject o = new JSONObject();
		o.put("orderId", id);
		// The code embeds the new id, so later checks can tell orders apart by code.
		o.put("code", "T2025" + id);
		o.put("memberId", "1");
		o.put("mobile", "13800000000");
		o.put("username", "张三");
		o.put("shopId", "1");
		o.put("shopName", "老街火锅");
		o.put("image", "upload/shop1.jpg");
		o.put("productList", new JSONArray().fluentAdd(p));
		o.put("amount", "196.00");
		o.put("count", 2);
		o.put("stime", "2025-06-01 12:00:00");
		// From the assertions, state 1 is unpaid, 2 paid, 3 finished and 0 cancelled, and iscoment
		// 1 marks an order already commented on.
		o.put("state", state);
		o.put("iscoment", iscoment);
		o.put("payType", 0);
		store().list("orders").add(o);
		return o;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// This fails if no screen was started. Each call consumes one started intent, so
		// successive calls check screens in the order they were opened.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's rows, header and footer left out, once loaded. */
	private int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// For example, a page of ten with one header and the loading footer counts 12 - 1 - 1 = 10
		// rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void waitRows(final Activity a, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a) == n;
			}
		});
	}

	/** Row i of a pull-to-refresh list (one header) as its adapter builds it. */
	private static View row(Activity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Position i + 1 skips the header. getView with a null convertView builds a fresh row,
		// whose buttons are wired by the adapter.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/**
	 * The item click goes to position i + 1 with a null view, so it hits row i.
	 */
	private static void clickRow(Activity a, int i) {
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, i + 1, 0);
	}

	private void waitState(final JSONObject order, final int state) throws Exception {
		waitFor("order state " + state, new Callable<Boolean>() {
			public Boolean call() {
				// This reads the store's own order object, so a change the server makes to that
				// order shows up here.
				return order.getIntValue("state") == state;
			}
		});
	}

	@Test
	public void homeButtonLeadsToLogInLoggedOutAndToEachMemberScreenLoggedIn() {
		MainActivity2 home = open(MainActivity2.class, new Intent());
		home.findViewById(R.id.gerenzhonxin).performClick();
		// The centre is built from the intent the home button started, so it opens as it would
		// from home.
		ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class,
				next(home, PersonInfoActivity.class)).setup();
		PersonInfoActivity centre = c.get();
		centre.findViewById(R.id.layout_sc).performClick();
		// Logged out, a member entry leads to the log-in screen instead of its own screen.
		next(centre, LoginActivity.class);

		login();
		// Pause and resume make the centre read the user that was just set.
		c.pause().resume();
		assertEquals("张三", text(centre, R.id.username));
		assertEquals("13800000000", text(centre, R.id.txtPhone));
		assertEquals("爱吃火锅", text(centre, R.id.txtSignature));
		int[] ids = { R.id.update_name, R.id.layout_hyk, R.id.layout_dd, R.id.layout_dz, R.id.layout_sc, R.id.layout_pl,
				R.id.browse_notes, R.id.update_pass, R.id.layout_update };
		Class<?>[] screens = { PersonCenterActivity.class, HYKActivity.class, MyOrderActivity.class, MyDZActivity.class,
				ShouChangActivity.class, MyCommentActivity.class, RecentlylookActivity.class, UpdatePassActivity.class,
				ConfirmBindActivity.class };
		// Each id pairs with the screen class at the same index; next() consumes each intent, so
		// the checks follow the order of the clicks.
		for (int i = 0; i < ids.length; i++) {
			centre.findViewById(ids[i]).performClick();
			next(centre, screens[i]);
		}
		centre.findViewById(R.id.ls).performClick();
		// The ls entry opens the order list on tab 3, where the finished orders are shown.
		assertEquals(3, next(centre, MyOrderActivity.class).getIntExtra("orderType", 0));

		centre.findViewById(R.id.btn_exit).performClick();
		assertNull(MainApplication.getApplication().userInfo);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ts).getVisibility());
		// After exit the user is cleared and the bound phone text is emptied.
		assertEquals("", text(centre, R.id.txtBindPhone));
	}

	@Test
	public void profileEditsNameAndAgeAndTheServerKeepsThemOnLeaving() throws Exception {
		login();
		ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class, new Intent())
				.setup();
		final PersonCenterActivity profile = c.get();
		profile.findViewById(R.id.layout_name).performClick();
		EditName name = open(EditName.class, next(profile, EditName.class));
		assertEquals("张三", ((EditText) name.findViewById(R.id.edit_name)).getText().toString());
		((EditText) name.findViewById(R.id.edit_name)).setText("王五");
		// Saving finishes the edit screen at once; the new name is checked on the profile after it
		// resumes.
		name.findViewById(R.id.save).performClick();
		assertTrue(name.isFinishing());
		profile.findViewById(R.id.layout_age).performClick();
		EditAge age = open(EditAge.class, next(profile, EditAge.class));
		assertEquals("28", ((EditText) age.findViewById(R.id.edit_age)).getText().toString());
		((EditText) age.findViewById(R.id.edit_age)).setText("30");
		age.findViewById(R.id.save).performClick();
		assertTrue(age.isFinishing());

		// The profile shows both edits after resuming. Only leaving through fanhui sends them,
		// after which the stored user has the new name and age while fields not edited, such as
		// sexName and address, are unchanged.
		c.pause().resume();
		assertEquals("王五", text(profile, R.id.username));
		assertEquals("30", text(profile, R.id.userage));
		profile.findViewById(R.id.fanhui).performClick();
		waitFor("profile sent", new Callable<Boolean>() {
			public Boolean call() {
				return profile.isFinishing();
			}
		});
		JSONObject user = store().find("users", "id", "1");
		assertEquals("王五", user.getString("name"));
		assertEquals("30", user.getString("age"));
		assertEquals("男", user.getString("sexName"));
		assertEquals("中心路1号", user.getString("address"));
	}

	@Test
	public void avatarPickedAndCroppedIsUploadedAndTheNewImagePathShown() throws Exception {
		login();
		PersonCenterActivity profile = open(PersonCenterActivity.class, new Intent());
		// Item 0 of the dialog's list is the choice that starts ACTION_PICK for a result.
		profile.findViewById(R.id.img_icon).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.playshare_list)).performItemClick(null, 0, 0);
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A picked media URI is handed back as the pick result, and the screen then starts the
		// crop action with an EXTRA_OUTPUT URI.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop screen writes the picture where it was asked to.
		File head = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(head);
		// A 3x3 PNG is enough for a valid image file at the path the crop action was given.
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor("new head image", new Callable<Boolean>() {
			public Boolean call() {
				// upload/head1.jpg is the head path the condition waits to see replaced, so any
				// other value means the upload reply has been applied.
				return !"upload/head1.jpg".equals(MainApplication.getApplication().userInfo.headUrl);
			}
		});
		String path = MainApplication.getApplication().userInfo.headUrl;
		assertEquals(path, store().find("users", "id", "1").getString("headUrl"));
		assertTrue(path.startsWith("upload/"));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		// The server serves the uploaded picture at its new path.
		InputStream in = new URL("http://www.shop.example/" + path).openStream();
		// The bytes served at the new path must equal the cropped file written above.
		assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
		in.close();
	}

	@Test
	public void membershipCardShowsTheCardAndOpensTheUseDetail() {
		login();
		HYKActivity card = open(HYKActivity.class, new Intent());
		// The card number and mobile come from the seed user placed by login().
		assertEquals("NO.88000001", text(card, R.id.card));
		assertEquals("13800000000", text(card, R.id.mobile));
		card.findViewById(R.id.img_layout).performClick();
		UseDetailActivity detail = open(UseDetailActivity.class, next(card, UseDetailActivity.class));
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void favouritesListTheStoredShopAndARowOpensIt() throws Exception {
		// The entry of member 2 must be filtered out, leaving one row for member 1.
		store().list("favourites").add(JSON.parseObject("{memberId:'1',shopId:'3'}"));
		store().list("favourites").add(JSON.parseObject("{memberId:'2',shopId:'1'}"));
		login();
		ShouChangActivity favourites = open(ShouChangActivity.class, new Intent());
		waitRows(favourites, 1);
		assertEquals(store().find("shops", "shopId", "3").getString("shopName"),
				((TextView) row(favourites, 0).findViewById(R.id.sc_name)).getText().toString());
		clickRow(favourites, 0);
		assertEquals("3", next(favourites, GoodsDetails.class).getStringExtra("shopId"));
	}

	@Test
	public void favouritesLoadTenAtATimeAndScrollingToTheEndLoadsTheRest() throws Exception {
		for (int i = 1; i <= 11; i++) {
			store().list("favourites").add(JSON.parseObject("{memberId:'1',shopId:'" + i + "'}"));
		}
		login();
		ShouChangActivity favourites = open(ShouChangActivity.class, new Intent());
		waitRows(favourites, 10);
		ListView list = (ListView) favourites.findViewById(R.id.listview);
		// With one header and ten rows at 1 to 10, adapter position 11 is the footer.
		assertFalse(list.getAdapter().isEnabled(11)); // the loading footer opens no shop
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(list.getHeight() / 2); // to the end
		}
		// The idle scroll state is delivered to the list's listener directly; with the list at its
		// end, that call loads the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(favourites, 11);
		// The eleventh favourite, shop 11, appears at row 10.
		assertEquals(store().find("shops", "shopId", "11").getString("shopName"),
				((TextView) row(favourites, 10).findViewById(R.id.sc_name)).getText().toString());
	}

	@Test
	public void myCommentsListTheMembersCommentsNewestFirstAndARowOpensTheShop() throws Exception {
		login();
		MyCommentActivity comments = open(MyCommentActivity.class, new Intent());
		// Two comments load for member 1, and row 0 is the newest.
		waitRows(comments, 2);
		assertEquals("人多要排队。", ((TextView) row(comments, 0).findViewById(R.id.content)).getText().toString());
		assertEquals("老街火锅", ((TextView) row(comments, 0).findViewById(R.id.txt_name)).getText().toString());
		clickRow(comments, 0);
		assertEquals("1", next(comments, GoodsDetails.class).getStringExtra("shopId"));
	}

	@Test
	public void unpaidOrderIsListedUnderUnpaidAndCancelledAway() throws Exception {
		JSONObject order = order(1, 0);
		JSONObject paid = order(2, 0);
		login();
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		// Only the state 1 order shows on the default tab, so there is one row although two orders
		// exist.
		waitRows(orders, 1);
		// The price text is the order's amount with the currency sign before it.
		assertEquals("￥196.00", ((TextView) row(orders, 0).findViewById(R.id.userorder_product_price)).getText().toString());
		row(orders, 0).findViewById(R.id.calBtn).performClick();
		// Cancelling moves the order from state 1 to 0, after which it drops out of the unpaid
		// tab.
		waitState(order, 0);
		waitRows(orders, 0);
		// Switching to the paid tab while the unpaid tab still loads lists the paid order.
		orders.findViewById(R.id.dfk).performClick();
		orders.findViewById(R.id.dqr).performClick();
		waitRows(orders, 1);
		// getItem(1) is the first order after the header.
		assertEquals(paid.getString("code"), ((UserOrder) ((ListView) orders.findViewById(R.id.listview)).getAdapter().getItem(1)).code);
	}

	/** Pays row 0 through the UnionPay stand-in and confirms its answer's dialog. */
	private void pay(final MyOrderActivity orders) throws Exception {
		row(orders, 0).findViewById(R.id.payBtn).performClick();
		final IntentForResult[] pay = new IntentForResult[1];
		waitFor("the payment screen", new Callable<Boolean>() {
			public Boolean call() {
				// The assignment inside the condition keeps the first result-intent once it
				// appears, since each call consumes it.
				return (pay[0] = shadowOf(orders).getNextStartedActivityForResult()) != null;
			}
		});
		PayActivity payActivity = open(PayActivity.class, pay[0].intent);
		// PayActivity's own result code and data are handed back to the orders screen. The dialog
		// that opens with the answer is then closed through its negative button.
		shadowOf(orders).receiveResult(pay[0].intent, shadowOf(payActivity).getResultCode(),
				shadowOf(payActivity).getResultIntent());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void payingStaysUnpaidOnTheStandInsAnswerAndOnSuccessMarksPaidAndShowsThePaidPage() throws Exception {
		JSONObject other = order(1, 0);
		final JSONObject order = order(1, 0);
		login();
		final MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		waitRows(orders, 2);
		pay(orders);
		// With the result left unchanged, paying keeps the order unpaid at state 1.
		assertEquals(1, order.getIntValue("state"));
		// finally restores "cancel" even if paying fails, so later payments here and in other
		// tests get the cancel answer.
		UPPayAssistEx.setResultForTest("success");
		try {
			pay(orders);
		} finally {
			UPPayAssistEx.setResultForTest("cancel");
		}
		waitState(order, 2);
		waitFor("the paid page", new Callable<Boolean>() {
			public Boolean call() {
				Intent paid = shadowOf(orders).getNextStartedActivity();
				return paid != null && OrderPaySussesActivity.class.getName().equals(paid.getComponent().getClassName())
						&& order.getString("code").equals(paid.getStringExtra("code"));
			}
		});
		// A later payment that is cancelled leaves its order unpaid.
		orders.findViewById(R.id.dfk).performClick();
		// other is now the only unpaid row. It is paid with the cancel answer restored, and its
		// state is checked as still 1 at the end.
		waitRows(orders, 1);
		pay(orders);

		// Its detail, from the paid tab, shows it paid; 确认 there turns to 评论, which opens the form.
		MyOrderActivity paidTab = open(MyOrderActivity.class, new Intent().putExtra("orderType", 2));
		waitRows(paidTab, 1);
		clickRow(paidTab, 0);
		final MyOrderInfoActivity detail = open(MyOrderInfoActivity.class, next(paidTab, MyOrderInfoActivity.class));
		waitFor("order detail", new Callable<Boolean>() {
			public Boolean call() {
				// The detail's product list has an adapter only once the detail reply has been
				// applied.
				return ((ListView) detail.findViewById(R.id.listview)).getAdapter() != null;
			}
		});
		assertEquals("已支付", text(detail, R.id.orderpaytype));
		detail.findViewById(R.id.payBtn).performClick();
		// In the detail, payBtn confirms the order, moving it from 2 to 3, and its label then
		// changes to 评论.
		waitState(order, 3);
		waitFor("评论", new Callable<Boolean>() {
			public Boolean call() {
				return "评论".equals(text(detail, R.id.payBtn));
			}
		});
		detail.findViewById(R.id.payBtn).performClick();
		next(detail, AddCommentActivity.class);
		assertEquals(1, other.getIntValue("state"));
	}

	@Test
	public void confirmedOrderMovesToHistoryAndItsCommentShowsInMyComments() throws Exception {
		final JSONObject order = order(2, 0);
		login();
		Intent intent = new Intent().putExtra("orderType", 2);
		MyOrderActivity orders = open(MyOrderActivity.class, intent);
		waitRows(orders, 1);
		// On the paid tab payBtn confirms, moving the order from 2 to 3 and out of that tab.
		row(orders, 0).findViewById(R.id.payBtn).performClick();
		waitState(order, 3);
		waitRows(orders, 0);
		orders.findViewById(R.id.ls).performClick();
		waitRows(orders, 1);
		TextView comment = (TextView) row(orders, 0).findViewById(R.id.payBtn);
		assertEquals("评论", comment.getText().toString());
		comment.performClick();
		final AddCommentActivity add = open(AddCommentActivity.class, next(orders, AddCommentActivity.class));
		((MyRatingBarLarge) add.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) add.findViewById(R.id.content)).setText("很好吃");
		// The form sends a rating of 4 and the text, and closes once the server accepts them.
		add.findViewById(R.id.order_comfire_btn).performClick();
		waitFor("comment sent", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// Commenting sets iscoment to 1, which hides payBtn in history, as the next test shows.
		assertEquals(1, order.getIntValue("iscoment"));
		// With no order handed over, confirming reports a failure.
		MainApplication.getApplication().userOrder = null;
		// The form takes its order from the application's userOrder, so clearing that leaves it
		// nothing to comment on.
		AddCommentActivity none = open(AddCommentActivity.class, new Intent());
		((EditText) none.findViewById(R.id.content)).setText("很好吃");
		none.findViewById(R.id.order_comfire_btn).performClick();
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());

		MyCommentActivity comments = open(MyCommentActivity.class, new Intent());
		waitRows(comments, 3);
		// There are three rows: the member's two comments and the new one, which is at position 1
		// as the newest.
		UserComment mine = (UserComment) ((ListView) comments.findViewById(R.id.listview)).getAdapter().getItem(1);
		assertEquals("很好吃", mine.content);
		assertEquals(4, mine.score);
		// productCount and amount are the order's values, count 2 and 196.00.
		assertEquals("2", mine.productCount);
		assertEquals("196.00", mine.amount);
	}

	@Test
	public void passedOrderTypePicksItsTabWhereHistoryOffersCommentsOnlyOnceAndNoCancelling() throws Exception {
		JSONObject finished = order(3, 0);
		order(3, 1);
		order(0, 0);
		order(1, 0);
		login();
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent().putExtra("orderType", 3));
		// History holds the two state 3 orders and the cancelled one, three rows; the unpaid order
		// belongs to another tab.
		waitRows(orders, 3);
		// The history tab's underline is shown and the unconfirmed tab's is hidden.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.history_line).getVisibility());
		assertEquals(View.INVISIBLE, orders.findViewById(R.id.no_comfire_line).getVisibility());
		// Newest first: cancelled, commented, finished.
		assertEquals(View.INVISIBLE, row(orders, 0).findViewById(R.id.payBtn).getVisibility());
		// payBtn is hidden for the cancelled and commented orders and shown only for the finished
		// one not yet commented.
		assertEquals(View.INVISIBLE, row(orders, 1).findViewById(R.id.payBtn).getVisibility());
		assertEquals(View.VISIBLE, row(orders, 2).findViewById(R.id.payBtn).getVisibility());
		// Cancelling a finished order is refused and its state stays 3.
		row(orders, 2).findViewById(R.id.calBtn).performClick();
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "订单不能取消".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(3, finished.getIntValue("state"));
	}

	@Test
	public void ordersLoadTenAtATimeAndTheFooterLoadsTheRest() throws Exception {
		for (int i = 0; i < 11; i++) {
			order(1, 0);
		}
		login();
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		waitRows(orders, 10);
		ListView list = (ListView) orders.findViewById(R.id.listview);
		// Position 11 comes after the header and ten rows, so it is the footer. It is not an
		// enabled item, so a click on the footer view itself loads more.
		View footer = list.getAdapter().getView(11, null, list);
		assertEquals("点击载入更多...", ((TextView) footer.findViewById(R.id.property_loading)).getText().toString());
		assertFalse(list.getAdapter().isEnabled(11));
		footer.performClick();
		waitRows(orders, 11);
		// The added eleventh row is the oldest order, whose code ends in id 1.
		assertEquals("T20251", ((UserOrder) list.getAdapter().getItem(11)).code);
	}

	@Test
	public void orderDetailLoadsAndAProductRowOpensGroupBuying() throws Exception {
		JSONObject order = order(1, 0);
		login();
		MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
		waitRows(orders, 1);
		clickRow(orders, 0);
		final MyOrderInfoActivity detail = open(MyOrderInfoActivity.class, next(orders, MyOrderInfoActivity.class));
		final ListView list = (ListView) detail.findViewById(R.id.listview);
		waitFor("order detail", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(order.getString("code"), text(detail, R.id.orderno));
		assertEquals("张三", text(detail, R.id.orderusername));
		assertEquals("未支付", text(detail, R.id.orderpaytype));
		// One product row, then the footer with the totals, which is no product.
		assertEquals(2, list.getCount());
		// Position 1 is the totals footer, not a product.
		assertFalse(list.getAdapter().isEnabled(1));
		list.performItemClick(null, 0, 0);
		// "113" is the productId that order() writes into the order's product list.
		assertEquals("113", next(detail, GroupBuyingActivity.class).getStringExtra("ProductId"));
	}
}

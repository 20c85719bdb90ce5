/*
 * Walks the table-booking flow across its screens under Robolectric. The booking form validates
 * its fields and packs a DingzuoInfo into the intent for the SMS code screen. That screen checks
 * the code against the one the store holds for the phone, records a reservation and opens the
 * success screen, which leads to the member's bookings list and a booking's detail with its cancel
 * button. The helpers chain these screens so each test starts where it needs, and the Callable
 * factories build conditions for waitFor. An older booking form's date and time pickers are tested
 * on their own.
 */
package com.example.android_rentatia.dingzuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.AppTestBase;
import com.example.android_rentatia.R;
import com.example.android_rentatia.Reservation;
import com.example.javabean.user.UserDZInfo;
import com.example.javabean.yuding.DingzuoInfo;
import com.example.stubserver.StubServer;
import com.sun.net.httpserver.HttpExchange;

import personInfo.order.MyDZActivity;
import personInfo.order.MyDZInfoActivity;

public class BookingTest extends AppTestBase {

	private static final String PHONE = "13912345678";

	/** The booking form as the shop page opens it. */
	private Dingzuo_Activity openForm() {
		// Shop id "1" is what the tests later expect in DingzuoInfo.shopId and in the detail's
		// shop link.
		return Robolectric.buildActivity(Dingzuo_Activity.class, new Intent().putExtra("shopId", "1")).setup().get();
	}

	/** Fills name and phone, picks Ms and a private room, sends: the intent of the next screen. */
	private Intent fillAndSubmit(Dingzuo_Activity form) {
		((EditText) form.findViewById(R.id.dz_user_name)).setText("王五");
		((EditText) form.findViewById(R.id.dz_ptel)).setText(PHONE);
		// These two clicks are what make the first test's DingzuoInfo carry sexName "女" and
		// roomFlag "1".
		form.findViewById(R.id.dz_checkbox_w).performClick();
		form.findViewById(R.id.isBaoFang).performClick();
		form.findViewById(R.id.dingzuo_submit_btn).performClick();
		// This is null when validation stops the form, which the empty-field test relies on.
		return shadowOf(form).getNextStartedActivity();
	}

	/** The code screen after the form, with an SMS code sent to PHONE. */
	private ShoujiYanZhengActivity verifyWithCode() throws Exception {
		// The form's outgoing intent is fed straight into the code screen, so the code screen
		// receives the same DingzuoInfo extra.
		ShoujiYanZhengActivity verify = Robolectric.buildActivity(ShoujiYanZhengActivity.class, fillAndSubmit(openForm())).setup().get();
		verify.findViewById(R.id.yz_getyzm_btn).performClick();
		// Waiting for the sent toast means a code for PHONE exists before callers read it with
		// store().code.
		waitFor("code sent", toast("验证码已发送"));
		return verify;
	}

	private void submitCode(ShoujiYanZhengActivity verify, String code) {
		((EditText) verify.findViewById(R.id.yzm_edit)).setText(code);
		verify.findViewById(R.id.yzm_submit_btn).performClick();
	}

	private Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the most recent toast is compared, so the condition turns false again once
				// any later toast replaces the expected one.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private Callable<Boolean> shown(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only VISIBLE counts as shown, so GONE and INVISIBLE both fail the condition; the
				// view must exist in the activity.
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void bookingFormRefusesEmptyFieldsAndHandsOnTheChoices() {
		Dingzuo_Activity form = openForm();
		// The name is checked before the phone: with both empty, the name toast appears, and once
		// the name is filled the phone toast follows.
		form.findViewById(R.id.dingzuo_submit_btn).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.dz_user_name)).setText("王五");
		form.findViewById(R.id.dingzuo_submit_btn).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		Intent next = fillAndSubmit(form);
		assertEquals(ShoujiYanZhengActivity.class.getName(), next.getComponent().getClassName());
		DingzuoInfo info = (DingzuoInfo) next.getSerializableExtra("info");
		assertEquals("1", info.shopId);
		assertEquals("王五", info.name);
		assertEquals(PHONE, info.mobile);
		// The helper never sets a party size, so "2" comes from the form itself.
		assertEquals("2", info.count);
		assertEquals("女", info.sexName);
		assertEquals("1", info.roomFlag);
		// The time string begins with the day shown in date_day followed by a space, with the time
		// of day after it.
		assertTrue(info.time.startsWith(text(form, R.id.date_day) + " "));
		// The code screen's success closes the form.
		shadowOf(form).receiveResult(next, 1, null);
		assertTrue(form.isFinishing());
	}

	@Test
	public void smsCodeConfirmsTheBookingAndOpensMyBookings() throws Exception {
		ShoujiYanZhengActivity verify = verifyWithCode();
		assertEquals(PHONE, text(verify, R.id.yz_tel_text));
		String code = store().code(PHONE);
		// This picks a code that is surely wrong: "000000", unless that is the real code, in which
		// case "111111".
		submitCode(verify, code.equals("000000") ? "111111" : "000000");
		waitFor("refusal", toast("验证码错误"));
		assertNull(shadowOf(verify).getNextStartedActivity());
		// A wrong code stores no reservation row.
		assertEquals(0, store().list("reservations").size());

		submitCode(verify, code);
		waitFor("success", finishing(verify));
		assertEquals(1, shadowOf(verify).getResultCode());
		JSONObject row = store().list("reservations").getJSONObject(0);
		assertEquals("老街火锅", row.getString("shopName"));
		assertEquals("女", row.getString("sexName"));
		// A new reservation has status "1". Status "2" hides cancelling, and cancelling leaves
		// "3", as the later tests check.
		assertEquals("1", row.getString("status"));

		Intent next = shadowOf(verify).getNextStartedActivity();
		DingzuoSussesActivty success = Robolectric.buildActivity(DingzuoSussesActivty.class, next).setup().get();
		success.findViewById(R.id.chakandingdanBtn).performClick();
		next = shadowOf(success).getNextStartedActivity();
		assertEquals(MyDZActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("mobile"));
	}

	@Test
	public void myBookingsListsTheBookingAndCancelMovesItToFinished() throws Exception {
		ShoujiYanZhengActivity verify = verifyWithCode();
		submitCode(verify, store().code(PHONE));
		waitFor("booked", finishing(verify));

		ActivityController<MyDZActivity> controller = Robolectric.buildActivity(MyDZActivity.class,
				new Intent().putExtra("mobile", PHONE)).setup();
		// setup() runs the screen to resumed, which starts the first load of the member's
		// bookings.
		MyDZActivity list = controller.get();
		waitFor("current list", shown(list, R.id.now_order));
		assertEquals(View.GONE, list.findViewById(R.id.old_order).getVisibility());
		ListView now = (ListView) list.findViewById(R.id.listview_new);
		assertEquals(2, now.getAdapter().getCount()); // header and the booking
		// Position 1 skips the header, and a null convertView makes the adapter build the row
		// fresh.
		View row = now.getAdapter().getView(1, null, now);
		assertEquals("老街火锅", ((TextView) row.findViewById(R.id.dz_item_shopname)).getText().toString());
		assertEquals("2人", ((TextView) row.findViewById(R.id.dz_item_num)).getText().toString());

		// Position and id 1 select the booking row, not the header.
		now.performItemClick(null, 1, 1);
		MyDZInfoActivity detail = Robolectric.buildActivity(MyDZInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("王五", text(detail, R.id.dzd_name));
		assertEquals(PHONE, text(detail, R.id.dzd_mobile));
		detail.findViewById(R.id.dzd_shoper).performClick();
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("shopId"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dzd_btn).getVisibility());
		detail.findViewById(R.id.dzd_btn).performClick();
		waitFor("cancelled", finishing(detail));

		// Pause and resume make the list load again; the booking now has status "3", so only the
		// finished list is shown.
		controller.pause().resume();
		waitFor("finished list", shown(list, R.id.old_order));
		assertEquals(View.GONE, list.findViewById(R.id.now_order).getVisibility());
		ListView old = (ListView) list.findViewById(R.id.listview_old);
		assertEquals("3", ((UserDZInfo) old.getAdapter().getItem(1)).status);
	}

	@Test
	public void olderFormShowsThePickedDateAndTime() {
		Reservation form = Robolectric.buildActivity(Reservation.class).setup().get();
		form.findViewById(R.id.riqi_LinearLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the month index 2 appears as 3 in the text.
		date.updateDate(2025, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the button click queued before the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("2025-3-5", text(form, R.id.riqi_textView));
		form.findViewById(R.id.shijian_LinearLayout).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(19, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The chosen time is reported as a toast, not written into a view.
		assertEquals("19:30", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.fanhui).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void cancelIsOfferedAndAcceptedOnlyWhileUnconfirmed() throws Exception {
		UserDZInfo info = new UserDZInfo();
		info.status = "2";
		MyDZInfoActivity detail = Robolectric.buildActivity(MyDZInfoActivity.class, new Intent().putExtra("userDZInfo", info)).setup().get();
		// Status "2" hides the cancel button with INVISIBLE, so the button keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.dzd_btn).getVisibility());

		// Shown as pending, but already cancelled on the server: the server refuses, the screen stays.
		JSONObject row = new JSONObject();
		// The stored row already has status "3" while the intent's info says "1", so the screen
		// offers cancelling but the server refuses it.
		row.put("reservationId", "9");
		row.put("mobile", PHONE);
		row.put("status", "3");
		store().list("reservations").add(row);
		info.reservationId = "9";
		info.status = "1";
		detail = Robolectric.buildActivity(MyDZInfoActivity.class, new Intent().putExtra("userDZInfo", info)).setup().get();
		detail.findViewById(R.id.dzd_btn).performClick();
		waitFor("refusal", toast("该订座不能取消"));
		assertFalse(detail.isFinishing());
		assertEquals("3", row.getString("status"));
	}

	@Test
	public void myBookingsShowsNoDataWhenABadReplyFollowsAnEmptyList() throws Exception {
		// A one-element array lets the anonymous handler and the observer share a flag they can
		// both change.
		final boolean[] loaded = { false };
		server.wap("queryReservationList", new StubServer.Handler() {
			public Object handle(JSONObject json, HttpExchange exchange) {
				// Until the adapter has been notified once, the handler returns the member's
				// reservations, of which there are none. After that it answers with a plain string
				// that is not a data reply.
				return loaded[0] ? "busy" : StubServer.data(store().findAll("reservations", "mobile", PHONE));
			}
		});
		// Stopping at start() lets the observer be registered before the first load can notify the
		// adapter.
		ActivityController<MyDZActivity> controller = Robolectric.buildActivity(MyDZActivity.class,
				new Intent().putExtra("mobile", PHONE)).create().start();
		((ListView) controller.get().findViewById(R.id.listview_new)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				loaded[0] = true;
			}
		});
		controller.resume().visible();
		waitFor("empty list", new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0];
			}
		});
		// The second load gets the bad reply, and the no-data view must then appear, because the
		// list is still empty from the first load.
		controller.pause().resume();
		waitFor("no data", shown(controller.get(), R.id.no_data_toast));
	}
}

/*
 * Collects a seat reservation for one shop: name, phone, party size, date, time, sex and whether a
 * private room is wanted. Name and phone are prefilled from the application's UserInfo when
 * present. Date and time are kept in the mYear to mMinute fields, filled from the current clock at
 * start and then by the picker callbacks, and rendered as text into two TextViews. On submit the
 * handler reads those texts back into a DingzuoInfo and opens ShoujiYanZhengActivity with request
 * code 0. When that screen returns result 1, this form finishes as well.
 */
package com.example.android_rentatia.dingzuo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.UserInfo;
import com.example.javabean.yuding.DingzuoInfo;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

/**
 * Booking form for a shop. It collects name, phone, party size, date, time and
 * private-room choice, then hands a DingzuoInfo to ShoujiYanZhengActivity for phone
 * verification.
 * @description: 订座
 */
public class Dingzuo_Activity extends BaseActivity {
	/**
	 * Reassigned to a fresh now-instance each time a picker opens, and only read for initial
	 * values.
	 */
	private Calendar calendar;

	/**
	 * Party-size choices for the list dialog; the tapped index maps straight into this array, so
	 * its texts become info.count unchanged.
	 */
	private String[] mItems = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10" };

	private TextView dzNum, dzDateDay, dzDateTime; // 订座人数， 日期，时间
	private TextView isBaoFang;
	private TextView checkBoxM ; // 男人
	private TextView checkBoxW ; // 女人
	private EditText dzName, dzTel; // 订座用户姓名， 手机号码
	private View pNumView, dateDayView, dateTimeView;
	private Button submitBtn;
	DingzuoInfo info;

	private String shopId = "";// 从上个页面传递过来的店铺id
	private UserInfo userInfo;

	private String myWeek; // 星期
	/**
	 * mMonth is zero-based like Calendar.MONTH, so January is 0; updateDateDisplay adds 1 before
	 * showing it.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute; // 时间
	/**
	 * Starts as the male value because checkBoxM is set selected in initListener, keeping the
	 * stored value and the shown selection in step.
	 */
	private String sex = "男";
	/**
	 * Sent as info.roomFlag: "0" for no private room, "1" for a private room, flipped by the
	 * isBaoFang click handler.
	 */
	private String roomFlag ="0";// 是否包房
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzuo_activity);
		initCommen();
		setTitleText("订座");
		// Has to run before initUI, which reads userInfo to prefill the name and phone fields.
		getParentData();
		initUI();
		initListener();
	}

	/**
	 * 获取上个页面传过来的数据。 比如， 商店id, 用户信息等
	 */
	private void getParentData() {
		info = new DingzuoInfo();
		shopId = getIntent().getStringExtra("shopId");
		userInfo = MainApplication.getApplication().userInfo;
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		pNumView = findViewById(R.id.dz_num_view);
		dateDayView = findViewById(R.id.date_day_view);
		dateTimeView = findViewById(R.id.date_time_view);
		checkBoxW = (TextView) findViewById(R.id.dz_checkbox_w);
		checkBoxM = (TextView) findViewById(R.id.dz_checkbox_m);
		isBaoFang = (TextView) findViewById(R.id.isBaoFang);
		dzNum = (TextView) findViewById(R.id.dz_num);
		dzDateDay = (TextView) findViewById(R.id.date_day);
		dzDateTime = (TextView) findViewById(R.id.date_time);
		submitBtn = (Button) findViewById(R.id.dingzuo_submit_btn);
		dzName = (EditText) findViewById(R.id.dz_user_name);
		dzTel = (EditText) findViewById(R.id.dz_ptel);

		// Prefill happens only for non-blank values, so an empty profile leaves the inputs empty
		// and the submit check will stop the form.
		if (userInfo != null) {
			if (ToolUtil.isNotBlank(userInfo.name)) {
				dzName.setText(userInfo.name);
			}
			if (ToolUtil.isNotBlank(userInfo.mobile)) {
				dzTel.setText(userInfo.mobile);
			}
		}

		initTime();
	}

	/**
	 * 初始化时间
	 */
	private void initTime() {
		calendar = Calendar.getInstance();// 获取当前日期
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mMonth = calendar.get(Calendar.MONTH);
		mYear = calendar.get(Calendar.YEAR);
		
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);

		// Has to run before updateDateDisplay, because the date text ends with myWeek.
		getMyWeek();
		updateDateDisplay();
		updateTimeDisplay();
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		pNumView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSelectPNum();
			}
		});

		dateDayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

		dateTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePickerDialog();
			}
		});

		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name is checked before phone, so at most one toast shows per tap; party size,
				// date and time are not checked and are taken as shown.
				if (ToolUtil.isEmpty(dzName.getText().toString().trim())) {
					Toast.makeText(Dingzuo_Activity.this, "姓名不能为空", Toast.LENGTH_LONG).show();
				} else if (ToolUtil.isEmpty(dzTel.getText().toString().trim())) {
					Toast.makeText(Dingzuo_Activity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				} else {
					info.name=dzName.getText().toString().trim();
					info.mobile=dzTel.getText().toString().trim();
					info.shopId=shopId;
					info.count=dzNum.getText().toString().trim();
					info.sexName=sex;
					// Joins the shown date text, weekday included, with the time text; for example
					// "2025-03-05星期三" plus "9:05" gives "2025-03-05星期三 9:05".
					info.time=dzDateDay.getText().toString().trim()+" "+dzDateTime.getText().toString().trim();
					info.roomFlag=roomFlag; // 是否包房   0不包房   1包房
				
					// 到验证页
					Intent intent = new Intent(Dingzuo_Activity.this,ShoujiYanZhengActivity.class);
					Bundle bundle = new Bundle();  
					bundle.putSerializable("info", info);   
					intent.putExtras(bundle); 
					// Reuses this activity if it is already at the top of the stack instead of
					// starting a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
					// Request code 0 is what onActivityResult checks to close this form after a
					// successful booking.
					startActivityForResult(intent,0);
				}
				
			}
		});
		
		isBaoFang.setOnClickListener(new OnClickListener() { // 包房

			@Override
			public void onClick(View v) {
				// The view's selected state is the toggle; roomFlag and the background drawable
				// follow it on every tap.
				if (v.isSelected()) {
					roomFlag ="0";
					v.setSelected(false);
					v.setBackgroundResource(R.drawable.dz_checkbox_n);
				} else {
					roomFlag ="1";
					v.setSelected(true);
					v.setBackgroundResource(R.drawable.dz_checkbox_y);
				}
			}
		});
		
		checkBoxW.setOnClickListener(new OnClickListener() { // 女士

					@Override
					public void onClick(View v) {
						if (checkBoxW.isSelected()) {
							checkBoxW.setSelected(false);
						} else {
							sex = "女";
							checkBoxW.setSelected(true);
							checkBoxM.setSelected(false);

						}
					}
				});
		
		// Starts with the male option selected so the screen matches the initial sex value.
		checkBoxM.setSelected(true);
		checkBoxM.setOnClickListener(new OnClickListener() { // 先生
			@Override
			public void onClick(View v) {
				if (checkBoxM.isSelected()) {
					checkBoxM.setSelected(false);
				} else {
					sex = "男";
					checkBoxM.setSelected(true);
					checkBoxW.setSelected(false);
					
				}
				
			}
		});
		
	}

	/**
	 * 手动设置时间
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * 手动设置日期
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			getMyWeek();
			updateDateDisplay();
		}
	};

	/**
	 * 时间对话框
	 */
	private void showTimePickerDialog() {
		// The dialog opens on the current time, not on the time picked before.
		calendar = Calendar.getInstance();
		TimePickerDialog tdd = new TimePickerDialog(this, mTimeSetListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		tdd.show();
	}

	/**
	 * 日期对话框
	 */
	private void showDatePickerDialog() {
		calendar = Calendar.getInstance();// 获取Calendar对象
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dpd.show();
	}

	/**
	 * 人数对话框
	 */
	private void showDialogSelectPNum() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择就餐人数");
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dzNum.setText(mItems[which]);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 获取星期
	 */
	private void getMyWeek() {
		// 0 为星期日，6 为星期六
		Calendar weekCalendar = Calendar.getInstance();
		// Builds a calendar on the chosen date; DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7,
		// so subtracting 1 gives 0 to 6 for the switch below.
		weekCalendar.set(mYear, mMonth, mDay);
		int weekDay = weekCalendar.get(Calendar.DAY_OF_WEEK) - 1;
		myWeek ="星期";
		switch (weekDay) {
		case 0:
			myWeek +="日";
			break;
		case 1:
			myWeek +="一";
			break;
		case 2:
			myWeek +="二";
			break;
		case 3:
			myWeek +="三";
			break;
		case 4:
			myWeek +="四";
			break;
		case 5:
			myWeek +="五";
			break;
		case 6:
			myWeek +="六";
			break;
		default:
			break;
		}
	}

	/**
	 * 更新日期
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits; for mYear 2025, mMonth 2 and mDay 5 this gives
		// "2025-03-05" followed directly by the weekday text.
		dzDateDay.setText(new StringBuilder().append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay)
				.append(myWeek));
	}

	/**
	 * 更新时间
	 */
	private void updateTimeDisplay() {
		// Only the minute is padded, so 9 hours 5 minutes shows as "9:05" and 14:30 as "14:30".
		dzDateTime.setText(new StringBuilder().append(mHour).append(":").append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

	/**
	 * 网络请求
	 */
	private void sendToNet() {
		RequestParams params = new RequestParams();
		params.put("json", JSON.toJSONString(info));
		HttpUtilNew.getInstance().get("saveReservation", params,
				new HttpCallback() {

					@Override
					public void onSuccess(String responseContent) {
						String toastStr = "";
						try { 
							JSONObject json = JSON.parseObject(responseContent);
							if (json.getIntValue("status") == 1) {
								Intent intent = new Intent(
										Dingzuo_Activity.this,
										DingzuoSussesActivty.class);
								startActivityForResult(intent, 1);
								finish();
							} else {
								toastStr = json.getString("message");
							}
						} catch (Exception e) {
							toastStr = "解析数据出错";
						}

						Toast.makeText(Dingzuo_Activity.this, toastStr, Toast.LENGTH_LONG)
								.show();

					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						Toast.makeText(Dingzuo_Activity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 comes from ShoujiYanZhengActivity.finish once the reservation has been saved,
		// so the booking form closes behind it.
		if(requestCode==0&&resultCode == 1){
			finish();
		}
		
	};

}

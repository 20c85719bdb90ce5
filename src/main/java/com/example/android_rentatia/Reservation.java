/*
 * Booking screen with date, time, private-room and party-size rows plus a back icon. Tapping the
 * date row opens a date picker preset to the current date, and the chosen date is written into
 * riqiTextView. Tapping the time row opens a 24-hour time picker that only toasts the chosen time.
 * Both dialogs are built once in onCreate after the views are bound, and onClick only shows them.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * 预定界面 去预定
 */
public class Reservation extends Activity implements View.OnClickListener {

	/**
	 * Only the riqi and shijian rows react to taps; the baojian and renshu cases in onClick do
	 * nothing.
	 */
	private LinearLayout riqi, shijian, baojian, renshu;

	/**
	 * Current date and time, captured once in onCreate and used only as the pickers' starting
	 * values.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private int hourOfDay;
	private int minute;

	private DatePickerDialog dialog;
	private TimePickerDialog dialog2;
	private TextView riqiTextView;
	private ImageView fanhui;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzuo);

		// Must follow setContentView, since findViewById needs the inflated layout.
		init();

		// 获取Calendar对象实例，并初始化年月日小时分钟
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, with January as 0, which is why the date listener adds 1
		// before display.
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// No zero padding is applied: month index 0 and day 9 are shown as "-1-9"
						// after the year.
						String string = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;
						riqiTextView.setText(string);
					}
				}, year, monthOfYear, dayOfMonth);

		// 构造TimePickerDialog对象
		dialog2 = new TimePickerDialog(Reservation.this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The chosen time is only toasted and not stored; hour 9 and minute 5
						// appear as "9:5".
						Toast.makeText(Reservation.this,
								hourOfDay + ":" + minute, Toast.LENGTH_LONG)
								.show();
					}
				}, hourOfDay, minute, true);

	}

	public void init() {
		riqi = (LinearLayout) findViewById(R.id.riqi_LinearLayout);
		shijian = (LinearLayout) findViewById(R.id.shijian_LinearLayout);
		baojian = (LinearLayout) findViewById(R.id.baofang_LinearLayout);
		renshu = (LinearLayout) findViewById(R.id.renshu_LinearLayout);
		fanhui = (ImageView) findViewById(R.id.fanhui);
		riqiTextView = (TextView) findViewById(R.id.riqi_textView);

		riqi.setOnClickListener(this);
		shijian.setOnClickListener(this);
		baojian.setOnClickListener(this);
		renshu.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view, which init registered for all five views.
		switch (v.getId()) {
		case R.id.riqi_LinearLayout:
			dialog.show();
			break;
		case R.id.shijian_LinearLayout:
			dialog2.show();
			break;
		case R.id.fanhui:
			// The back icon closes this screen.
			finish();
			break;
		case R.id.baofang_LinearLayout:
			break;
		case R.id.renshu_LinearLayout:
			break;
		default:
			break;
		}
	}

}

/*
 * Shows one shop's details, passed in as intent extras, above a four-page image carousel that
 * turns its own pages. onCreate reads shopTypeId and calls initView. initView fills the text views
 * and builds the pager pages, then loads each page's image through ImageLoader from a base URL
 * plus the matching imagePath extra. It also starts a Timer that posts to a main-thread Handler
 * every 3000 ms. The timer, the page listener and setSelectPoint share currentPageIndex, and
 * onDestroy cancels the timer. getPics separately posts an advertising query and downloads the
 * same four images on a worker thread.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapter.MyPagerAdapter;
import com.example.util.HttpHelper;
import com.example.util.imagemanage.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopIntroductionActivity extends Activity implements
		View.OnClickListener {
	private TextView shopbrief, work_time, nearby_rote, phone_number, shopName;

	/**
	 * Raw intent extras; the four imagePath values are relative paths that get appended to the
	 * site's base URL.
	 */
	private String mobilenum, busInfo, shopBrief, startTime, endTime, imagePath1,
			imagePath2, imagePath3, imagePath4, shop_name;
	private Intent intent;

	ViewPager viewPager;

	// 滚动图片list
	List<View> viewList = new ArrayList<View>();

	// 导航小点
	List<Integer> points = new ArrayList<Integer>();

	/**
	 * Page shown by the carousel, kept in 0..3; the timer thread and the main thread both write
	 * it.
	 */
	private int currentPageIndex = 0;

	public Context context;
	LayoutInflater inflater;
	
	/**
	 * Relative image paths in page order: entry i belongs to viewList page i and to dot id points
	 * i.
	 */
	List<String> strpicUrls = new ArrayList<String>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 内层图片自动轮换
	private Timer timerRotate;
	
	private int shopTypeId;
	/**
	 * Replaced on each getPics run with one map per entry of the response's data array.
	 */
	private List<Map<String, Object>> piclist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_introduction);
		intent = getIntent();
		context = this;
		// Defaults to 1 when the extra is absent; getPics derives the advertising query type from
		// it.
		shopTypeId = intent.getIntExtra("shopTypeId", 1);
		initView();
	}

	public void initView() {

		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at the
		// cost of alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		findViewById(R.id.back).setOnClickListener(this);

		shopbrief = (TextView) findViewById(R.id.shopbrief);
		work_time = (TextView) findViewById(R.id.work_time);
		nearby_rote = (TextView) findViewById(R.id.nearby_rote);
		phone_number = (TextView) findViewById(R.id.phone_number);
		shopName = (TextView) findViewById(R.id.shopName);
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		mobilenum = intent.getStringExtra("mobilenum");
		busInfo = intent.getStringExtra("busInfo");
		shopBrief = intent.getStringExtra("shopBrief");
		shop_name = intent.getStringExtra("shopName");
		imagePath1 = intent.getStringExtra("imagePath1");
		imagePath2 = intent.getStringExtra("imagePath2");
		imagePath3 = intent.getStringExtra("imagePath3");
		imagePath4 = intent.getStringExtra("imagePath4");

		strpicUrls.add(imagePath1);
		strpicUrls.add(imagePath2);
		strpicUrls.add(imagePath3);
		strpicUrls.add(imagePath4);
		
		busInfo = intent.getStringExtra("busInfo");
		shopBrief = intent.getStringExtra("shopBrief");
		shop_name = intent.getStringExtra("shopName");

		shopName.setText(shop_name);
		shopbrief.setText(shopBrief);
		// Joins the two extras with a dash, e.g. "09:00" and "21:00" show as "09:00-21:00".
		work_time.setText(startTime + "-" + endTime);
		nearby_rote.setText(busInfo);
		phone_number.setText(mobilenum);

		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each page is a separate inflation of the same layout, so each has its own
		// main_layout_image view to load into.
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		points.add(R.id.main_iv_point1);
		points.add(R.id.main_iv_point2);
		points.add(R.id.main_iv_point3);
		points.add(R.id.main_iv_point4);

		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		// Created on the main thread, so handleMessage runs there; the timer thread can't touch
		// the pager or dots directly and goes through this handler instead.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);
				}
			}
		};

		// 自动轮换
		timerRotate = new Timer();
		// Delay 0 means the first tick fires at once, so the carousel leaves page 0 for page 1
		// almost immediately.
		timerRotate.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread writes currentPageIndex, and onPageSelected writes it on the
				// main thread. After a swipe, rotation continues from the page the user chose.
				// The wrap at 4 assumes four pages in viewList and four dot ids in points.
				// Change all three together. The index runs 0→1→2→3→0, one step per 3000 ms.
				currentPageIndex = (currentPageIndex + 1) % 4;
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);
			}

		}, 0, 3000);

		// Bound is viewList.size(), which is 4, so strpicUrls needs at least four entries by this
		// point.
		for (int i = 0; i < viewList.size(); i++) {

			Logger.log("HttpUtilNew", "http://www.shopsite.example/" + strpicUrls.get(i));
			ImageView imageView = (ImageView) viewList.get(i).findViewById(
					R.id.main_layout_image);
			imageLoader.displayImage("http://www.shopsite.example/" + strpicUrls.get(i),
					imageView, options);
		}

	}

	/**
	 * Resets every dot to the plain drawable, then marks the one at index; index outside 0..3
	 * makes points.get throw.
	 */
	private void setSelectPoint(int index) {
		for (int i = 0; i < this.points.size(); i++) {
			ImageView iv = (ImageView) findViewById(points.get(i));
			iv.setBackgroundResource(R.drawable.feature_point);
		}
		ImageView ivSelect = (ImageView) findViewById(points.get(index));
		ivSelect.setBackgroundResource(R.drawable.feature_point_cur);
	}

	/**
	 * Runs network work on a new thread and hands results to a main-thread handler: one message
	 * per page, with arg1 the page index and arg2 1 on download success or 0 on failure.
	 */
	public void getPics() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					try {
						ImageView iv = (ImageView) viewList.get(msg.arg1)
								.findViewById(R.id.main_layout_image);
						if (msg.arg2 == 1) {
							iv.setImageBitmap((Bitmap) msg.obj);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
						} else {
							// A failed download (arg2 0) shows the bundled fallback drawable
							// instead.
							iv.setImageResource(R.drawable.four);
						}
						// Asks the pager to refresh after a page's image changes.
						viewPager.getAdapter().notifyDataSetChanged();
					} catch (Exception e) {
					}
				}

				super.handleMessage(msg);
			}
		};

		Thread thread = new Thread() {
			public void run() {
				piclist = new ArrayList<Map<String, Object>>();
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				JSONObject jsonObject = new JSONObject();
				try {
					int gType ;
					// Maps shop type to query type: 0 gives 2, otherwise id + 1, e.g. 1 gives 2
					// and 3 gives 4, so 0 and 1 query the same type.
					if(shopTypeId == 0) gType = 2; else gType = shopTypeId + 1;
					jsonObject.put("type", "" + gType);
					listParams.add(new BasicNameValuePair("json", jsonObject.toString()));
					String PIC_URL = "http://www.shopsite.example/page/wap/queryAdvertisingList";
					String result = HttpHelper.jsonPost(PIC_URL, listParams);
					// A null response ends the thread here, so none of the four images are
					// downloaded either.
					if (result == null) {
						return;
					}
					JSONObject jsonob = new JSONObject(result);
					JSONArray jsonarray = jsonob.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("advertisingId",
								jsonobject.getString("advertisingId"));
						map.put("imgUrl", jsonobject.getString("imgUrl"));
						map.put("shopId", jsonobject.getString("shopId"));
						map.put("shopOrActivity",
								jsonobject.getString("shopOrActivity"));
						map.put("type", jsonobject.getString("type"));
						piclist.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Fixed count of 4 matches the four entries in strpicUrls and pages in viewList.
				for (int i = 0; i < 4; i++) {

					Bitmap bitmap = null;
					Message m = new Message();
					try {
						bitmap = HttpHelper.getURLBitmap("http://www.shopsite.example/"
								+ strpicUrls.get(i));
						m.arg2 = 1;
					} catch (Exception e) {
						m.arg2 = 0;
					}
					m.what = 1;
					m.arg1 = i;
					m.obj = bitmap;
					handler.sendMessage(m);

				}

			}
		};
		thread.start();
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int pos) {

		}

		@Override
		public void onPageScrolled(int pos, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			currentPageIndex = pos;
			setSelectPoint(pos);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops future ticks so the timer thread stops posting to the handler once the activity is
		// gone.
		timerRotate.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}

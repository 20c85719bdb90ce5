/*
 * Home screen that wires the category icons, city selector, search bar and scan button to the
 * screens they open, and runs a four-page advert carousel. init builds the pager and starts a
 * Timer that moves to the next page every three seconds through a main-thread Handler. getPics
 * loads the advert list and four images on a background thread and posts each image back through a
 * second Handler. currentPageIndex is shared by the timer, the page listener and the rotation
 * handler, and posi records the page whose advert a tap opens; onDestroy cancels the timer.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.example.adapter.MyPagerAdapter;
import com.example.android_rentatia.business.Business;
import com.example.android_rentatia.business.BusinessActivity;
import com.example.util.HttpHelper;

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

import personInfo.PersonInfoActivity;
import personInfo.city.ChangeCityActivity;

public class MainActivity2 extends Activity implements
		View.OnClickListener   {

	private final static String TAG = MainActivity2.class.getSimpleName();
	private ImageView shangquan, fujin, liren, woyaoci, woyaowan, gerenzhonxin,
			scan;
	public Context context;
	private RelativeLayout changeCity;
	private String name = "";
	private int id;
	private TextView txt_city;
	ImageView personInfo;
	ImageView imageView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = this;
		// Loads the saved log text into the shared cache; onDestroy writes Utils.logStringCache
		// back.
		Utils.logStringCache = Utils.getLogText(getApplicationContext());
		// 百度推送
		if (!Utils.hasBind(getApplicationContext())) {
			// Push registration only starts when Utils reports no existing binding, so later
			// launches skip it.
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
		}
		// init must run before getPics, because the image handler reads viewList and viewPager,
		// which init fills.
		init();
		this.getPics();
		searchCenter = (LinearLayout) findViewById(R.id.main_top);
		searchCenter.setOnClickListener(this);
	}

	public void init() {
		Intent intent = getIntent();
		// id falls back to 0 when the extra is absent; a missing name leaves the layout's own city
		// text in place.
		id = intent.getIntExtra("id", 0);
		name = intent.getStringExtra("name");
		txt_city = (TextView) findViewById(R.id.txt_city);
		if (name != null) {
			txt_city.setText(name);
		}
		shangquan = (ImageView) findViewById(R.id.shangquan);
		fujin = (ImageView) findViewById(R.id.fujin);

		liren = (ImageView) findViewById(R.id.liren);
		woyaoci = (ImageView) findViewById(R.id.woyaoci);
		woyaowan = (ImageView) findViewById(R.id.woyaowan);
		// 个人中心
		gerenzhonxin = (ImageView) findViewById(R.id.gerenzhonxin);
		// 二维码扫面
		scan = (ImageView) findViewById(R.id.imageView3);
		changeCity = (RelativeLayout) findViewById(R.id.change_sc);
		
		fujin.setOnClickListener(this);
		shangquan.setOnClickListener(this);
		liren.setOnClickListener(this);
		woyaoci.setOnClickListener(this);
		woyaowan.setOnClickListener(this);
		gerenzhonxin.setOnClickListener(this);
		scan.setOnClickListener(this);
		changeCity.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Four identical pages are inflated; this count must match the four dot ids below, the
		// modulo 4 in the timer and the four image downloads in getPics.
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
		// 实现自动轮换图片
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// This handler is created on the main thread, so it runs there and may touch
				// views; the Timer thread cannot, so it only sends this message.
				switch (msg.what) {
				case 0x1233:
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);
					break;
				}
			}
		};
		timerRotate = new Timer();
		// The first run is immediate (delay 0), then the task repeats every 3000 ms.
		timerRotate.schedule(new TimerTask() {
			@Override
			public void run() {
				// Wraps the index, e.g. 3 gives (3+1)%4 = 0, back to the first page; it runs on
				// the Timer thread and writes the field the handler then reads.
				currentPageIndex = (currentPageIndex + 1) % 4;
				// 需要做的事:发送消息
				Message message = new Message();
				message.what = 0x1233;
				handler.sendMessage(message);
			}
		}, 0, 3000);
	}

	/**
	 * Pager pages in slot order; getPics finds the image view of slot i here.
	 */
	List<View> viewList = new ArrayList<View>();
	/**
	 * Resource ids of the indicator dots, matched to viewList by index.
	 */
	List<Integer> points = new ArrayList<Integer>();
	ViewPager viewPager;
	LayoutInflater inflater;
	private int currentPageIndex = 0;
	private Timer timerRotate;
	/**
	 * Page last selected by swipe or timer; the advert click handler uses it to pick which piclist
	 * entry to open.
	 */
	private int posi = 0;
	private LinearLayout searchCenter;

	/**
	 * Resets every dot to the plain drawable, then marks only the one at index as current; index
	 * must be 0 to 3.
	 */
	private void setSelectPoint(int index) {
		for (int i = 0; i < points.size(); i++) {
			ImageView iv = (ImageView) this.findViewById(points.get(i));
			iv.setBackgroundResource(R.drawable.feature_point);
		}
		View view = this.findViewById(points.get(index));
		view.setBackgroundResource(R.drawable.feature_point_cur);
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps currentPageIndex in step with a manual swipe, so the timer continues from the page
		 * the user chose.
		 */
		public void onPageSelected(int pos) {
			currentPageIndex = pos;
			posi = pos;
			setSelectPoint(pos);
		}

	}

	/**
	 * Advert records parsed from the server in response order, keyed advertisingId, imgUrl,
	 * shopId, shopOrActivity and type.
	 */
	private List<Map<String, Object>> piclist;

	public void getPics() {
		// Built on the calling main thread, so image updates sent from the download thread run on
		// the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						ImageView iv = (ImageView) viewList
								.get(msg.arg1)
								.findViewById(R.id.main_layout_image);
						// arg2 is 1 for a downloaded bitmap and 0 for a failed one, which gets the
						// placeholder image and no click handler.
						if (msg.arg2 == 1) {
							iv.setImageBitmap((Bitmap) msg.obj);

							iv.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									// The advert is chosen by the current page (posi), not by the
									// slot this listener was attached to.
									Map<String, Object> map = piclist.get(posi);
									// shopOrActivity "1" opens goods details with shopId; any
									// other value opens the business activity, passing the same
									// shopId value as activityId.
									if ("1".equals(map.get("shopOrActivity"))) {
										intent.setClass(context,
												GoodsDetails.class);
										intent.putExtra("shopId",
												(String) map.get("shopId"));
									} else {
										intent.setClass(context,
												BusinessActivity.class);
										intent.putExtra("activityId",
												(String) map.get("shopId"));
									}
									startActivity(intent);
								}
							});
						} else {
							iv.setImageResource(R.drawable.four);
						}

						// Tells the adapter its data changed so the pager redraws with the new
						// image.
						viewPager.getAdapter().notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
		Thread thread = new Thread() {

			public void run() {
				// Each call replaces piclist; strUrls collects image paths in the same order for
				// the download loop below.
				piclist = new ArrayList<Map<String, Object>>();
				List<String> strUrls = new ArrayList<String>();
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", "1");
					// The query {"type":"1"} is sent as a single form field named json.
					listParams.add(new BasicNameValuePair(
							"json", obj.toString()));
					String result = HttpHelper
							.jsonPost(
									"http://www.mall-host.example/page/wap/queryAdvertisingList",
									listParams);
					System.out.println("result:" + result);
					// A null result leaves piclist and strUrls empty, so every slot below falls
					// back to the placeholder.
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonarray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("advertisingId",
									jsonobject.getString("advertisingId"));
							map.put("imgUrl", jsonobject.getString("imgUrl"));
							strUrls.add(jsonobject
									.getString("imgUrl"));
							map.put("shopId", jsonobject.getString("shopId"));
							map.put("shopOrActivity",
									jsonobject.getString("shopOrActivity"));
							map.put("type", jsonobject.getString("type"));
							piclist.add(map);
						}
					}
				} catch (JSONException e2) {
					// A parse failure keeps whatever entries were read before it, and the download
					// loop still runs.
					e2.printStackTrace();
				}
				Bitmap bitmap;
				// Exactly four messages are posted. If fewer URLs were parsed, strUrls.get throws
				// for the missing slots and the catch marks them failed; e.g. with two adverts,
				// slots 2 and 3 get the placeholder.
				for (int i = 0; i < 4; i++) {
					Message m = new Message();
					try {
						bitmap = HttpHelper.getURLBitmap("http://www.mall-host.example/"
								+ strUrls.get(i));
						System.out.println("image:"+"http://www.mall-host.example/"
						+ strUrls.get(i));
						m.arg2 = 1;
					} catch (Exception e) {
						bitmap = null;
						m.arg2 = 0;
					}
					m.what = 1;
					// arg1 carries the slot index the handler uses to pick the page in viewList.
					m.arg1 = i;
					m.obj = bitmap;
					handler.sendMessage(m);
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Routes each clickable view to its screen; the four category icons all open WycActivity
		// and differ only by shopTypeId 0 to 3.
		switch (v.getId()) {
		case R.id.main_top:
			Intent intent = new Intent(this, InfoSerachActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView3:
			Intent intent1 = new Intent(this, CaptureActivity.class);
			startActivity(intent1);
			break;
		case R.id.change_sc:
			Intent intent2 = new Intent(this, ChangeCityActivity.class);
			startActivity(intent2);
			break;
		case R.id.shangquan:
			Intent intent3 = new Intent(this, Business.class);
			startActivity(intent3);
			break;
		case R.id.fujin:
			Intent intent4 = new Intent(this, WycActivity.class);
			intent4.putExtra("shopTypeId", 0);
			startActivity(intent4);
			break;
		case R.id.woyaoci:
			Intent intent5 = new Intent(this, WycActivity.class);
			intent5.putExtra("shopTypeId", 1);
			startActivity(intent5);
			break;
		case R.id.woyaowan:
			Intent intent6 = new Intent(this, WycActivity.class);
			intent6.putExtra("shopTypeId", 2);
			startActivity(intent6);
			break;
		case R.id.liren:
			Intent intent7 = new Intent(this, WycActivity.class);
			intent7.putExtra("shopTypeId", 3);
			startActivity(intent7);
			break;
		case R.id.gerenzhonxin:
			Intent intent8 = new Intent(this, PersonInfoActivity.class);
			startActivity(intent8);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted; other keys keep default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// super.onKeyDown is not called for back, so the activity stays open until the user
		// confirms in this dialog.
		new AlertDialog.Builder(this)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sends the user to the home screen, clears the saved login through
						// MainApplication.exit, then finishes this activity.
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);
						MainApplication.getApplication().exit();
						finish();
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Writes back the log cache that onCreate loaded.
		Utils.setLogText(getApplicationContext(), Utils.logStringCache);
		// Stops the carousel timer so its thread no longer posts messages to a destroyed activity.
		timerRotate.cancel();
		super.onDestroy();
	}
}

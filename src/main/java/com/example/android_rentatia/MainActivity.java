/*
 * Shows the home screen: a four-page picture carousel that advances every three seconds, filled
 * with advertising images fetched in the background, plus buttons that each open another screen.
 * onCreate calls init, which binds the views and starts the rotation timer, then getPics, which
 * starts a worker thread. Neither background source touches views directly; each posts Messages to
 * a Handler created on the main thread, and that Handler moves the pager, highlights the dots and
 * sets the images. currentPageIndex is shared by the timer, its handler and the page listener, so
 * a manual swipe changes where the rotation continues.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.MyPagerAdapter;
import com.example.android_rentatia.business.Business;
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

/**
 *@ClassName: MainActivity
 */

public class MainActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Each button is routed to onClick, which picks the target screen from the view id.
	 */
	private ImageView shangquan,fujin,liren,woyaoci,woyaowan,scan,gerenzhonxin;
	private TextView txt_city;
	private int id; // 城市id
	private String name="";// 城市名称
	public Context context;
	
	ImageView imageView3;
	
	
	ViewPager viewPager; // android-support-v4中的滑动组件
	/**
	 * Holds four pages; a page's index is both its pager position and the arg1 that getPics sends
	 * for its image.
	 */
	List<View> viewList = new ArrayList<View>(); // 将要分页显示的View装入数组中
	/**
	 * Dot ids are kept in page order, so setSelectPoint can use a page index directly.
	 */
	List<Integer> points = new ArrayList<Integer>(); // 装小点点ID的集合
	/**
	 * Written by the timer thread and by onPageSelected; read on the main thread when the timer's
	 * message arrives.
	 */
	private int currentPageIndex = 0; // 当前显示的是第几个页面
	LayoutInflater inflater;

	private RelativeLayout changeCity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		setContentView(R.layout.activity_main);
		
		// Set before init, because init uses it to get the LayoutInflater.
		context= MainActivity.this;
		init();
		getPics();

	}
	// 初始化ui组件
	public void init() {
		Intent intent = getIntent();
		// Defaults to 0 when the launching Intent carries no "id" extra.
		id = intent.getIntExtra("id", 0);
		name = intent.getStringExtra("name");

		txt_city = (TextView) findViewById(R.id.txt_city);
		// Without a "name" extra this is null, and the label keeps its layout text.
		if (name != null) {
			txt_city.setText(name);
		}

		shangquan = (ImageView) findViewById(R.id.shangquan);
		fujin = (ImageView) findViewById(R.id.fujin);
		liren = (ImageView) findViewById(R.id.liren);
		woyaoci = (ImageView) findViewById(R.id.woyaoci);
		woyaowan = (ImageView) findViewById(R.id.woyaowan);
		gerenzhonxin = (ImageView) findViewById(R.id.gerenzhonxin);
		scan = (ImageView) findViewById(R.id.imageView3);
		changeCity=(RelativeLayout)findViewById(R.id.change_sc);

		fujin.setOnClickListener(this);
		shangquan.setOnClickListener(this);
		liren.setOnClickListener(this);
		woyaoci.setOnClickListener(this);
		woyaowan.setOnClickListener(this);
		gerenzhonxin.setOnClickListener(this);
		scan.setOnClickListener(this);
		changeCity.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

		// Created on the main thread, so handleMessage runs there and may change views that the
		// Timer thread must not touch.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					viewPager.setCurrentItem(currentPageIndex);// 显示第几个界面
					setSelectPoint(currentPageIndex);// 显示第几个小圆点
				}
			}
		};
		// 自动循环
		timerRotate = new Timer();
		// The first run has no delay, so the pager moves from page 0 to page 1 right away, then to
		// pages 2, 3 and 0 at 3 s, 6 s and 9 s.
		timerRotate.schedule(new TimerTask() { // schedule(要执行的任务，多少毫秒后执行，每隔多少毫秒执行一次)
					public void run() {
						// Wraps after the last page because there are exactly four pages and four
						// dots, so the index cycles 0, 1, 2, 3, 0; written once, never out of range.
						currentPageIndex = (currentPageIndex + 1) % 4;
						Message m = new Message();
						m.what = 0x1233;
						handler.sendMessage(m);
					}
				}, 0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Stops the rotation so the task no longer posts messages once the activity is gone.
		timerRotate.cancel();
		super.onDestroy();
	}
	
	private Timer timerRotate;
	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setSelectPoint(int selectItems) {
		// Resets all four dots first, so only the dot chosen below stays highlighted; selectItems
		// must be 0 to 3.
		for (int i = 0; i < points.size(); i++) {
			ImageView iv = (ImageView) findViewById(points.get(i));
			iv.setBackgroundResource(R.drawable.feature_point);
		}
		findViewById(points.get(selectItems)).setBackgroundResource(R.drawable.feature_point_cur);
	}

	/**
	 * 填充ViewPager页面的事件监听器
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Also fires when the timer calls setCurrentItem, in which case it stores the same
			// value again.
			currentPageIndex = pos;
			setSelectPoint(pos);
		}
	}

	
	/**
	 * Filled on the worker thread; entry i describes the same advertisement as picUrls entry i,
	 * because both are added in the same loop pass.
	 */
	private List<Map<String, Object>> piclist;
	public void getPics() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// arg1 is the page index 0 to 3; an exception here or below is swallowed,
						// and that page keeps its current image.
						ImageView iv = (ImageView) viewList.get(msg.arg1).findViewById(R.id.main_layout_image);
						// arg2 is 1 only when the download call returned without throwing.
						if (msg.arg2 == 1) {
							final int possion = msg.arg1;
							iv.setImageBitmap((Bitmap) msg.obj);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									// Read when the picture is tapped, so it uses the
									// advertisement list as the worker thread filled it.
									Map<String, Object> map = piclist.get(possion);
									intent.setClass(context, GoodsDetails.class);
									intent.putExtra("shopId", (String) map.get("shopId"));
									intent.putExtra("type", (String) map.get("type"));
									startActivity(intent);
								}
							});
						} else {
							iv.setImageResource(R.drawable.four);
						}
						viewPager.getAdapter().notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				piclist = new ArrayList<Map<String, Object>>();
				List<String> picUrls = new ArrayList<String>();
				Bitmap bitmap;
				String result;

				try {
					JSONObject json = new JSONObject();
					json.put("type", "1");
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("json", json.toString()));
					// Sends one form field, "json", whose value is the object {"type":"1"}.
					result = HttpHelper.jsonPost("http://www.mall.example/page/wap/queryAdvertisingList", list);
					System.out.println("result:" + result);
					if (result != null) {
						// The reply must be an object with a "data" array; if any element lacks
						// one of the five string fields, the JSONException ends the loop, and the
						// entries already added remain.
						JSONArray jsonarray = new JSONObject(result).getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject2 = jsonarray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("advertisingId", jsonobject2.getString("advertisingId"));
							map.put("imgUrl", jsonobject2.getString("imgUrl"));
							picUrls.add(jsonobject2.getString("imgUrl"));
							map.put("shopId", jsonobject2.getString("shopId"));
							map.put("shopOrActivity", jsonobject2.getString("shopOrActivity"));
							map.put("type", jsonobject2.getString("type"));
							piclist.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 始终尝试加载4张图片，缺失或失败的显示默认图
				for (int i = 0; i < 4; i++) {
					bitmap = null;
					Message m = new Message();
					try {
						// Each relative imgUrl is appended to the site root to form the full
						// address.
						bitmap = HttpHelper.getURLBitmap("http://www.mall.example/" + picUrls.get(i));
						System.out.println("image:http://www.mall.example/" + picUrls.get(i));
						m.arg2 = 1;
					} catch (Exception e) {
						m.arg2 = 0;
					}
					m.what = 1;
					m.arg1 = i;
					m.obj = bitmap;
					// Every one of the four pages gets exactly one message, whether its download
					// worked or not.
					handler.sendMessage(m);
				}
			}
		};
		thread.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// This case matches the scan button, which init binds to R.id.imageView3.
		case R.id.imageView3: //  zxing  captureActivity 
			Intent intent7 = new Intent(this, CaptureActivity.class);
			startActivity(intent7);
			break;
		case R.id.change_sc:
			Intent intent8 = new Intent(this, ChangeCityActivity.class);
			startActivity(intent8);
			break;
		case R.id.fujin: // 附近商家
			// The four category buttons open the same screen and differ only in shopTypeId: 0
			// here, 3 for liren, 1 for woyaoci and 2 for woyaowan.
			Intent intent1 = new Intent(this, WycActivity.class);
			intent1.putExtra("shopTypeId", 0);
			startActivity(intent1);
			break;
		case R.id.liren:
			Intent intent2 = new Intent(this, WycActivity.class);
			intent2.putExtra("shopTypeId", 3);
			startActivity(intent2);
			break;
		case R.id.shangquan: // 商圈
			Intent intent3 = new Intent(this, Business.class);
			startActivity(intent3);
			break;
		case R.id.woyaoci:
			Intent intent4 = new Intent(this, WycActivity.class);
			intent4.putExtra("shopTypeId", 1);
			startActivity(intent4);
			break;
		case R.id.woyaowan: // 我要玩
			Intent intent5 = new Intent(this, WycActivity.class);
			intent5.putExtra("shopTypeId", 2);
			startActivity(intent5);
			break;
		case R.id.gerenzhonxin: // 个人中心
			Intent intent6 = new Intent(this, PersonInfoActivity.class);
			startActivity(intent6);
			break;
		default:
			break;
		}
	}

	// 按键时弹出退出确认
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key press, not just Back, and shows the confirmation each time.
		new AlertDialog.Builder(this).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// 点击"确认"后的操作：回到桌面并结束进程
						 Intent startMain = new Intent(Intent.ACTION_MAIN);
		                 startMain.addCategory(Intent.CATEGORY_HOME);
		                 startActivity(startMain);
						 // Ends the whole process, not just this activity.
						 System.exit(0) ;
					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击"返回"后的操作,这里不设置没有任何操作
					}
				}).show();
		
		
		// Returning false reports the key as not handled by this method.
		return false;
		
	}

}

/*
 * Shows a shop list under an image banner that turns by itself, inside a ScrollView. onCreate
 * builds the views, starts getPics on a worker thread to fetch an advertising list and up to four
 * images, and runs getGoodListTask to fetch shops, turn them into Shoper objects and show them.
 * Worker threads never touch views: they send Messages to Handlers created on the main thread. The
 * timer, the Handler and the page listener all read and write currentPageIndex, so automatic turns
 * carry on from the page the user last swiped to. The three tabs only change which underline is
 * highlighted, and tapping a shop opens GoodsDetails with its fields.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.adapter.MyPagerAdapter;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.adapter.Shanglia_Liebiao;
import com.rentatia.domain.Shoper;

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

public class LiRenActivity extends Activity implements View.OnClickListener {

	private ListView listview_shangpin;// 商品列表
	private RelativeLayout food_layout;// 美食
	private RelativeLayout huoguo_layout;// 火锅
	private RelativeLayout sort_default_layout;// 默认排序
	View food_line, huoguo_line, sort_line;// 菜单栏的横线
	private ImageView fanhui;// 返回按钮
	private List<Shoper> li_st = new ArrayList<Shoper>();
	public Context context;// 上下文
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	Uri uri;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.liren);
		// 添加滚动条让滚动条居顶显示
		ScrollView scroll = (ScrollView) findViewById(R.id.wycScroll);
		scroll.scrollTo(0, 0);
		scroll.smoothScrollTo(0, 0);
		// Must be set before initView, which gets the LayoutInflater through context.
		context = LiRenActivity.this;

		initView();// 初始化控件
		getPics();
		// The task posts its request off the main thread and fills the list in onPostExecute.
		new getGoodListTask().execute();

		fanhui = (ImageView) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LiRenActivity.this.finish();
			}
		});

		// 点击事件

		listview_shangpin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("wyc posotion:" + position);
				ListView lis = ((ListView) parent);
				// The cast assumes every adapter item is a Shoper, which holds because the adapter
				// is built from goodsList.
				Shoper shoper = (Shoper) lis.getItemAtPosition(position);
				Intent inten = new Intent(LiRenActivity.this,
						GoodsDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", shoper);
				inten.putExtras(bundle);
				inten.putExtra("shopId", shoper.getShopId());
				inten.putExtra("score", shoper.getScore());
				System.out.println("wyc activity shoper.getImagePath():"
						+ shoper.getImagePath());
				inten.putExtra("imagePath", shoper.getImagePath());
				inten.putExtra("shopName", shoper.getShopName());
				System.out.println("shoper.getShopName():"
						+ shoper.getShopName());
				inten.putExtra("labelName", shoper.getLabelName());
				// imagePath is relative, so the full image URL is the server base followed by that
				// path.
				inten.putExtra("url", "http://www.shop-server.example/"+shoper.getImagePath());
				startActivity(inten);
			}
		});
	}

	/**
	 * Builds the image loader options, finds the list and tab views, fills the four banner pages
	 * and their indicator ids, and starts the timer that turns the pages.
	 */
	private void initView() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成

		listview_shangpin = (ListView) findViewById(R.id.listview_shangpin);
		food_layout = (RelativeLayout) findViewById(R.id.food);
		huoguo_layout = (RelativeLayout) findViewById(R.id.huoguo);
		sort_default_layout = (RelativeLayout) findViewById(R.id.default_sort);

		food_line = findViewById(R.id.food_line);
		huoguo_line = findViewById(R.id.huoguo_line);
		sort_line = findViewById(R.id.sort_line);
		food_layout.setOnClickListener(this);
		huoguo_layout.setOnClickListener(this);
		sort_default_layout.setOnClickListener(this);

		// The food tab starts highlighted, the same state onClick sets for R.id.food.
		food_line.setBackgroundColor(getResources().getColor(
				R.color.line_select));
		huoguo_line
				.setBackgroundColor(getResources().getColor(R.color.lowgray));
		sort_line.setBackgroundColor(getResources().getColor(R.color.lowgray));

		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置4张图片
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));

		// One indicator id per banner page, in the same order as viewList; setSelectPoint and the
		// timer both assume exactly four.
		points.add(R.id.main_iv_point1);
		points.add(R.id.main_iv_point2);
		points.add(R.id.main_iv_point3);
		points.add(R.id.main_iv_point4);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		// Created on the main thread, so handleMessage may change the pager even though the
		// messages come from the Timer thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);
				}
			}
		};
		timerRotate = new Timer();
		// The first run comes at once (delay 0) and later runs every 3000 ms; the modulo wraps the
		// index, so index 3 goes to (3+1)%4 = 0.
		timerRotate.schedule(new TimerTask() {
			@Override
			public void run() {
				currentPageIndex = (currentPageIndex + 1) % 4;
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);
			}
		}, 0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so it sends no more page-turn messages once the activity is
		// destroyed.
		timerRotate.cancel();
		super.onDestroy();
	}

	/**
	 * Resets every indicator to the plain drawable, then marks only the one at index, which must
	 * be between 0 and 3.
	 */
	private void setSelectPoint(int index) {
		for (int i = 0; i < points.size(); i++) {
			ImageView iv = (ImageView) findViewById(points.get(i));
			iv.setBackgroundResource(R.drawable.feature_point); // 点标志
		}
		View v = findViewById(points.get(index));
		v.setBackgroundResource(R.drawable.feature_point_cur); // 当前点标志
	}

	public List<String> urls;

	/**
	 * Downloads banner data on a new thread and hands each of four page results to the main-thread
	 * Handler below.
	 */
	public void getPics() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// arg1 carries the page index, arg2 is 1 when the bitmap download
						// succeeded and 0 when it failed, and obj holds the bitmap.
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
			public void run() {
				piclist = new ArrayList<Map<String, Object>>();
				List<String> strUrls = new ArrayList<String>();
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("type", "4");
					// The request body is a single form field named "json" holding the serialized
					// object.
					listParams.add(new BasicNameValuePair("json",
							jsonObject.toString()));
					String result = HttpHelper.jsonPost("http://www.shop-server.example/page/wap/queryAdvertisingList",
							listParams);
					JSONObject jsonpo = new JSONObject(result);
					JSONArray jsonarray = jsonpo.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject = jsonarray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("advertisingId",
								jsonobject.getString("advertisingId"));
						map.put("imgUrl", jsonobject.getString("imgUrl"));
						strUrls.add(jsonobject.getString("imgUrl"));
						map.put("shopId", jsonobject.getString("shopId"));
						map.put("shopOrActivity",
								jsonobject.getString("shopOrActivity"));
						map.put("type", jsonobject.getString("type"));
						piclist.add(map);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 缺少的图片地址在取图时抛出异常，显示默认图片
				for (int i = 0; i < 4; i++) {
					Bitmap value = null;
					Message m = new Message();
					try {
						value = HttpHelper.getURLBitmap("http://www.shop-server.example/"+strUrls.get(i));
						System.out.println("image:http://www.shop-server.example/"+strUrls.get(i));
						// Reached only when the lookup and the download both returned without
						// throwing.
						m.arg2 = 1;
					} catch (Exception e) {
						m.arg2 = 0;
					}
					m.what = 1;
					m.arg1 = i;
					m.obj = value;
					handler.sendMessage(m);
				}
			}
		};
		thread.start();
	}

	/**
	 * Written by the timer thread, the Handler and MyPageListener; it is the index of the page
	 * currently shown.
	 */
	private int currentPageIndex = 0;
	private Timer timerRotate;
	ViewPager viewPager;
	LayoutInflater inflater;
	List<View> viewList = new ArrayList<View>();
	List<Integer> points = new ArrayList<Integer>();
	private List<Map<String, Object>> piclist;

	Intent intent;

	/**
	 * onPageSelected fires both on user swipes and on the Handler's setCurrentItem calls, so the
	 * index and the indicators stay in step.
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			currentPageIndex = pos;
			setSelectPoint(pos);
		}

	}

	/**
	 * Filled by getGoodListTask.onPostExecute and handed to the list adapter.
	 */
	private List<Shoper> goodsList = new ArrayList<Shoper>();

	/**
	 * onPreExecute shows a loading dialog, doInBackground posts the shop query, and onPostExecute
	 * runs on the main thread to close the dialog and build the list.
	 */
	class getGoodListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MyDialog.show(context, "正在加载数据", false);
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jso = new JSONObject();
			try {
				jso.put("posX", "30.870572");
				jso.put("posY", "120.107379");
				jso.put("typeId", "3");
				jso.put("areaId", "101954");
				jso.put("page", "0");// 默认
				jso.put("pageSize", "10");// 默认
				listPairs.add(new BasicNameValuePair("json", jso
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return HttpHelper.jsonPost("http://www.shop-server.example/page/wap/queryShopList", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the null check, so it goes away whether or not a result
			// came back.
			MyDialog.dismiss();
			if (result != null) {
				System.out.println("result 商品列表:" + result);
				try {
					JSONObject json = new JSONObject(result);
					// Any status other than 1 leaves the list empty and sets no adapter.
					if (json.getInt("status") == 1) {
						JSONArray jsonarray = json.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							Shoper shoper = new Shoper();
							shoper.setAreaName(jsonobject.getString("areaName"));
							shoper.setImagePath(jsonobject
									.getString("imagePath"));
							shoper.setLabelName(jsonobject
									.getString("labelName"));
							shoper.setPosX(jsonobject.getString("posX"));
							shoper.setPosY(jsonobject.getString("posY"));
							shoper.setRadius(jsonobject.getString("radius"));
							// score comes as a JSON string and is parsed to an int for Shoper.
							shoper.setScore(Integer.parseInt(jsonobject
									.getString("score")));
							shoper.setShopId(jsonobject.getString("shopId"));
							shoper.setShopName(jsonobject.getString("shopName"));
							shoper.setShopTypeName(jsonobject
									.getString("shopTypeName"));
							goodsList.add(shoper);
						}
						System.out.println("goodsList:" + goodsList.size());
						Shanglia_Liebiao shangpin_liebiao = new Shanglia_Liebiao(
								goodsList, LiRenActivity.this, imageLoader, options);
						listview_shangpin.setAdapter(shangpin_liebiao);
						// Must come after setAdapter, because it measures the adapter's items; the
						// ListView sits in a ScrollView, so it is given the full height of all its
						// items.
						setListViewHeight(listview_shangpin);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only swaps the highlighted underline; the shop list is not reloaded or sorted here.
		switch (v.getId()) {
		case R.id.food:
			food_line.setBackgroundColor(getResources().getColor(
					R.color.line_select));
			huoguo_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			sort_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			break;
		case R.id.huoguo:
			food_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			huoguo_line.setBackgroundColor(getResources().getColor(
					R.color.line_select));
			sort_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			break;
		case R.id.default_sort:
			food_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			huoguo_line.setBackgroundColor(getResources().getColor(
					R.color.lowgray));
			sort_line.setBackgroundColor(getResources().getColor(
					R.color.line_select));
			break;
		}
	}

	/**
	 * Sets the ListView height to the sum of its item heights plus one divider between each pair;
	 * three items of 100 px with a 2 px divider give 300 + 2*2 = 304.
	 */
	private void setListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {

			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目

				// With a null convertView the adapter builds a fresh view for each item;
				// measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height.
				View listItem = listAdapter.getView(i, null, listView);

				listItem.measure(0, 0); // 计算子项View 的宽高

				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度

			listView.setLayoutParams(params);
		}
	}
	
	
	
}

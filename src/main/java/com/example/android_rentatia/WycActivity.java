/*
 * Shows the shops of one category: a four-page banner that rotates on its own, three tabs whose
 * underline marks the selected one, and a list of shops that opens a detail screen when a row is
 * tapped. onCreate builds the views through initView, then starts two loads that run at the same
 * time: getPics fetches the banner list on a plain thread and posts each of four images to a
 * main-thread Handler, while getGoodListTask posts the shop query and fills the list. A Timer and
 * the page listener both write currentPageIndex, so automatic turns continue from whatever page
 * the user last swiped to. onDestroy stops the timer.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class WycActivity extends Activity implements OnClickListener{
	public Context context;
	private ImageView fanhui;
	private RelativeLayout food_layout,huoguo_layout,sort_default_layout; //切换商品分类
	View food_line,huoguo_line,sort_line;		//切换横线
	private ListView listview_shangpin;
	private ImageLoader imageLoader;
	private DisplayImageOptions options; 
	private List<Shoper> li_st = new ArrayList<Shoper>();
	
	//图片轮播代码
	
	LayoutInflater inflater;//layoutInflater的作用：对于一个没有被载入或者想要动态载入的界面，都需要LayoutInflater.inflate()来载入，LayoutInflater是用来找res/layout/下的xml布局文件，并且实例化
	List<View> viewList = new ArrayList<View>();
	/**
	 * Resource ids of the four indicator dots, in page order, so that page n is marked by
	 * points.get(n).
	 */
	List<Integer> points = new ArrayList<Integer>();
	private Timer timerRotate;
	/**
	 * The banner page currently shown (0 to 3), shared by the timer thread, the main-thread
	 * Handler and MyPageListener.
	 */
	private int currentPageIndex = 0;
	public List<String> urls;
	ViewPager viewPager;
	private List<Shoper> goodsList = new ArrayList<Shoper>();
	private List<Map<String, Object>> piclist;//全局变量，保存图片信息
	Intent intent;
	Uri uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉标题栏
		setContentView(R.layout.wyw);
		ScrollView scroll = (ScrollView) findViewById(R.id.wycScroll);
		// Both calls place the scroll view at its top, so the screen opens on the banner rather
		// than partway down.
		scroll.scrollTo(0, 0);
		scroll.smoothScrollTo(0, 0);
		// Must be set before initView, which gets the LayoutInflater through context, and before
		// the task, whose progress dialog uses it.
		context = this;
		initView();  
		getPics();
		new getGoodListTask().execute();
		//点击返回
		fanhui = (ImageView) findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//商品点击事件，调用商品详情页面
		listview_shangpin.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int posotion, long id) {
				System.out.println("wyc posotion:"+posotion);
				ListView lis = (ListView)adapterView;
				// The adapter's item at this position is the Shoper built in onPostExecute, so
				// this cast holds.
				Shoper shoper = (Shoper)lis.getItemAtPosition(posotion);
				Intent inten = new Intent(WycActivity.this, GoodsDetails.class);
				Bundle bundle = new Bundle();
				// The whole Shoper goes in as a Serializable, and its main fields also go in as
				// separate extras for the detail screen.
				bundle.putSerializable("user", shoper);
				inten.putExtras(bundle);
				inten.putExtra("shopId", shoper.getShopId());
				inten.putExtra("score", shoper.getScore());
				System.out.println("wyc activity shoper.getImagePath():"+shoper.getImagePath());
				inten.putExtra("imagePath", shoper.getImagePath());
				inten.putExtra("shopName", shoper.getShopName());
				System.out.println("shoper.getShopName():"+shoper.getShopName());
				inten.putExtra("labelName", shoper.getLabelName());
				// The image URL is the server root plus the shop's relative image path.
				inten.putExtra("url", "http://www.shop-host.example/"+shoper.getImagePath());
				startActivity(inten);
			}
		});
	}
	//通过这个view组合实现，切换效果
	private void initView() {
		
		imageLoader = ImageLoader.getInstance();
		// Banner and list images are cached in memory and on disc; RGB_565 uses two bytes per
		// pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		listview_shangpin = (ListView) findViewById(R.id.listview_shangpin); //商品列表
		
		food_layout = (RelativeLayout) findViewById(R.id.food);		//初始化切换布局
		huoguo_layout = (RelativeLayout) findViewById(R.id.huoguo);
		sort_default_layout = (RelativeLayout) findViewById(R.id.default_sort);
		
		food_line = findViewById(R.id.food_line);		//初始化切换下面的横线
		huoguo_line = findViewById(R.id.huoguo_line);
		sort_line = findViewById(R.id.sort_line);
		
		food_layout.setOnClickListener(this);
		huoguo_layout.setOnClickListener(this);
		sort_default_layout.setOnClickListener(this);
		
		food_line.setBackgroundColor(getResources().getColor(R.color.line_select));
		huoguo_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
		sort_line.setBackgroundColor(getResources().getColor(R.color.lowgray));

		
		//界面初始化
		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		//将要分页显示的View装入数组中
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Exactly four pages are inflated, matching the four dots and the modulo 4 in the
			// timer.
			viewList.add(inflater.inflate(R.layout.main_pic, null));
			viewList.add(inflater.inflate(R.layout.main_pic, null));
			viewList.add(inflater.inflate(R.layout.main_pic,null));
			viewList.add(inflater.inflate(R.layout.main_pic,null));
		// 加载点
		
		points.add(R.id.main_iv_point1);
		points.add(R.id.main_iv_point2);
		points.add(R.id.main_iv_point3);
		points.add(R.id.main_iv_point4);
		
		// 设置适配器
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		// 设置监听，主要是设置点点的背景
		viewPager.setOnPageChangeListener(new MyPageListener());

		// 因为只是为了滚动，所以直接新开个线程每隔一段时间滚动一次
		// 新建一个每隔3秒执行一次的定时器

		// 在主线程中切换轮播图片
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);
				}
			}
		};

		timerRotate = new Timer();

		// 每3秒换一张图片
		timerRotate.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cycles through 0, 1, 2, 3; for example 3 becomes (3+1)%4 = 0, which wraps back
				// to the first page.
				currentPageIndex = (currentPageIndex + 1) % 4;
				// 只能在主线程里触发UI更新操作
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);
			}
		}, 0, 3000);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread, so no further page-turn messages reach the Handler after the
		// activity is destroyed.
		timerRotate.cancel();
		super.onDestroy();
	}
	
	class MyPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the shared index in step with a manual swipe, so the next timer tick moves on
			// from this page.
			currentPageIndex = position;
			setSelectPoint(position);
		}
	}

	/**
	 * First resets all four dots to the unselected drawable, then marks the one at position;
	 * position must be 0 to 3 because it indexes points.
	 */
	private void setSelectPoint(int position) {
		// 这两个设置的点的背景，一个是已选的，一个是未选的
		for (int i = 0; i < points.size(); i++) {
			ImageView pointImageView = ((ImageView) (findViewById(points.get(i))));
			pointImageView.setBackgroundResource(R.drawable.feature_point);
		}
		ImageView pointImageView = ((ImageView) (findViewById(points
				.get(position))));
		pointImageView.setBackgroundResource(R.drawable.feature_point_cur);
	}
//图片轮播代码，加载异步线程，连接图片url
	public void getPics() {
		// 将服务器的返回消息 转变为handler处理
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					try {
						ImageView iv = (ImageView) viewList
								.get(msg.arg1).findViewById(
										R.id.main_layout_image);
						if (msg.arg2 == 1) {
							iv.setImageBitmap((Bitmap) msg.obj);
							iv.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
								}
							});
						} else {
							// A page whose download failed shows the bundled drawable instead.
							iv.setImageResource(R.drawable.four);
						}
						viewPager.getAdapter().notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}; 
		// 后台线程：获取广告列表并下载前4张图片
		Thread th = new Thread() {
			@Override
			public void run() {
				piclist = new ArrayList<Map<String, Object>>();
				List<String> strurls = new ArrayList<String>();
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();	//名值对
				// 得到的json的结构为json对象，该对象有以字符串为键，数组为值的key-value
				JSONObject json = null;
				JSONArray jsonarray = null;
				JSONObject jsonobject;
				try {
					json = new JSONObject();
					// The banner of a category is its type plus one (1 is the home banner).
					json.put("type", getIntent().getIntExtra("shopTypeId", 2) + 1 + "");
					listParams.add(new BasicNameValuePair("json", json
							.toString())); 				//json, 参数key; json.toString()参数value
					String result = HttpHelper
							.jsonPost(
									"http://www.shop-host.example/page/wap/queryAdvertisingList",
									listParams);
					// A failed request or malformed reply is caught below and leaves strurls short
					// or empty; the image loop still runs.
					json = new JSONObject(result);
					jsonarray = json.getJSONArray("data");
					for (int i = 0; i < jsonarray.length(); i++) {
						jsonobject = jsonarray.getJSONObject(i);
						Map<String, Object> li = new HashMap<String, Object>();
						li.put("advertisingId",jsonobject.getString("advertisingId"));
						li.put("imgUrl", jsonobject.getString("imgUrl"));
						strurls.add(jsonobject.getString("imgUrl"));
						li.put("shopId", jsonobject.getString("shopId"));
						li.put("shopOrActivity",jsonobject.getString("shopOrActivity"));
						li.put("type", jsonobject.getString("type"));
						piclist.add(li);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
	
				// Always sends four messages whatever the number of ads returned; when strurls has
				// fewer entries, get(i) throws, is caught, and that page gets arg2 = 0 and its
				// placeholder.
				int i = 0;
				while (i < 4) {
					Bitmap bitmap = null;
					Message m = new Message();
					try {
						bitmap = HttpHelper.getURLBitmap("http://www.shop-host.example/"
								+ strurls.get(i));
						System.out.println("image:http://www.shop-host.example/" + strurls.get(i));    //打印图片地址
						m.arg2 = 1;
					} catch (Exception e) {
						m.arg2 = 0;
					}
					m.what = 1;
					m.arg1 = i;
					m.obj = bitmap;
					mHandler.sendMessage(m);
					i++;
				}
			}
		};
		th.start();//执行线程
	}
	@Override
	public void onClick(View v) {
		// Each tab only moves the highlight: the clicked tab's line gets line_select and the other
		// two get lowgray.
		switch(v.getId()){
		case R.id.food:
			food_line.setBackgroundColor(getResources().getColor(R.color.line_select));
			huoguo_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			sort_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			break;
		case R.id.huoguo:
			food_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			huoguo_line.setBackgroundColor(getResources().getColor(R.color.line_select));
			sort_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			break;
		case R.id.default_sort:
			food_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			huoguo_line.setBackgroundColor(getResources().getColor(R.color.lowgray));
			sort_line.setBackgroundColor(getResources().getColor(R.color.line_select));
			break;
		}
	}
	//动态设置listview的高度
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// With no adapter set, the current height is left as it is.
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();;
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an unspecified spec of size 0, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; for example 3 rows of 100 px with 2 px
		// dividers give 300 + 2*2 = 304, and an empty adapter gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	
	// 商品列表数据异步加载
		class getGoodListTask extends AsyncTask<Void, Void, String>{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown before the request starts; onPostExecute dismisses it whatever the result.
				MyDialog.show(context, "正在加载数据",false);//正在加载数据
			}

			@Override
			protected String doInBackground(Void... arg0) {
				//添加参数
				List<NameValuePair> listParams = new ArrayList<NameValuePair>();	//名值对
				JSONObject jso= new JSONObject();
				try {
					jso.put("posX", MainApplication.getApplication().latitude + "");
					jso.put("posY", MainApplication.getApplication().longitude + "");
					// Asks for the first page (page "0") of ten shops of this category, sorted
					// around the application's stored position and area.
					jso.put("typeId", getIntent().getIntExtra("shopTypeId", 2) + "");
					jso.put("areaId", MainApplication.getApplication().areaId);
					jso.put("page", "0");
					jso.put("pageSize", "10");
					listParams.add(new BasicNameValuePair("json", jso.toString()));
				} catch (JSONException e) {
					// If building the JSON fails, the request is still sent, with no parameters.
					e.printStackTrace();
				} 
				return HttpHelper.jsonPost("http://www.shop-host.example/page/wap/queryShopList", listParams);
			}

			@SuppressWarnings("unused")
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				MyDialog.dismiss();
				// A null result leaves the list empty; only the dialog is closed.
				if (result == null) {
				} else {
					System.out.println("result 商品列表:"+result);
					try {
						JSONObject json = new JSONObject(result);
						// Rows are built only when status is 1; any other status leaves the list
						// unchanged.
						if (json.getInt("status")==1) {
							JSONArray jsonarray = json.getJSONArray("data");
							JSONObject jsonobject;
            				for (int i = 0; i < jsonarray.length(); i++) {
            					// getString throws JSONException on a missing key, which ends the
            					// loop; rows already added stay in goodsList, but the adapter is
            					// not set.
            					jsonobject = jsonarray.getJSONObject(i);
            					Shoper shoper=new Shoper();
            					shoper.setAreaName(jsonobject.getString("areaName"));
            					shoper.setImagePath(jsonobject.getString("imagePath"));
            					shoper.setLabelName(jsonobject.getString("labelName"));
            					shoper.setPosX(jsonobject.getString("posX"));
            					shoper.setPosY(jsonobject.getString("posY"));
            					shoper.setRadius(jsonobject.getString("radius"));
            					// The score arrives as a string and is converted to an int here.
            					shoper.setScore(Integer.parseInt(jsonobject.getString("score")));
            					shoper.setShopId(jsonobject.getString("shopId"));
            					shoper.setShopName(jsonobject.getString("shopName"));
            					shoper.setShopTypeName(jsonobject.getString("shopTypeName"));
            					goodsList.add(shoper);
            				}
                                System.out.println("goodsList:"+goodsList.size());
            					Shanglia_Liebiao shangpin_liebiao = new Shanglia_Liebiao(goodsList,WycActivity.this,imageLoader,options);
            					listview_shangpin.setAdapter(shangpin_liebiao);
            					// Must follow setAdapter, since the height is computed from the
            					// adapter's rows.
            					setListViewHeight(listview_shangpin);				
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		}
}

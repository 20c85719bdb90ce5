/*
 * Shows one activity's details, fetched by the activityId extra, with a four-page picture banner,
 * a grid of participating shops and a phone-number sign-up. onCreate reads the id and calls init,
 * which wires the views and starts a Timer that advances the banner every three seconds through a
 * main-thread Handler. loadDataFromNet then fills activityInfo, after which setUI and initGridView
 * render it. The address, shop grid and share handlers all read activityInfo, and the address and
 * share handlers do nothing until it has loaded. Sign-up validates the typed number and sends it
 * to saveActivityMember with the area and, when known, the member id.
 */
package com.example.android_rentatia.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.MyPagerAdapter;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.MyGridView;
import com.example.javabean.UserInfo;
import com.example.javabean.business.ActivityInfo;
import com.example.javabean.business.JionActionRequst;
import com.example.javabean.business.ShopInActivityInfo;
import com.example.share.SharedActivity;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.loopj.android.http.RequestParams;

import ditu.ActionMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BusinessActivity extends Activity implements View.OnClickListener{
	private ImageView fanhui;
	private TextView fenxiang;
	public  Context  context;
	/**
	 * Banner pager whose four pages come from viewList; the indicator dots in points must stay the
	 * same count, because both lists are indexed with the same page number.
	 */
	ViewPager viewPager; //对应的viewPager

	LayoutInflater inflater;//视图容器
	List<View> viewList = new ArrayList<View>();//视图列表
	List<Integer> points = new ArrayList<Integer>();//保存点的id
	/**
	 * Page shown by the banner, written both by the timer task and by swipes in MyPageListener, so
	 * rotation continues from the page the user swiped to.
	 */
	private int currentPageIndex = 0;
	private Button baoming;
	private List<Map<String, Object>> piclist;
	List<String> strpicUrls = new ArrayList<String>();

	private EditText editText;
	private Timer timerRotate;
	private TextView tv_startdate,tv_enddate,addresstextView3,nametextView4,textView5;
	private MyGridView mGridView;
	private ActivityInfo activityInfo;
	/**
	 * Logged-in user read from the application on each resume; when it is null, no member id is
	 * sent on sign-up.
	 */
	private UserInfo userInfo;
	private String activityId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business_activity);
		// Read once here and sent in both the detail query and the sign-up request.
		activityId=getIntent().getStringExtra("activityId");
		init();
		loadDataFromNet();
		
	}
	public void init(){
		fanhui=(ImageView) findViewById(R.id.fanhui);
		fenxiang=(TextView) findViewById(R.id.fenxiangbutton);
		baoming = (Button) findViewById(R.id.baomingbutton);
		editText = (EditText) findViewById(R.id.baoming_editText);

		fenxiang.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		baoming.setOnClickListener(this);

		tv_startdate=(TextView)findViewById(R.id.tv_startdate);
		tv_enddate=(TextView)findViewById(R.id.tv_enddate);
		addresstextView3=(TextView)findViewById(R.id.textView3);
		nametextView4=(TextView)findViewById(R.id.textView4);
		textView5=(TextView)findViewById(R.id.textView5);

		viewPager = (ViewPager) this.findViewById(R.id.main_vp_picPager);
		inflater = LayoutInflater.from(this);
		// Four identical page views; setUI later fills each one's main_layout_image with a
		// different image path.
		viewList.add(inflater.inflate(R.layout.main_pic, null));  //初始化视图，加入list
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));

		points.add(R.id.main_iv_point1);	//把指示点的id存入list
		points.add(R.id.main_iv_point2);
		points.add(R.id.main_iv_point3);
		points.add(R.id.main_iv_point4);

		viewPager.setAdapter(new MyPagerAdapter(viewList)); //设置适配器
		viewPager.setOnPageChangeListener(new MyPageListener());//设置监听器
		// Created on the UI thread during onCreate, so messages from the timer's background thread
		// are handled where view changes are allowed.
		Handler handler = new Handler(){

			public void handleMessage(android.os.Message msg) {
				// Only message 0x1233, sent by the timer task, moves the pager and the dots.
				if(msg.what==0x1233){
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);

				}
			}
		};
		timerRotate = new Timer();
		// The first tick runs immediately, then one runs every 3000 ms until onDestroy cancels the
		// timer.
		timerRotate.schedule(new TimerTask() {

			@Override
			public void run() {
				// Wraps through 0 to 3, so from page 3 the next tick goes to 0; the modulus is
				// fixed at 4 to match the four views and dots.
				currentPageIndex = (currentPageIndex + 1) % 4;

				// The Timer runs off the UI thread, so it only posts a message instead of touching
				// views.
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);


			}
		}, 0,3000);
		findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the address before the details load does nothing.
				if(activityInfo==null){
					return;
				}
				Intent intent=new Intent(BusinessActivity.this,ActionMap.class);
				intent.putExtra("address", activityInfo.address);
				startActivity(intent);
			}
		});
		mGridView=(MyGridView)findViewById(R.id.gridView );
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is reachable only after initGridView has set an adapter, which it does only
				// when activityInfo and a non-empty shopList exist.
				ShopInActivityInfo shopInActivityInfo=activityInfo.shopList.get(position);
				Intent intent=new Intent(BusinessActivity.this,GoodsDetails.class);
				// The shop id is passed as a string, along with the shop's image path and name for
				// the detail screen.
				intent.putExtra("shopId", ""+shopInActivityInfo.shopId);
				intent.putExtra("imagePath", shopInActivityInfo.imagePath);
				intent.putExtra("shopName", shopInActivityInfo.shopName);
				startActivity(intent);
			}
		});
	}
	/**
	 * Returns early when the details are not loaded or shopList is missing or empty.
	 */
	private void initGridView(){
		if(activityInfo==null||activityInfo.shopList==null||activityInfo.shopList.size()==0){
			return;
		}
		if(activityInfo.shopList!=null){
			mGridView.setAdapter(new MyGridViewAdapter());
		}
	}
	/**
	 * Resets every indicator dot to the normal drawable, then marks the one at index; index must
	 * be below points.size(), which is 4.
	 */
	private void setSelectPoint(int index){
		for(int i=0; i<points.size(); i++){
			ImageView iv = (ImageView) findViewById(points.get(i));
			iv.setBackgroundResource(R.drawable.feature_point);
		}

		View point = findViewById(points.get(index));
		point.setBackgroundResource(R.drawable.feature_point_cur);
	}

	private void setUI(){
		if(activityInfo==null){
			return;
		}
		tv_startdate.setText(ToolUtil.timeStringToString(activityInfo.startTime));
		tv_enddate.setText(ToolUtil.timeStringToString(activityInfo.endTime));
		addresstextView3.setText(activityInfo.address);
		nametextView4.setText(activityInfo.activityName);
		textView5.setText(activityInfo.brief);
		// Each page index from 0 to 3 gets its own path field (imagePath through imagePath4),
		// prefixed with the server base URL, with R.drawable.four passed as the default image.
		for (int i = 0; i < viewList.size(); i++) {
			switch (i) {
			case 0:
				ImageView imageView1=(ImageView) viewList.get(0).findViewById(R.id.main_layout_image); 
				ImageManager.from(this).displayImage(imageView1, "http://www.server.example/" + activityInfo.imagePath, R.drawable.four);
				break;
			case 1:
				ImageView imageView2=(ImageView) viewList.get(1).findViewById(R.id.main_layout_image); 
				ImageManager.from(this).displayImage(imageView2, "http://www.server.example/" + activityInfo.imagePath2, R.drawable.four);
				break;
			case 2:
				ImageView imageView3=(ImageView) viewList.get(2).findViewById(R.id.main_layout_image); 
				ImageManager.from(this).displayImage(imageView3, "http://www.server.example/" + activityInfo.imagePath3, R.drawable.four);
				break;
			case 3:
				ImageView imageView4=(ImageView) viewList.get(3).findViewById(R.id.main_layout_image); 
				ImageManager.from(this).displayImage(imageView4, "http://www.server.example/" + activityInfo.imagePath4, R.drawable.four);
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * 页卡切换监听
	 *
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Syncing the index here makes the next timer tick advance from the swiped page; for
			// example, a swipe to page 2 is followed by page 3.
			currentPageIndex = pos;
			setSelectPoint(pos);
		}

	}
	protected void onResume() {
		// Re-read on every resume so that a login made on another screen is used by the next
		// sign-up.
		userInfo=MainApplication.getApplication().userInfo;
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.fenxiangbutton:
			// Sharing needs the loaded details because it passes the activity's main image path.
			if(activityInfo==null){
				return;
			}
			if(activityInfo==null){
		        return;
		    }else{
		    	Intent it = new Intent(BusinessActivity.this, SharedActivity.class);
		    	it.putExtra("share_image", activityInfo.imagePath);
		    	startActivity(it);
		    }
			break;
		case R.id.baomingbutton:
			// The number is trimmed before both checks; an empty entry or any length other than 11
			// characters is rejected, so a 10-character entry shows the second toast.
			if(ToolUtil.isEmpty(editText.getText().toString().trim())){
				
				Toast.makeText(this, "手机号不能为空",Toast.LENGTH_LONG).show();
				return;
			}
			if(editText.getText().toString().trim().length()!=11){
				Toast.makeText(this, "手机号输入不正确",Toast.LENGTH_LONG).show();
				return;
			}
			saveActivityMember();
			break;
		default:
			break;
		}

	}
	private void loadDataFromNet(){
		RequestParams params = new RequestParams();
		// Wraps the id in a one-field object so fastjson serializes it into the json request
		// parameter.
		ActionRequst actionRequst=new ActionRequst();
		actionRequst.activityId=activityId;
		params.put("json", JSON.toJSONString(actionRequst));
		HttpUtilNew.getInstance().get("queryActivityInfo",params, new HttpCallback() {
			
			@Override
			public void onSuccess(String responseContent) {
				try{
					JSONObject json=JSON.parseObject(responseContent);
					// Only a status of 1 fills activityInfo; other statuses, parse failures and
					// network errors leave the screen unfilled and show no message.
					if(json.getIntValue("status")==1){
						activityInfo=JSONObject.parseObject(json.getString("data"), ActivityInfo.class);
						// setUI runs first, and initGridView then attaches the shop grid only if
						// shopList has entries.
						setUI();
						initGridView();
					}
				}catch(Exception e){
					
				}
			}
			
			@Override
			public void onNetError(int statusCode, String errorMessage) {
			}
		});
	}
	private void saveActivityMember(){
		JionActionRequst jionActionRequst=new JionActionRequst();
		RequestParams params = new RequestParams();
		jionActionRequst.activityId=""+activityId;
		jionActionRequst.areaId=MainApplication.getApplication().areaId;
		// Without a logged-in user, memberId is left at its default.
		if(userInfo!=null){
			jionActionRequst.memberId=userInfo.id;
		}
		jionActionRequst.mobile=editText.getText().toString().trim();
		params.put("json", JSON.toJSONString(jionActionRequst));
		HttpUtilNew.getInstance().get("saveActivityMember",params, new HttpCallback() {
			
			@Override
			public void onSuccess(String responseContent) {
				try{
					JSONObject json=JSON.parseObject(responseContent);
					// Every outcome shows a toast: success only for status 1, and failure for
					// other statuses, parse errors and network errors.
					if(json.getIntValue("status")==1){
						Toast.makeText(BusinessActivity.this, "报名成功",Toast.LENGTH_LONG).show();
						
					}else{
						Toast.makeText(BusinessActivity.this, "报名失败",Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					Toast.makeText(BusinessActivity.this, "报名失败",Toast.LENGTH_LONG).show();
					
				}
			}
			
			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(BusinessActivity.this, "报名失败",Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks, so the task no longer posts page changes after the
		// activity is gone.
		timerRotate.cancel();
		super.onDestroy();
	}
	/**
	 * Request body for queryActivityInfo; fastjson serializes its public field.
	 */
	class ActionRequst{
		public String activityId;
	}
	/**
	 * 对gridview进行加载
	 */
	private class MyGridViewAdapter extends BaseAdapter{

		
		@Override
		public int getCount() {
			// The count comes straight from shopList, which initGridView has checked is non-null
			// and non-empty before attaching this adapter.
			return activityInfo.shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityInfo.shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder ;
			// Same recycling pattern as the list adapter: the holder in the tag saves the lookup
			// for reused cells.
			if (null == convertView) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BusinessActivity.this).inflate(R.layout.action_shop_list_item, null);
				mViewHolder.imageView= (ImageView) convertView.findViewById(R.id.main_layout_image);//初始化imageview
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			String url=activityInfo.shopList.get(position).imagePath;
			// Shop images use the same base URL prefix as the banner, with
			// R.drawable.product_defult passed as the default image.
			ImageManager.from(BusinessActivity.this).displayImage(mViewHolder.imageView, "http://www.server.example/" + url, R.drawable.product_defult);
			return convertView;
		}
		
		class ViewHolder{
			ImageView imageView;
		}
		
	}
	
	
}

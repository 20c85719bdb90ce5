/*
 * Shows one shop's detail page. onCreate reads the shop id, type, image path and coordinates from
 * the launching Intent, then starts three background requests: shop info, up to five product
 * images and a first page of group-buy items. Each request's onPostExecute fills views on the UI
 * thread. GetShopMessage stores shop fields (name, hours, phone, image paths, type, coordinates)
 * that the click handlers later pass to the order, introduction, share, dial and map screens, so
 * those screens get the Intent's values, or null, until that response has been handled. The
 * loading dialog opens in GetShopMessage.onPreExecute and closes in GetTgMessags.onPostExecute.
 * Group-buy rows live in minproList or allproList depending on how many the server returned, and
 * layout_up switches the list between two rows and all rows.
 */
package com.example.android_rentatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.adapter.ProductTgAdapter;
import com.example.android_rentatia.dingzuo.Dingzuo_Activity;
import com.example.android_rentatia.groupbuying.GroupBuyingActivity;
import com.example.android_rentatia.shop.OtherShoperListActivity;
import com.example.javabean.ProductTG;
import com.example.javabean.UserInfo;
import com.example.share.SharedActivity;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.domain.Shoper;

import ditu.MyMapActivity;
import ditu.ShopListSearchMap;
import ditu.ShoperMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import personInfo.login.LoginActivity;

/**
 * Handles clicks by view id in onClick for the views registered with this in initView. Views that
 * later receive their own anonymous listener no longer reach onClick.
 */
public class GoodsDetails extends Activity implements View.OnClickListener {

		private TextView title_text;
		private LinearLayout layout;
		private ImageView fenxiang ;
		private ImageView fanhui ;
		String shopImagePath ;
		private LinearLayout kuaisudingcan ;
		Intent intent ; 
		RelativeLayout layout_js;
		private TextView caixi  ; 
		private TextView dianming ;					
		private TextView hua_xian ;
		private TextView huanxian ;
		private TextView starttime ;
		private TextView endtime ;
		private TextView dianhua ;
		private TextView adreess ; 
		private TextView textrenjun ;
		private TextView text_count ;
		private TextView to_productlist ;
		private View dz_view ;
		
		
		
		View down_product_layout_line ;
		
		
		List<String> strUrls=null;
		private ImageView good1 ;
		private ImageView good2 ;
		private ImageView good3 ;
		private ImageView good4 ;
		private ImageView good5 ;
		
		 /**
		  * Filled only when the group-buy response has more than two items. It starts empty, so
		  * the size()>2 check in the layout_up case fails until then.
		  */
		 private List<ProductTG> allproList = new ArrayList<ProductTG>()  ;
		/**
		 * Set only when the group-buy response has two or fewer items. It stays null otherwise,
		 * which is how the item click handler chooses its list.
		 */
		private List<ProductTG> minproList ;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		private ImageView img_sgxq ;
		private ImageView icon1 ; 
		private ImageView icon2 ; 
		private ImageView icon3 ; 
		private ImageView icon4 ; 
		private ImageView icon5 ; 
		/**
		 * Image paths read from the last five-product response; stays 0 until one is parsed, as
		 * does strUrls stay null.
		 */
		int len = 0 ; 
		/**
		 * Read from the Intent's "score" extra. The star row is drawn from the server's "score" in
		 * GetShopMessage instead.
		 */
		int num = 0 ;	 //分数
		
		ListView productList ;
		RelativeLayout showAll ;
		RelativeLayout showTwo ;
		LinearLayout layout_up ;
		View down_product_layout  ,up_product_layout ;
		LinearLayout product_layout;
		
		
		private ImageView ditu1 ;
		private ImageView ditu2 ;
		private ImageView jieshao ;
		private View isshow ,isShowLine1 ,isShowLine2 ,isShowLine3 ;
		
		/**
		 * Starts empty, so dialing before shop info arrives opens the dialer with just "tel:".
		 */
		private String mobilenum = "";
		private  String busInfo  ;
		private  String shopBrief ;
		String shopName ;
		private  String imagePath1 ;
		private  String imagePath2 ;
		private  String imagePath3 ;
		private  String imagePath4 ; 
		
		/**
		 * Kept as strings because they are passed straight into map Intents. They come from the
		 * Intent, and a positive server value replaces them.
		 */
		private String posX ;//商家坐标X
		private String posY ;//商家坐标Y
		/** The list row's shop as a one-item JSON list for ShoperMap's "json"; null when not opened from a list. */
		private String shopJson ;
		private Context context ;
		private String endTime ;
		private String startTime ;
		/**
		 * Decides the title, the visibility of dz_view and where the quick-order button leads. It
		 * defaults to 1 and is replaced by the server's shopTypeId once shop info is handled.
		 */
		int shopTypeId ;
		String shopId ;
		private UserInfo userInfo ;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.my_eat_activity2);
			intent = getIntent() ;
			context = this ;
			// Null when the extra is missing. The same value is sent in every request and handed
			// to every screen opened from here.
			shopId  = intent.getStringExtra("shopId") ;
			num = intent.getIntExtra("score", 0) ;
			if(intent.hasExtra("imagePath")){
				shopImagePath = intent.getStringExtra("imagePath");
			}
			// A missing extra means type 1, so setTitleLocation shows the type-1 title and the
			// order button opens OrderActivity.
			shopTypeId = intent.getIntExtra("shopTypeId", 1);
			// posY is read only when posX is present, so both stay null together when the list
			// gave no coordinates.
			if(intent.hasExtra("posX")){
				posX = intent.getStringExtra("posX");
				posY = intent.getStringExtra("posY");
			}
			// Lists pass their row's shop as "user": opening its page records it as recently viewed.
			Shoper user = (Shoper) intent.getSerializableExtra("user");
			if(user != null){
				MainApplication.mDbHelper.insertRecordMall(user);
				shopJson = JSON.toJSONString(Collections.singletonList(user));
			}
			
			
			// Must run before setTitleLocation, which writes to dz_view and to_productlist found
			// here. It must also run before the tasks below, whose onPostExecute handlers use
			// these views.
			initView();
			title_text = (TextView) findViewById(R.id.title_text);
			setTitleLocation();
			ScrollView scroll =  (ScrollView) findViewById(R.id.detailScroll);
			
			// Resets the scroll position to the top both immediately and through the animated
			// scroll.
			scroll.scrollTo(0, 0);
			scroll.smoothScrollTo(0, 0);
			
			// All three tasks run independently. Their handlers write different views and fields,
			// except the loading dialog, which this task opens and GetTgMessags closes.
			new GetShopMessage(shopId).execute();
			new GetFiveProducts(shopId).execute();
			new GetTgMessags(shopId, "0", "10").execute();
		}

		/**
		 * Finds the views, sets up the image loader options and attaches every click listener.
		 * onCreate calls it once, before any task starts.
		 */
		public void initView() {
			productList = (ListView) this.findViewById(R.id.proTg_list);
			imageLoader = com.nostra13.universalimageloader.core.ImageLoader
					.getInstance();

			// Caches images in memory and on disk. RGB_565 stores 2 bytes per pixel instead of 4
			// for ARGB_8888, at the cost of transparency.
			options = new DisplayImageOptions.Builder()

					.cacheInMemory(true)
					.cacheOnDisc(true)

					.bitmapConfig(Bitmap.Config.RGB_565).build();

			dz_view = findViewById(R.id.dz_view);
			product_layout= (LinearLayout) findViewById(R.id.product_layout) ;
			up_product_layout= findViewById(R.id.up_product_layout) ;
			down_product_layout= findViewById(R.id.down_product_layout) ;
			down_product_layout_line = findViewById(R.id.down_product_layout_line) ;
			to_productlist = (TextView) findViewById(R.id.to_productlist); 
			isshow = findViewById(R.id.isshow);
			isShowLine1 = findViewById(R.id.isShowLine1);
			isShowLine2 = findViewById(R.id.isShowLine2);
			isShowLine3 = findViewById(R.id.isShowLine3);
			
			img_sgxq = (ImageView) findViewById(R.id.img_sgxq);

			icon1 = (ImageView) findViewById(R.id.icon1);
			icon2 = (ImageView) findViewById(R.id.icon2);
			icon3 = (ImageView) findViewById(R.id.icon3);
			icon4 = (ImageView) findViewById(R.id.icon4);
			icon5 = (ImageView) findViewById(R.id.icon5);

			good1 = (ImageView) findViewById(R.id.good1);
			good2 = (ImageView) findViewById(R.id.good2);
			good3 = (ImageView) findViewById(R.id.good3);
			good4 = (ImageView) findViewById(R.id.good4); 
			good5 = (ImageView) findViewById(R.id.good5);
			
			ditu1 = (ImageView) findViewById(R.id.ditu_imageView);
			// A View keeps only one click listener, so the anonymous listener set later on
			// ditu_imageView replaces this one. The same applies to ditu_imageView_2 and adreess.
			ditu1.setOnClickListener(this);
			jieshao = (ImageView) findViewById(R.id.jieshao);
			jieshao.setOnClickListener(this);
			ditu2 = (ImageView) findViewById(R.id.ditu_imageView_2);
			ditu2.setOnClickListener(this);
			
			fenxiang=(ImageView) findViewById(R.id.fenxiang) ;
			fanhui=(ImageView)findViewById(R.id.fanhui) ;
			caixi=(TextView) findViewById(R.id.caixi) ;
			dianming=(TextView)findViewById(R.id.dianming) ;

			hua_xian = (TextView)findViewById(R.id.hua_xian);

			
			huanxian = (TextView)findViewById(R.id.huanxian);

			starttime = (TextView) findViewById(R.id.starttime);
			endtime = (TextView)findViewById(R.id.endtime); 
			
			dianhua = (TextView)findViewById(R.id.dianhua);
			
			adreess = (TextView) findViewById(R.id.adreess);
			adreess.setOnClickListener(this);
			textrenjun = (TextView)findViewById(R.id.textrenjun);
			text_count = (TextView) findViewById(R.id.text_count);
			
			showAll = (RelativeLayout) findViewById(R.id.showAll);
			showTwo = (RelativeLayout) findViewById(R.id.showTwo);
			layout_up = (LinearLayout) findViewById(R.id.layout_up) ;
			layout_up.setOnClickListener(this);
			
			
			
			kuaisudingcan = (LinearLayout) findViewById(R.id.kuaisudingcan);
			fanhui.setOnClickListener(this);
			kuaisudingcan.setOnClickListener(this);
			findViewById(R.id.layout_phone).setOnClickListener(this);
			fenxiang.setOnClickListener(this);
			
			/**
			 *   点击地址，进入商家地图
			 */
			findViewById(R.id.adreess).setOnClickListener(
                    new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the shop map at the shop's coordinates. It also passes
							// shopJson, which is null unless a list row supplied the shop.
							Intent intent = new Intent(GoodsDetails.this,
									ShoperMap.class);
							intent.putExtra("posX", posX);
							intent.putExtra("posY", posY);
							intent.putExtra("json", shopJson);
							startActivity(intent);
						}

					});
			findViewById(R.id.dizuo).setOnClickListener(
					new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							// Opens the reservation screen. Only the shop id is passed.
							Intent intent = new Intent(GoodsDetails.this,Dingzuo_Activity.class) ;
							intent.putExtra("shopId", shopId) ;
							startActivity(intent) ;
						}
						
					}
					
					
					) ;
			
			 productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(GoodsDetails.this,GroupBuyingActivity.class) ;
					
					
					// minproList is non-null only when the server returned two or fewer group-buy
					// items. Otherwise the adapter holds either the first two of allproList or all
					// of it, so position indexes allproList in both cases.
					if(minproList!=null){//两个以下
						// Reads productId from the same list the adapter was built from, so the
						// row position indexes it directly.
						ProductTG pg = minproList.get(position) ;
						intent.putExtra("ProductId", pg.getProductId()) ;
					}else{
						ProductTG pg = allproList.get(position) ;
						intent.putExtra("ProductId", pg.getProductId()) ;
					}
					
					
					// Passes shopName as it stands at click time. After shop info loads, this is
					// the server's name (see GetShopMessage).
					intent.putExtra("shopId", shopId) ;
					intent.putExtra("shopName", shopName) ;
					intent.putExtra("shopTypeId", shopTypeId) ;
					startActivity(intent) ;
				}});
			findViewById(R.id.scBtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Re-read on every click, so a login completed after this page opened
							// is seen on the next tap. addstore depends on this non-null value.
							userInfo = MainApplication.getApplication().userInfo ;
							if(userInfo == null){
								Intent i = new Intent(GoodsDetails.this,
										LoginActivity.class);
								startActivity(i);
							} else {
								addstore() ;
							}
						}

					});
			
			product_layout.setOnClickListener(new  View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Opens the shop's product list screen with the same three extras as the
					// non-type-1 quick-order path.
					Intent intent = new Intent( GoodsDetails.this,OtherShoperListActivity.class);
					intent.putExtra("shopId", shopId) ;
					intent.putExtra("shopName", shopName) ;
					intent.putExtra("shopTypeId", shopTypeId) ;
					startActivity(intent);
				}});
			findViewById(R.id.address_map).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// 点击商圈图片跳转到商家地图
					Intent intent = new Intent(GoodsDetails.this,
							ShoperMap.class);
					// Same target and extras as the address click above, so both views open the
					// same map.
					intent.putExtra("posX", posX);
					intent.putExtra("posY", posY);
					intent.putExtra("json", shopJson);
					startActivity(intent);
				}});
			findViewById(R.id.ditu_imageView)
			.setOnClickListener(
			// 地图跳转
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GoodsDetails.this,
									MyMapActivity.class);
							// Passes the coordinates as strings. These may still be the Intent's
							// values if shop info has not arrived yet.
							intent.putExtra("posX", posX);
							intent.putExtra("posY", posY);
							
							Logger.log("Baidu", "posX="+posX+" "+"posY="+posY);
							
							startActivity(intent);
						}
					});
			
			
			findViewById(R.id.ditu_imageView_2).setOnClickListener( 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(GoodsDetails.this,
									ShopListSearchMap.class);
							intent.putExtra("posX", posX);
							intent.putExtra("posY", posY);
							// Sends shopTypeId as a String (for example "2"), unlike the other
							// screens, which receive it as an int.
							intent.putExtra("shopTypeId", ""+shopTypeId) ;
							startActivity(intent);
						}
					}); 					
			
		}
		
		/**
		 * Maps types 1 to 3 to a fixed title, order-button label and dz_view visibility; any other
		 * value leaves these views as they are. GetShopMessage first sets the title to the
		 * server's shopTypeName and then calls this method, so that name stays on screen only for
		 * types outside 1 to 3.
		 */
		private void setTitleLocation() {
			switch(shopTypeId){
			case 1:
				title_text.setText("我要吃");
				dz_view.setVisibility(View.VISIBLE);
				to_productlist.setText("快速订餐") ;
				break ;
			case 2:
				title_text.setText("我要玩");
				to_productlist.setText("选择产品") ;
				dz_view.setVisibility(View.GONE);
				break ;
			case 3:
				title_text.setText("丽人");
				to_productlist.setText("选择产品") ;
				dz_view.setVisibility(View.GONE);
				break ;
			default:
				break ;
			}
			
		}
		
		/**
		 * Sets the ListView's height to the sum of its rows so it can sit inside the ScrollView
		 * without scrolling on its own. For example, two rows measured at 120px with a 1px divider
		 * give 120+120+1*1 = 241px.
		 */
		private void setListViewHeight(ListView listView){
			ListAdapter listAdapter = listView.getAdapter(); 
			if(listAdapter!=null){
				int totalHeight = 0 ;
				int len = listAdapter.getCount() ; 
				for(int i =0 ; i < len ; i++){
					// Builds each row from the adapter and measures it with measure(0,0), that is,
					// an unspecified width and height, so each row reports its natural height.
					View listItem = listAdapter.getView(i, null, listView) ;
					listItem.measure(0,  0) ;
					totalHeight += listItem.getMeasuredHeight() ; 
				}
				
				ViewGroup.LayoutParams params = listView.getLayoutParams() ;
				params.height = totalHeight + (listView.getDividerHeight() * ( listAdapter.getCount() - 1)) ;
				listView.setLayoutParams(params);
			}else{
				return ;
			}
		}
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.fanhui:
					finish() ;
					break ;
				case R.id.kuaisudingcan:
					// For type 1 the order screen gets the shop details collected from shop info,
					// which are null before it arrives. Other types go to the product list screen
					// with only the common extras added below.
					Intent i = new Intent() ;
					if(shopTypeId == 1){
						i.setClass(GoodsDetails.this, OrderActivity.class);
						i.putExtra("startTime",  startTime) ;
						i.putExtra("endTime", endTime) ;
						i.putExtra("mobilenum", mobilenum);
						i.putExtra("busInfo", busInfo);
						i.putExtra("shopBrief", shopBrief);
						i.putExtra("shopName", shopName);
						i.putExtra("imagePath1", imagePath1);
						i.putExtra("imagePath2", imagePath2);
						i.putExtra("imagePath3", imagePath3);
						i.putExtra("imagePath4", imagePath4);
					}else{
						i.setClass(GoodsDetails.this, OtherShoperListActivity.class) ;
					}
					
					
					// Reads the id again from the launching Intent. onCreate stored this same
					// value in shopId.
					i.putExtra("shopId", intent.getStringExtra("shopId")) ;
					i.putExtra("shopTypeId", shopTypeId) ;
					i.putExtra("shopName", shopName) ;
					startActivity(i) ;
					break ;
				case R.id.jieshao:
					// Passes the same shop detail fields as the type-1 order path, plus
					// shopTypeId.
					Intent shopIntent = new Intent(this,ShopIntroductionActivity.class) ;
					shopIntent.putExtra("startTime",  startTime) ;
					shopIntent.putExtra("endTime", endTime) ;
					shopIntent.putExtra("mobilenum", mobilenum);
					shopIntent.putExtra("busInfo", busInfo);
					shopIntent.putExtra("shopBrief", shopBrief);
					shopIntent.putExtra("shopName", shopName);
					shopIntent.putExtra("shopTypeId", shopTypeId);
					shopIntent.putExtra("imagePath1", imagePath1);
					shopIntent.putExtra("imagePath2", imagePath2);
					shopIntent.putExtra("imagePath3", imagePath3);
					shopIntent.putExtra("imagePath4", imagePath4);
					startActivity(shopIntent) ;
					break ;
				case R.id.fenxiang:
					// imagePath1 is set only by GetShopMessage, so sharing does nothing until shop
					// info has been handled.
					if(imagePath1!=null){
						Intent intentS = new Intent(GoodsDetails.this,
								SharedActivity.class);
						intentS.putExtra("share_image", imagePath1);
						startActivity(intentS);
					}
					break ;
				case R.id.layout_phone:

					// This local intent shadows the field. ACTION_DIAL opens the dialer with the
					// number filled in and does not place the call.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"+mobilenum));
					startActivity(intent);
					
					
					break ;
				case R.id.layout_up: 
					// Toggling only applies with more than two items. A visible
					// showAll means the list is collapsed to two rows and the click expands it; a
					// visible showTwo means it is expanded and the click collapses it again.
					if(allproList.size()>2){
						if(showAll.getVisibility()==View.VISIBLE){
							// Expanded state: the adapter gets the whole list and the height is
							// recomputed to fit every row.
							productList.setAdapter(new ProductTgAdapter(allproList, GoodsDetails.this));
							setListViewHeight(productList);
							showAll.setVisibility(View.GONE);
							showTwo.setVisibility(View.VISIBLE);
							
						}else if(showTwo.getVisibility()==View.VISIBLE){
							// Collapsed state: subList(0, 2) is a view over the first two items.
							// The size check above guarantees there are more than two.
							productList.setAdapter(new ProductTgAdapter(allproList.subList(0, 2), GoodsDetails.this));
							setListViewHeight(productList);
							showAll.setVisibility(View.VISIBLE);
							showTwo.setVisibility(View.GONE);
						}
					}
					
					
					
					break ;
			}
		}
		/**
		 * Request body for adding a favorite. fastjson serializes its public fields into an object
		 * with memberId and shopId.
		 */
		class ColloctRequst{
			public String memberId ;
			public String shopId ;
		}
		
		/**
		 * Requires userInfo to be non-null; the scBtn handler only calls it in that case. It sends
		 * the serialized request as the "json" parameter to "addstore".
		 */
		private void addstore(){
			RequestParams params = new RequestParams();
			 
			ColloctRequst requst = new ColloctRequst ();
			requst.memberId =  userInfo.id ;
			requst.shopId =  shopId;
			
			params.put("json", JSON.toJSONString(requst));
			HttpUtilNew.getInstance().get("addstore", params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try{
						// Status 1 means the favorite was added. Any other status is shown as
						// already favorited. A response that fails to parse is swallowed and shows
						// nothing.
						if(JSON.parseObject(responseContent).getIntValue("status") == 1){
							Toast.makeText(GoodsDetails.this, "收藏成功",  Toast.LENGTH_LONG).show() ;
						}else{
							Toast.makeText(GoodsDetails.this, "您已经收藏过了，不能重复收藏了", Toast.LENGTH_LONG).show() ;
						}
					}catch(Exception e){
						
					}
				}
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(GoodsDetails.this, "网络异常", Toast.LENGTH_LONG).show() ;
				};
			});
		}
		
		/**
		 * Fetches the shop's product images and loads up to five of them into good1 to good5. The
		 * shop id is sent as a JSON object in the form field "json".
		 */
		class GetFiveProducts extends AsyncTask<Void, Void, String> {

			private String shopId;

			public GetFiveProducts(String shopId) {
				this.shopId = shopId;
			}

			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("shopId", shopId);
					listPairs.add(new BasicNameValuePair("json", jsonObject
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null result skips onPostExecute's work entirely, so the image slots keep their
				// layout defaults.
				return HttpHelper.jsonPost(
						"http://www.mall.example/page/wap/queryProductLimit5", listPairs);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {

					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						// getString on an array value returns its JSON text, so an empty string
						// here means the server sent an empty data value rather than an array.
						String data = json.getString("data");
						System.out.println("cp data:"+data);
						if (status == 1) {
							if (!data.equals("") && data != null) {
								JSONArray jsonarray = json.getJSONArray("data");
								strUrls=new ArrayList<String>();
								// Keeps every imagePath the server returns. len follows the list
								// size after each add, so it equals the final count, but the slot
								// loading below only handles 1 to 5.
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonobject = jsonarray
											.getJSONObject(i);
									strUrls.add(jsonobject
											.getString("imagePath"));
									len = strUrls.size();
								}
							}else{
								// An empty data value hides the whole product strip, and that
								// click target goes with it.
								product_layout.setVisibility(View.GONE);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This runs even when status is not 1 or parsing failed; len counts only the paths
					// read, 0 loads no image. Only lengths 1 to 5 fill slots, starting at good1. Each
					// URL is the site root plus the returned relative imagePath.
					if (len == 5) {
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(0),
										good1, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(1),
										good2, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(2),
										good3, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(3),
										good4, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(4),
										good5, options);
					} else if (len == 4) {
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(0),
										good1, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(1),
										good2, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(2),
										good3, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(3),
										good4, options);

					} else if (len == 3) {
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(0),
										good1, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(1),
										good2, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(2),
										good3, options);
					} else if (len == 2) {
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(0),
										good1, options);
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(1),
										good2, options);
					} else if (len == 1) {
						imageLoader
								.displayImage("http://www.mall.example/" + strUrls.get(0),
										good1, options);
					}
				}
				
			}
		}
		// 查询商家（标签）信息
		class GetShopMessage extends AsyncTask<Void, Void, String> {

			private String shopId;
			
			public GetShopMessage(String shopId) {
				this.shopId = shopId;
			}

			@Override
			protected void onPreExecute() {
				// Opens the loading dialog that GetTgMessags.onPostExecute closes.
				MyDialog.show(GoodsDetails.this.context, "正在加载数据", false);
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("shopId", shopId); 
					listPairs.add(new BasicNameValuePair("json", jsonObject
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posts {"shopId": ...} as the form field "json" and returns the raw response, or
				// null, which the handler ignores.
				return HttpHelper.jsonPost(
						"http://www.mall.example/page/wap/queryShop", listPairs);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					Logger.log("HttpUtilNew", result);
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						String data = json.getString("data");
						if (status == 1) {
							// data is the shop object as text and is parsed a second time here.
							JSONObject jsonobject = new JSONObject(data);
							
							// A missing score counts as 0, which draws five empty stars.
							int score = 0;
							
							if(jsonobject.has("score")){
								score = jsonobject.getInt("score");
							}
							
							// Scores 0 to 4 fill that many stars from the left with star_small_y1.
							// Any other value, 5 and above or below 0, fills all five.
							if(score == 0){
								icon1.setImageResource(R.drawable.star_small_n1);
								icon2.setImageResource(R.drawable.star_small_n1);
								icon3.setImageResource(R.drawable.star_small_n1);
								icon4.setImageResource(R.drawable.star_small_n1);
								icon5.setImageResource(R.drawable.star_small_n1);
							}else if(score == 1){
								icon1.setImageResource(R.drawable.star_small_y1);
								icon2.setImageResource(R.drawable.star_small_n1);
								icon3.setImageResource(R.drawable.star_small_n1);
								icon4.setImageResource(R.drawable.star_small_n1);
								icon5.setImageResource(R.drawable.star_small_n1);
							}else if(score == 2){
								icon1.setImageResource(R.drawable.star_small_y1);
								icon2.setImageResource(R.drawable.star_small_y1);
								icon3.setImageResource(R.drawable.star_small_n1);
								icon4.setImageResource(R.drawable.star_small_n1);
								icon5.setImageResource(R.drawable.star_small_n1);
							}else if(score == 3){
								icon1.setImageResource(R.drawable.star_small_y1);
								icon2.setImageResource(R.drawable.star_small_y1);
								icon3.setImageResource(R.drawable.star_small_y1);
								icon4.setImageResource(R.drawable.star_small_n1);
								icon5.setImageResource(R.drawable.star_small_n1);
							}else if(score == 4){
								icon1.setImageResource(R.drawable.star_small_y1);
								icon2.setImageResource(R.drawable.star_small_y1);
								icon3.setImageResource(R.drawable.star_small_y1);
								icon4.setImageResource(R.drawable.star_small_y1);
								icon5.setImageResource(R.drawable.star_small_n1);
							}else {
								icon1.setImageResource(R.drawable.star_small_y1);
								icon2.setImageResource(R.drawable.star_small_y1);
								icon3.setImageResource(R.drawable.star_small_y1);
								icon4.setImageResource(R.drawable.star_small_y1);
								icon5.setImageResource(R.drawable.star_small_y1);
							}
							 
							
							System.out
							.println("intent.getStringExtra(shopName):"
									+ intent.getStringExtra("shopName"));
							 
							System.out
									.println("intent.getStringExtra(labelName):"
											+ intent.getStringExtra("labelName"));
							 
							String s = "http://www.mall.example/"
									+ intent.getStringExtra("imagePath");

							// The Intent's name takes precedence for display. The shopName field
							// is still overwritten with the server's name further down.
							if((intent.getStringExtra("shopName")!=null)){
								dianming.setText(intent.getStringExtra("shopName"));
								shopName = intent.getStringExtra("shopName");
							}else{
								// org.json's getString throws JSONException for a missing key
								// instead of returning null, so a missing key jumps to the catch
								// block and skips every later field in this handler.
								if((jsonobject.getString("shopName")!=null)){
									dianming.setText(jsonobject.getString("shopName"));
									shopName = jsonobject.getString("shopName");
								}
							}
							if((jsonobject.getString("shopTypeName")!=null)){
								title_text.setText(jsonobject.getString("shopTypeName"));
							}
							// The Intent's label takes precedence over the server's labelName, as
							// with the name above.
							if(intent.getStringExtra("labelName")!=null){
								caixi.setText(intent.getStringExtra("labelName"));
							}else{
								if((jsonobject.getString("labelName")!=null)){
									caixi.setText(jsonobject.getString("labelName"));
								}
							}
							
							if((jsonobject.getString("perCapital")!=null)){
								// Shows the per-person price with a currency sign and a per-person
								// suffix around the server value.
								textrenjun.setText("￥"+jsonobject.getString("perCapital")+"/人");
								 
							}
							

							if((jsonobject.getString("mobile")!=null)){
								 dianhua.setText(jsonobject.getString("mobile"));
								 mobilenum = jsonobject.getString("mobile");
							}
							// A non-blank telephone overrides the mobile number, both for display
							// and for the number dialed from layout_phone.
							if((jsonobject.getString("telephone")!=null)&&ToolUtil.isNotBlank(jsonobject.getString("telephone"))){
								 dianhua.setText(jsonobject.getString("telephone"));
								 mobilenum = jsonobject.getString("telephone");
							} 
							
							if((jsonobject.getString("streetDoor")!=null)){
								 // Long addresses are cut to 15 characters: a 20-character
								 // streetDoor shows its first 15 characters followed by "...".
								 if(jsonobject.getString("streetDoor").length()>15){
									 adreess.setText(jsonobject.getString("streetDoor").substring(0, 15)+"...");
								 }else{
									 adreess.setText(jsonobject.getString("streetDoor"));
								 } 
							}
							
							if((jsonobject.getString("endTime")!=null)){
								 endtime.setText(jsonobject.getString("endTime"));
							}
							if((jsonobject.getString("startTime")!=null)){
								 // The start time gets a trailing "-" so the two adjacent views
								 // read as a range, such as "09:00-" followed by "22:00".
								 starttime.setText(jsonobject.getString("startTime")+"-");
							}

							// These fields are copied into the extras for OrderActivity,
							// ShopIntroductionActivity and sharing.
							startTime = jsonobject.getString("startTime");
							endTime = jsonobject.getString("endTime");
							busInfo = jsonobject.getString("busInfo");
							shopBrief = jsonobject.getString("shopBrief");
							shopName = jsonobject.getString("shopName");
							imagePath1 = jsonobject.getString("imagePath1");
							imagePath2 = jsonobject.getString("imagePath2");
							imagePath3 = jsonobject.getString("imagePath3");
							imagePath4 = jsonobject.getString("imagePath4");
							
							if((jsonobject.getString("shopTypeId")!=null)){
								 // Integer.valueOf throws NumberFormatException for non-numeric
								 // text, which the catch below absorbs. Otherwise the title and
								 // order button are recomputed for the new type.
								 shopTypeId = Integer.valueOf(jsonobject.getString("shopTypeId"));
								 setTitleLocation();
							}
							
							
									//posX     posY
							
									if(jsonobject.has("posX")&&jsonobject.getDouble("posX")>0){
										posX = jsonobject.getDouble("posX")+"";
									}
									if(jsonobject.has("posY")&&jsonobject.getDouble("posY")>0){
										posY = jsonobject.getDouble("posY")+"";
									}
									
									// The server's imagePath1 replaces the Intent's imagePath as
									// the banner source. Without it, the banner URL is built from
									// the Intent value, which may be null.
									if(jsonobject.has("imagePath1")&&(jsonobject.getString("imagePath1")!=null)){
										shopImagePath =  jsonobject.getString("imagePath1");
										
									}
							// The banner URL is the site root plus the relative path.
							imageLoader
									.displayImage("http://www.mall.example/"+shopImagePath,
											img_sgxq, options);
						} else {
							// A non-1 status only shows a toast. The views keep their layout
							// defaults.
							Toast.makeText(getApplicationContext(),
									"获取数据失败!", 100).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

		// 查询团购信息
		class GetTgMessags extends AsyncTask<Void, Void, String> {

			private String shopId;
			private String page;
			private String pageSize;

			public GetTgMessags(String shopId, String page, String pageSize) {
				this.shopId = shopId;
				this.page = page;
				this.pageSize = pageSize;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("shopId", shopId);
					jsonObject.put("page", page);
					jsonObject.put("pageSize", pageSize);
					listPairs.add(new BasicNameValuePair("json", jsonObject
							.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return HttpHelper.jsonPost(
						"http://www.mall.example/page/wap/queryProductGrouponList", listPairs);
			}

			@Override
			protected void onPostExecute(String result) {
				// Closes the loading dialog first, so it also closes when the result is null or
				// cannot be parsed.
				MyDialog.dismiss();
				super.onPostExecute(result);
				System.out.println("tg result:"+result);
				// This if has no braces; the whole try block below is its body.
				if (result != null) 
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						String data = json.getString("data");
						if (status == 1) {
							if (!data.equals("") && data != null) {
								JSONArray jsonarray = json.getJSONArray("data");
								// With two or fewer items, all toggle controls are hidden and the
								// adapter shows every item from minproList.
								if (jsonarray.length() <= 2) { 	//两个以下，不需要收起展开按钮
									
									showAll.setVisibility(View.GONE);
									layout_up.setVisibility(View.GONE);
									isshow.setVisibility(View.GONE);
									isShowLine1.setVisibility(View.GONE);
									isShowLine2.setVisibility(View.GONE);
									isShowLine3.setVisibility(View.GONE);
									productList.setVisibility(View.VISIBLE);
									
									minproList = new ArrayList<ProductTG>();
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject jsonobject = jsonarray
												.getJSONObject(i);
										ProductTG p = new ProductTG();
										p.setDiscountPrice(jsonobject
												.getString("discountPrice"));
										p.setProductId(jsonobject
												.getString("productId"));
										p.setSellPrice(jsonobject
												.getString("sellPrice"));
										p.setShopId(jsonobject
												.getString("shopId"));
										p.setVoucher(jsonobject
												.getString("voucher"));
										minproList.add(p);
									}
									// The ListView height is recomputed after each setAdapter so
									// that the ScrollView shows every row.
									productList.setAdapter(new ProductTgAdapter(minproList, GoodsDetails.this));
									setListViewHeight(productList);
									layout_up.setVisibility(View.GONE);
									text_count.setText("全部" + minproList.size()
											+ "条e慈溪");
								} else if (jsonarray.length() > 2) {
									productList.setVisibility(View.VISIBLE);
									showAll.setVisibility(View.VISIBLE);
										layout_up.setVisibility(View.VISIBLE);
									showTwo.setVisibility(View.GONE);
									isshow.setVisibility(View.VISIBLE);
									isShowLine1.setVisibility(View.VISIBLE);
									isShowLine2.setVisibility(View.VISIBLE);
									isShowLine3.setVisibility(View.VISIBLE);
									
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject jsonobject = jsonarray
												.getJSONObject(i);
										ProductTG p = new ProductTG();
										p.setDiscountPrice(jsonobject
												.getString("discountPrice"));
										p.setProductId(jsonobject
												.getString("productId"));
										p.setSellPrice(jsonobject
												.getString("sellPrice"));
										p.setShopId(jsonobject
												.getString("shopId"));
										p.setVoucher(jsonobject
												.getString("voucher"));
										// Appends to allproList, which layout_up later slices or
										// shows in full.
										allproList.add(p);
									}
									productList.setAdapter(new ProductTgAdapter(allproList.subList(0, 2), GoodsDetails.this));
									setListViewHeight(productList);
									// The count shows all items even though only two rows are
									// visible at first.
									text_count.setText("全部" + allproList.size()
											+ "条e慈溪");
								}
							} else {
								// An empty data value shows a count of 0 and hides the toggle
								// controls and separator lines.
								text_count.setText("全部" + 0 + "条e慈溪");
								showAll.setVisibility(View.GONE);
								layout_up.setVisibility(View.GONE);
								isshow.setVisibility(View.GONE);
								isShowLine1.setVisibility(View.GONE);
								isShowLine2.setVisibility(View.GONE);
								isShowLine3.setVisibility(View.GONE);
								
								
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
		  
		

	}

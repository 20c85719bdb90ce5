/*
 * Shows an order confirmation screen. It builds a product list either from a JSON order passed in
 * the "data" intent extra or from the cart state held by MainApplication. The user can raise or
 * lower each product's count while a running total and unit count stay current, then submit the
 * order. The mode flag bar is set once in onCreate and decides which list the adapter, the count
 * buttons, the totals and the request builder read. Submitting checks name and mobile, copies them
 * into orderInfo, sends the order, and on success opens OrderPayActivity, whose result of 1 closes
 * this screen with result 1.
 */
package com.example.android_rentatia.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.OrderFormInfo;
import com.example.javabean.OrderProduct;
import com.example.javabean.ProductL;
import com.example.javabean.UserInfo;
import com.example.javabean.order.OrderInfo;
import com.example.javabean.order.requst.OrderRequst;
import com.example.javabean.order.requst.ProductInOrderRequst;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import personInfo.login.LoginActivity;

public class OrderComfireActivity extends BaseActivity {
	private ListView mListView;
	private TextView orderNum;
	private TextView orderTotalMoney;
	private EditText orderUserMobile;
	private EditText orderUserName;
	private OrderInfo orderInfo;
	private OrderInfoAdapter adapter;
	public UserInfo userInfo;
	/**
	 * Running total, rounded to cents; the no-argument setOrderTotalMoney adds onto it from 0, so
	 * that method must run only once per screen.
	 */
	private double totalMoney = 0;
	private ImageLoader imageLoader;
	/** 0：购物车下单；1：使用传入的订单数据 */
	public int bar=0;
	/**接收参数的变量**/
	public String od="";
	/**传入过来的数据*/
	public OrderFormInfo orderDetailInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercomfire_activity);
		initCommen();
		imageLoader = ImageLoader.getInstance();
		setTitleText("确认订单");
		// Mode 1 uses the parsed OrderFormInfo as its only data source; orderInfo and userInfo
		// stay unset here and are filled later by setData and onResume.
		if(getIntent().hasExtra("data")){
			bar=1;
			od=getIntent().getStringExtra("data");
			System.out.println("orderDetailInfo2"+od);
			orderDetailInfo=JSON.parseObject(od, OrderFormInfo.class);
			
			System.out.println("orderDetailInfo"+orderDetailInfo.getAmount()+"---name"+orderDetailInfo.getMemberName());
			
		}else{
			bar=0;
			userInfo = MainApplication.getApplication().userInfo;
			orderInfo=MainApplication.getApplication().orderInfo;
			// The order's list now refers to the application's shared plist, so count changes on
			// this screen edit that same list, and onDestroy clears it.
			orderInfo.list=MainApplication.getApplication().plist;
		}
		
		// initView must run before setUI, because setUI writes into the text views that initView
		// looks up.
		initView ();
		setUI();
	}

	private void initView() {
		findViewById(R.id.order_comfire_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, empty mobile, then a trimmed mobile that is not
				// 11 characters long (a 10-digit entry gets the "incorrect" toast); only when all
				// pass is the button made unclickable and the order sent.
				if(ToolUtil.isEmpty(orderUserName.getText().toString().trim())){
					Toast.makeText(OrderComfireActivity.this, "姓名不能为空！", Toast.LENGTH_LONG).show();
				}else if(ToolUtil.isEmpty(orderUserMobile.getText().toString().trim())){
					Toast.makeText(OrderComfireActivity.this, "手机号不能为空！", Toast.LENGTH_LONG).show();
				}else if(orderUserMobile.getText().toString().trim().length()!=11){
					Toast.makeText(OrderComfireActivity.this, "手机号不正确！", Toast.LENGTH_LONG).show();
				}else{
					setData();
					findViewById(R.id.order_comfire_btn).setClickable(false);
					addOrderForm();
				}
			}
		});
		orderNum = (TextView)findViewById(R.id.order_p_num);
		orderTotalMoney = (TextView)findViewById(R.id.order_total_money);
		
		orderUserMobile = (EditText)findViewById(R.id.order_ptel);
		orderUserName = (EditText)findViewById(R.id.order_user_name);
		
		mListView = (ListView)findViewById(R.id.listview);
		// The adapter gets whichever list the mode selects; addProduct and cutProduct later index
		// that same list by row position.
		adapter = new OrderInfoAdapter(bar==0?orderInfo.list:orderDetailInfo.getProductList());
		mListView.setAdapter(adapter);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so that after returning from LoginActivity the next submit sees
		// the logged-in user; in mode 1 this is the only place userInfo is set.
		userInfo = MainApplication.getApplication().userInfo;
	}
	
	/**
	 * 设置订单信息*/
	private void setData() {
		// In mode 1 orderInfo is never assigned in onCreate, so one is created here and its shop
		// fields are sent unset.
		if(orderInfo == null) {
			orderInfo = new OrderInfo();
		}
		orderInfo.mobile = orderUserMobile.getText().toString().trim();
		orderInfo.name = orderUserName.getText().toString().trim();
		// Captures the total as it stands at tap time, after any count changes.
		orderInfo.totalMoney=totalMoney;
	}

	private void setUI() {
		setOrderTotalMoney();
		if(bar==1){
			orderUserName.setText(orderDetailInfo.getMemberName());
			orderUserMobile.setText(orderDetailInfo.getMobile());
		}else{
			
				// Only mode 0 fills the fields from the logged-in user; the name is left blank
				// when the user has none, while the mobile is set either way.
				if(userInfo != null) {
					if(userInfo.name != null) {
						orderUserName.setText(userInfo.name);
					}
					orderUserMobile.setText(userInfo.mobile);
				}
		}
		
	}
	
	/**
	 * Total units across all rows, kept in step with totalMoney by both setOrderTotalMoney
	 * methods.
	 */
	private int pCount = 0;
	private void setOrderTotalMoney() {
		
		if(bar==1){
			// The add and cut buttons count on from the passed-in order's total and count.
			totalMoney = Double.valueOf(orderDetailInfo.getAmount());
			pCount = Integer.valueOf(orderDetailInfo.getCount());
			orderTotalMoney.setText("总价"+orderDetailInfo.getAmount());
			orderNum.setText("数量："+orderDetailInfo.getCount());
		}else{
			// An empty cart returns before touching the views, so they keep their layout text.
			if(orderInfo.list.size() == 0) {
				return;
			}
			// Example: rows priced "12.5" x2 and "3.3" x1 give 25.0 + 3.3 = 28.3 and 3 units; the
			// rounding below trims floating drift to two decimals.
			for(ProductL opd : orderInfo.list) {
				totalMoney += Double.valueOf(opd.sellPrice)*opd.count;
				pCount+=opd.count;
			}
			totalMoney = Math.round(totalMoney*100)/100.0;
			orderTotalMoney.setText("总价"+totalMoney);
			orderNum.setText("数量："+pCount);
		}
		
	}
	
	/**
	 * Applies a one-unit change. If the unit count falls to 0 or below, both count and total reset
	 * to 0, so the total cannot stay at a small leftover such as 0.0000001 or go negative.
	 * Example: count 1, total 3.3, cut at 3.3 gives 0 and 0.
	 */
	private void setOrderTotalMoney(boolean isAdd, double price) {
		if(isAdd) {
			pCount ++;
			totalMoney += price;
		} else {
			pCount  --;
			totalMoney -=price;
		}
		if(pCount<=0){
			pCount=0;
			totalMoney=0;
		}
		totalMoney = Math.round(totalMoney*100)/100.0;
		orderTotalMoney.setText("总价：" + totalMoney);
		orderNum.setText("数量："+pCount);
	}

	private class OrderInfoAdapter extends BaseAdapter implements View.OnClickListener{
		
		
		/**
		 * Raw list holding ProductL items in mode 0 and OrderProduct items in mode 1; getView
		 * casts by bar.
		 */
		List list;
		public OrderInfoAdapter(List list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list==null?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// New rows get their views looked up and the shared click listener attached once;
			// recycled rows reuse the holder stored in the tag.
			if(convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(OrderComfireActivity.this).inflate(R.layout.order_info_list_item, null);
				mViewHolder.itemImageView = (ImageView)convertView.findViewById(R.id.order_product_image);
				mViewHolder.pNameTextView = (TextView)convertView.findViewById(R.id.order_product_name);
				mViewHolder.countTextView= (TextView)convertView.findViewById(R.id.order_product_count);
				mViewHolder.priceTextView = (TextView)convertView.findViewById(R.id.order_product_price);
				mViewHolder.addCountTextView= (TextView)convertView.findViewById(R.id.order_product_add_counts);
				mViewHolder.addBtn = (TextView)convertView.findViewById(R.id.addBtn);
				mViewHolder.cutBtn = (TextView)convertView.findViewById(R.id.cutBtn);
				
				mViewHolder.addBtn.setOnClickListener(adapter);
				mViewHolder.cutBtn.setOnClickListener(adapter);
				
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder=  (ViewHolder)convertView.getTag();
			}
			if(bar==0){
				ProductL productL=(ProductL) getItem(position);
				mViewHolder.pNameTextView.setText(productL.productName);
				mViewHolder.countTextView.setText(productL.count+"份");
				mViewHolder.priceTextView.setText("￥"+productL.sellPrice);
				mViewHolder.addCountTextView.setText(""+productL.count);
				imageLoader.displayImage("http://www.shop.example/" +productL.imagePath,mViewHolder.itemImageView);
			}else{
				OrderProduct product = (OrderProduct) getItem(position);
				mViewHolder.pNameTextView.setText(product.getProductName());
				mViewHolder.countTextView.setText(product.getProductCount()+"份");
				mViewHolder.priceTextView.setText("￥"+product.getProductPrice());
				mViewHolder.addCountTextView.setText(""+product.getProductCount());
				imageLoader.displayImage("http://www.shop.example/" + product.getImagePath(),mViewHolder.itemImageView);
			}
			
			
			
			// The position is rewritten on every bind and the holder is tagged onto both buttons,
			// so a recycled row's buttons act on the row now shown rather than the one it was
			// first made for.
			mViewHolder.position = position;
			
			mViewHolder.addBtn.setTag(mViewHolder);
			mViewHolder.cutBtn.setTag(mViewHolder);
			
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The holder tagged on the button supplies the row position, and the view id picks add
			// or cut.
			ViewHolder mViewHolder = (ViewHolder) v.getTag();
			switch (v.getId()) {
			case R.id.addBtn:
				addProduct(mViewHolder);
				break;
			case R.id.cutBtn:
				cutProduct(mViewHolder);
				break;
			}
		}
		
		class ViewHolder {
			ImageView itemImageView;
			TextView pNameTextView;
			TextView countTextView;
			TextView priceTextView;
			TextView addCountTextView;
			TextView addBtn;
			TextView cutBtn;
			int position;
		}
	}
	
	private void cutProduct(OrderInfoAdapter.ViewHolder mViewHolder) {
		double price=0;
		// Decrements only when the count is above 0, so a row never goes negative and its total is
		// left alone; in mode 0 the price is a string parsed with Double.valueOf.
		if(bar==0){
			ProductL productL = orderInfo.list.get(mViewHolder.position);
			price=Double.valueOf(productL.sellPrice);
			if(productL.count > 0) {
				productL.count --;
				setOrderTotalMoney(false, price);
			}
		}else{
			OrderProduct product = orderDetailInfo.getProductList().get(mViewHolder.position);
			int count=product.getProductCount();
			if(count>0){
				product.setProductCount(count-1);
				price=product.getProductPrice();
				setOrderTotalMoney(false, price);
			}	
		}
		// Redraws the rows so the count texts match the edited items.
		adapter.notifyDataSetChanged();
	}

	private void addProduct(OrderInfoAdapter.ViewHolder mViewHolder) {
		double price=0;
		// There is no upper bound on a row's count; each tap adds one unit and one unit price.
		if(bar==0){
			ProductL productL = orderInfo.list.get(mViewHolder.position);
			productL.count ++;
			price=Double.valueOf(productL.sellPrice);
		}else{
			OrderProduct product = orderDetailInfo.getProductList().get(mViewHolder.position);
			int count=product.getProductCount();
			product.setProductCount(count+1);
			price=product.getProductPrice();
		}
		adapter.notifyDataSetChanged();
		setOrderTotalMoney(true, price);
	}
	
	private String code;
	private void addOrderForm() {
		// Without a logged-in user this opens LoginActivity with "go" = 1 and makes the button
		// clickable again, so the user can submit after logging in and onResume has refreshed
		// userInfo.
		if(userInfo == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("go", 1);
			startActivity(intent);
			findViewById(R.id.order_comfire_btn).setClickable(true);
			return;
		}
		OrderRequst orderRequst = new OrderRequst();
		orderRequst.memberId = userInfo.id;
		orderRequst.mobile = orderInfo.mobile;
		orderRequst.shopId = orderInfo.shopId;
		orderRequst.shopName = orderInfo.shopName;
		orderRequst.username = orderInfo.name;
		
		// Each product becomes a request entry; mode 1 ids and prices are turned into strings by
		// appending "".
		List<ProductInOrderRequst> list = new ArrayList<ProductInOrderRequst>();
		if(bar==0){
			if(orderInfo != null && orderInfo.list != null) {
				for(ProductL pl : orderInfo.list) {
					ProductInOrderRequst productInOrder = new ProductInOrderRequst();
					productInOrder.id = pl.productId;
					productInOrder.count = pl.count;
					productInOrder.price = pl.sellPrice;
					list.add(productInOrder);
				}
			}
		}else{
			if(orderDetailInfo != null && orderDetailInfo.getProductList() != null) {
				for(OrderProduct pl : orderDetailInfo.getProductList()) {
					ProductInOrderRequst productInOrder = new ProductInOrderRequst();
					productInOrder.id = pl.getProductId()+"";
					productInOrder.count = pl.getProductCount();
					productInOrder.price = pl.getProductPrice()+"";
					list.add(productInOrder);
				}
			}
		}
		orderRequst.productList = list;
		
		RequestParams params = new RequestParams();
		// The whole request is serialized to JSON and sent as the single "json" parameter of a GET
		// to "addOrderForm".
		params.put("json", JSONObject.toJSONString(orderRequst));
		HttpUtilNew.getInstance().get("addOrderForm", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				try {
					JSONObject json = JSON.parseObject(responseContent);
					System.out.println(json);
					// Status 1 reads the order code and opens the payment screen with request code
					// 1, leaving the button unclickable; status 0 shows the server's "result" text
					// and makes the button clickable again.
					if(json.getIntValue("status")==1){
						 code = json.getString("code");
						 Log.e("这里有什么订单号???", code+"");
						 Log.e("这里有什么订单号???", code+"");
						 Log.e("这里有什么订单号???", code+"");
						 Log.e("这里有什么订单号???", code+"");
						 Intent intent=new Intent(OrderComfireActivity.this, OrderPayActivity.class);
							intent.putExtra("code", code);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivityForResult(intent, 1);
					}
					if(json.getIntValue("status")==0){
						String msg = json.getString("result");
						Toast.makeText(OrderComfireActivity.this, msg, Toast.LENGTH_SHORT).show();
						findViewById(R.id.order_comfire_btn).setClickable(true);
					}
				} catch (Exception e) {
					Toast.makeText(OrderComfireActivity.this, "解析数据出错", Toast.LENGTH_LONG).show();
					findViewById(R.id.order_comfire_btn).setClickable(true);
				}
			}
			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(OrderComfireActivity.this, "网络出错", Toast.LENGTH_LONG).show();
				findViewById(R.id.order_comfire_btn).setClickable(true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared cart state in both modes when this screen is destroyed.
		MainApplication.getApplication().orderInfo=null;
		MainApplication.getApplication().plist.clear();
		super.onDestroy();
	}

	//回调
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only result 1 from request 1, the payment screen, passes result 1 back and closes
			// this screen.
			if(requestCode==1&&resultCode==1){
				setResult(1);
				finish();
			}
		}
}

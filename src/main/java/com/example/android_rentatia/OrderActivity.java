/*
 * Shows one shop's ordering screen, with product types on the left and a DetailFoodFragement for
 * the chosen type on the right. onCreate copies shopId and shopName from the Intent into orderInfo
 * and starts GetProductTypeListTask. Behind a loading dialog, that task fills the left MenuAdapter
 * and loads the fragment for the first type. Each fragment gets updataLeftListener, which passes
 * per-type counts back to the current madapter through setNum. Confirm opens OrderComfireActivity
 * for a result, a reply of result code 1 to request 1 finishes this screen, and onDestroy clears
 * the order state kept on MainApplication.
 */
package com.example.android_rentatia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.DetailFoodAdapter;
import com.example.adapter.MenuAdapter;
import com.example.android_rentatia.order.OrderComfireActivity;
import com.example.javabean.ProductL;
import com.example.javabean.ProductType;
import com.example.javabean.order.OrderInfo;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.example.util.imagemanage.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订餐
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OrderActivity extends Activity implements View.OnClickListener {
	// 菜种
	private List<ProductType> menuList = null;
	private List<ProductType> selectList = new ArrayList<ProductType>();
	// 左边list
	private ListView menu_List;
	private LayoutInflater inflater = null;
	// 商店名
	private TextView titleTextView;

	private Context context;
	private OrderInfo orderInfo;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private List<ProductL> oList;
	/**
	 * Handed to every DetailFoodFragement this activity creates; it forwards each (s, num) report
	 * to whichever MenuAdapter is current.
	 */
	private DetailFoodAdapter.UpdataLeftListener updataLeftListener;
	/**
	 * Replaced on each menu tap; it stays null until the type list loads.
	 */
	private MenuAdapter madapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order2);
		orderInfo = new OrderInfo();
		oList = new ArrayList<ProductL>();
		context = this;
		// 接收传的值
		Intent intent = getIntent();
		String shopId = intent.getStringExtra("shopId");
		orderInfo.shopId = shopId;
		orderInfo.shopName = intent.getStringExtra("shopName");
		InitView();

		// 下载数据
		new GetProductTypeListTask(shopId).execute();
	}

	RelativeLayout layout_js;

	/**
	 * 初始化控件
	 */
	public void InitView() {
		titleTextView = (TextView) findViewById(R.id.textView1);
		updataLeftListener = new DetailFoodAdapter.UpdataLeftListener() {
			@Override
			public void updataLeftNum(String s, int num) {
				// Counts reported before any MenuAdapter exists are dropped.
				if (madapter != null) {
					madapter.setNum(s, num);
				}
			}
		};
		layout_js = (RelativeLayout) findViewById(R.id.layout_js);
		layout_js.setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.fanhui).setOnClickListener(this);
		menu_List = (ListView) findViewById(R.id.menu_List);
		findViewById(R.id.btn_selectconfirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// orderInfo is published on every tap, but the confirm screen only opens
						// once MainApplication.plist has been set elsewhere.
						MainApplication.getApplication().orderInfo = orderInfo;
						if (MainApplication.getApplication().plist != null) {
							Intent intent = new Intent(OrderActivity.this,
									OrderComfireActivity.class);
							// Request code 1 is what onActivityResult checks for.
							startActivityForResult(intent, 1);
						}

					}
				});
		titleTextView.setText(orderInfo.shopName);

		findViewById(R.id.diancan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shopIntent = new Intent(OrderActivity.this,
						ShopIntroductionActivity.class);

				// The shop detail extras are forwarded unchanged from this activity's own launch
				// Intent; any that are absent pass along as null.
				shopIntent.putExtra("startTime", getIntent().getStringExtra(
						"startTime"));
				shopIntent.putExtra("endTime", getIntent().getStringExtra(
						"endTime"));
				shopIntent.putExtra("mobilenum", getIntent().getStringExtra(
						"mobilenum"));
				shopIntent.putExtra("busInfo", getIntent().getStringExtra(
						"busInfo"));
				shopIntent.putExtra("shopBrief", getIntent().getStringExtra(
						"shopBrief"));
				shopIntent.putExtra("shopName", getIntent().getStringExtra(
						"shopName"));
				shopIntent.putExtra("imagePath1", getIntent().getStringExtra(
						"imagePath1"));
				shopIntent.putExtra("imagePath2", getIntent().getStringExtra(
						"imagePath2"));
				shopIntent.putExtra("imagePath3", getIntent().getStringExtra(
						"imagePath3"));
				shopIntent.putExtra("imagePath4", getIntent().getStringExtra(
						"imagePath4"));

				startActivity(shopIntent);

			}
		});

	}

	// Click事件
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the shared allMap, plist and orderInfo, so a later order screen does not see this
		// screen's selections.
		if (MainApplication.getApplication().allMap != null) {
			MainApplication.getApplication().allMap.clear();
		}
		if(MainApplication.getApplication().plist != null){
			MainApplication.getApplication().plist = null;
		}
		MainApplication.getApplication().orderInfo = null;
		super.onDestroy();
	}

	/**
	 * 异步线程下载数据
	 * 
	 */
	class GetProductTypeListTask extends AsyncTask<Void, Void, String> {
		private String shopId;

		public GetProductTypeListTask(String shopId) {
			this.shopId = shopId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled; onPostExecute dismisses it whatever the result.
			MyDialog.show(context, "正在加载数据", false);
		}

		@Override
		protected String doInBackground(Void... arg) {

			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("shopId", shopId);
				listPairs.add(new BasicNameValuePair("json", jsonObject
						.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Logs the target URL with the JSON body before posting it.
			Logger.log("HttpUtilNew", "http://www.shop.example/page/wap/productTypeList"
					+ jsonObject.toString());
			return HttpHelper.jsonPost("http://www.shop.example/page/wap/productTypeList", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Logger.log("HttpUtilNew", "productTypeList" + result);
			// 下载数据完成
			MyDialog.dismiss();
			if (result != null) {
				System.out.println("GetProductTypeListTask :" + result);
				try {

					// 解析菜种列表
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if (status == 1) {
						ProductType productType;
						menuList = new ArrayList<ProductType>();
						JSONArray jsonarray = json.getJSONArray("data");

						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							productType = new ProductType();
							productType.setProductTypeId(jsonobject
									.getString("productTypeId"));
							productType.setProductTypeName(jsonobject
									.getString("productTypeName"));
							// Each type starts at 0; the adapter's counts change later only
							// through setNum.
							productType.count = 0;
							menuList.add(productType);

						}
						// 添加左边listadapter，初始化数
						madapter = new MenuAdapter(OrderActivity.this,
								menuList);
						menu_List.setAdapter(madapter);

					}
					// 获取Fragment管理器FragmentManager对象
					fragmentManager = getFragmentManager();
					// 获取开启事务FragmentTransaction对象
					fragmentTransaction = fragmentManager.beginTransaction();
					// The first type's fragment gets the listener as well, so counts from it reach
					// the menu.
					DetailFoodFragement fA_Fragment = new DetailFoodFragement(
							updataLeftListener);
					// 参数
					Bundle args = new Bundle();
					args.putString("shopId", shopId);

					// 添加默认第一项参数
					args.putString("productTypeId", menuList.get(0)
							.getProductTypeId());
					fA_Fragment.setArguments(args);
					fragmentTransaction.replace(R.id.detail_food_fragement,
							fA_Fragment);
					fragmentTransaction.commit();

					// 左边 listview 添加点击事件，加载右边 Fragement
					menu_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {

							for (int i = 0; i < selectList.size(); i++) {

								if (selectList.get(i).getProductTypeId() != menuList
										.get(position).getProductTypeId()) {
									selectList.add(menuList.get(position));
								}

							}
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							String productTypeId = menuList.get(position)
									.getProductTypeId();
							DetailFoodFragement fA_Fragment = new DetailFoodFragement(
									updataLeftListener);
							// 参数
							Bundle args = new Bundle();
							args.putString("shopId", shopId);

							// The new adapter is built from the current adapter's own list, so
							// counts set through setNum carry over into the redrawn menu.
							List<ProductType> m = madapter.getMenuList();
							for (int i = 0; i < m.size(); i++) {
								System.out.println("m.get(i).count:"
										+ m.get(i).count);
								System.out
										.println("m.get(i).getProductTypeName:"
												+ m.get(i)
														.getProductTypeName());
								System.out.println("m.get(i).getProductTypeId:"
										+ m.get(i).getProductTypeId());

							}
							madapter = new MenuAdapter(OrderActivity.this, m);
							menu_List.setAdapter(madapter);
							// The selection is set on the new adapter after attaching it, and
							// invalidating redraws the rows with the tapped type highlighted.
							madapter.setSelectedPosition(position);
							madapter.notifyDataSetInvalidated();

							args.putString("productTypeId", productTypeId);
							fA_Fragment.setArguments(args);
							ft.replace(R.id.detail_food_fragement, fA_Fragment);
							ft.commit();
						}

					});

				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("e:" + e.getMessage());
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 for request 1 closes this screen; any other reply leaves it open with
		// its state intact.
		if (requestCode == 1 && resultCode == 1) {
			finish();
		}

	}
}

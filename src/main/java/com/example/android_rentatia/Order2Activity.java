/*
 * Shows one shop's ordering screen, split into a product-type menu on the left and a dish list on
 * the right. onCreate reads shopId and shopName from the launching Intent, resets the static
 * counters and starts GetProductTypeListTask. That task posts the shop id and fills the left list
 * from the returned types, then starts GetProductListTask for the first type, which fills the
 * right list through DetailFoodAdapter. The adapter's plus and minus buttons change each dish's
 * count, the shared oList of picked dishes and the static totals shown at the bottom. Confirm
 * hands oList and orderInfo to MainApplication and opens OrderComfireActivity, while tapping a
 * type on the left swaps a DetailFoodFragement into the detail container instead.
 */
package com.example.android_rentatia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.MenuAdapter;
import com.example.android_rentatia.order.OrderComfireActivity;
import com.example.javabean.ProductL;
import com.example.javabean.ProductType;
import com.example.javabean.order.OrderInfo;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
*订餐
*/
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Order2Activity extends Activity implements View.OnClickListener {
	// 菜种
	private List<ProductType> menuList = null;
	// 左边list
	private ListView menu_List;
	// 右边list
	private ListView detail_food_List;
	/**
	 * Backing list for DetailFoodAdapter; GetProductListTask appends to it and the adapter reads
	 * this field directly rather than its constructor argument.
	 */
	private List<ProductL> detailFoodList = new ArrayList<ProductL>();
	private LayoutInflater inflater = null;
	/**
	 * Reassigned by every getView call, so it only points at the last row bound; click handlers
	 * get their row from the clicked view's tag instead.
	 */
	ViewHolder holder;
	// 份数
	private TextView txt_num;
	// 总共价格
	private TextView txt_price;
	// 商店名
	private TextView titleTextView;
	// 菜份数
	private static int number = 0;
	// 菜价格
	private static int price1 = 0;
	/**
	 * Declared and never reset in onCreate.
	 */
	private static int price2 = 0;
	// 总价格
	private static int total_price = 0;

	ViewHolder holder2;
	private Context context;
	private static int menu1 = 0;
	private static int menu2 = 0;
	private OrderInfo orderInfo;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	
	/**
	 * Dishes whose count is above zero, each held once: plus adds a dish the first time and minus
	 * removes it when its count drops to 0. Confirm hands this same list object to
	 * MainApplication.
	 */
	private List<ProductL> oList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order);
		orderInfo = new OrderInfo();
		oList = new ArrayList<ProductL>();
		// number, price1 and total_price are static and so outlive any one activity instance;
		// zeroing them here makes each new screen start its totals at 0.
		number = 0;
		price1 = 0;
		total_price = 0;
		context = this;
		detail_food_List = (ListView) findViewById(R.id.detail_food_List);
		// 接收传的值
		Intent intent = getIntent();
		String shopId = intent.getStringExtra("shopId");
		orderInfo.shopId = shopId;
		orderInfo.shopName = intent.getStringExtra("shopName");

		// Must run after orderInfo.shopName is set, because InitView writes the title from it.
		InitView();

		// 下载数据
		new GetProductTypeListTask(shopId).execute();

	}

	/**
	 * 初始化控件
	 */
	public void InitView() {
		menu_List = (ListView) findViewById(R.id.menu_List);
		txt_num = (TextView) findViewById(R.id.txt_count);
		txt_price = (TextView) findViewById(R.id.txt_price);
		titleTextView = (TextView) findViewById(R.id.textView1);
		findViewById(R.id.btn_selectconfirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// oList is attached when confirm is tapped, so the order carries whatever
						// dishes are picked at that moment.
						orderInfo.list = oList;
						// The confirm screen lists the application's plist.
						MainApplication.getApplication().plist = oList;
						MainApplication.getApplication().orderInfo = orderInfo;
						Intent intent = new Intent(Order2Activity.this,
								OrderComfireActivity.class);
						startActivity(intent);
					}
				});
		titleTextView.setText(orderInfo.shopName);
	}

	// Click事件
	public void onClick(View v) {

	}

	/**
	 * 菜品 listview适配器
	 * 
	 */
	class DetailFoodAdapter extends BaseAdapter {

		/**
		 * The argument is not stored; getCount, getItem and getView all read the outer
		 * detailFoodList. This sets the activity's shared inflater from context, which onCreate
		 * assigns before any task can finish.
		 */
		public DetailFoodAdapter(List<ProductL> detailFoodList) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return detailFoodList.size();
		}

		@Override
		public Object getItem(int position) {
			return detailFoodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they are only stable while detailFoodList keeps its
			// order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are looked up once per inflated row and cached as the tag; recycled rows take
			// their holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.detail_food_item2, null);
				holder = new ViewHolder();
				holder.image_jianhao = (ImageView) convertView
						.findViewById(R.id.image_jianhao);
				holder.img_jia = (ImageView) convertView
						.findViewById(R.id.img_jia);
				holder.txt_number = (TextView) convertView
						.findViewById(R.id.txt_number);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_price = (TextView) convertView
						.findViewById(R.id.txt_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row shows this position's dish and count.
			holder.txt_name.setText(detailFoodList.get(position)
					.getProductName());
			holder.txt_price.setText("\ufffd\ufffd"
					+ detailFoodList.get(position).getSellPrice() + "/\ufffd\ufffd");
			holder.txt_number.setText(detailFoodList.get(position).count + "");
			// Both buttons carry the holder as their tag, and the holder carries the position it
			// was last bound to, so a click acts on the dish that row currently shows.
			holder.position = position;
			holder.image_jianhao.setTag(holder);
			holder.img_jia.setTag(holder);
			// 减 号事件监听
			holder.image_jianhao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					String count = h.txt_number.getText().toString();
					// Nothing happens at a shown count of 0. Example: shown "2" gives i = 1,
					// number drops by 1, total_price drops by 10, and the dish stays in oList.
					if (Integer.parseInt(count) > 0) {
						System.out.println("count:" + count);
						int i = Integer.parseInt(count) - 1;
						number = number - 1;
						price1 = Integer
								.parseInt(h.txt_number.getText().toString()) * 10;
						String num = String.valueOf(i);
						h.txt_number.setText(num);
						detailFoodList.get(h.position).count = i;
						// At 0 the dish leaves oList, so confirm no longer sends it.
						if (i == 0) {
							oList.remove(detailFoodList.get(h.position));
						}
						txt_num.setText("\ufffd\ufffd\ufffd\ufffd"
								+ String.valueOf(number) + "\ufffd\ufffd\ufffd\ufffd");
						total_price = total_price - 10;
						txt_price.setText("\ufffd\ufffd" + total_price);
					}

				}
			});

			// 加 号事件监听
			holder.img_jia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewHolder h = (ViewHolder) v.getTag();
					String count = h.txt_number.getText().toString();
					System.out.println("count:" + count);
					// The count comes from the row's text, not the ProductL. Example: "0" becomes
					// 1, the dish joins oList, number rises by 1 and total_price by 10.
					int i = Integer.parseInt(count) + 1;
					String num = String.valueOf(i);
					h.txt_number.setText(num);
					detailFoodList.get(h.position).count = i;
					// The contains check keeps a dish from being added to oList again on later
					// plus taps.
					if (!oList.contains(detailFoodList.get(h.position))) {
						oList.add(detailFoodList.get(h.position));
					}
					number = number + 1;
					txt_num.setText("\ufffd\ufffd\ufffd\ufffd"
							+ String.valueOf(number) + "\ufffd\ufffd\ufffd\ufffd");
					price1 = Integer
							.parseInt(h.txt_number.getText().toString()) * 10;
					total_price = total_price + 10;
					txt_price.setText("\ufffd\ufffd" + total_price);
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView txt_number;
		TextView txt_name;
		TextView txt_price;
		ImageView image_jianhao;
		ImageView img_jia;
		int position;
	}

	/**
	 * 异步线程下载数据
	 * 
	 */
	@SuppressLint("NewApi")
	class GetProductTypeListTask extends AsyncTask<Void, Void, String> {
		private String shopId;

		public GetProductTypeListTask(String shopId) {
			this.shopId = shopId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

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

			// Sends one form field, "json", holding {"shopId": ...}, and returns HttpHelper's
			// response; a null result makes onPostExecute do nothing.
			return HttpHelper.jsonPost("http://www.shop.example/page/wap/productTypeList", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 下载数据完成
			if (result != null) {
				// The dialog is dismissed only on a non-null result.
				MyDialog.dismiss();
				System.out.println("GetProductTypeListTask :" + result);
				try {

					// 解析菜种列表
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// The menu is only built when status is 1. Each data entry must have
					// productTypeId and productTypeName; a missing key throws into the catch below
					// and skips all later steps, including the click listener.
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
							menuList.add(productType);

						}
						// 添加左边listadapter，初始化数
						menu_List.setAdapter(new MenuAdapter(
								Order2Activity.this, menuList));
						// Loads the first type's dishes with page "0" and pageSize "10". With an
						// empty data array get(0) throws, the catch below logs it, and no item
						// click listener is set.
						new GetProductListTask(shopId, menuList.get(0).getProductTypeId(), "0", "10").execute();

					}

					// 左边 listview 添加点击事件，加载右边 Fragement
					menu_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {
							System.out.println("position-------->" + position);
							// Each tap builds a new fragment whose arguments hold shopId and the
							// tapped type's id, and replaces whatever sits in
							// detail_food_fragement.
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							String productTypeId = menuList.get(position)
									.getProductTypeId();
							DetailFoodFragement fA_Fragment = new DetailFoodFragement();
							// 参数
							Bundle args = new Bundle();
							args.putString("shopId", shopId);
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

	/**
	 * 异步线程下载数据
	 * 
	 */
	class GetProductListTask extends AsyncTask<Void, Void, String> {
		
		private String shopId;
		private String productTypeId;
		private String page;
		private String pageSize;
		
		/**
		 * Page and pageSize stay strings and are put into the request JSON unchanged.
		 */
		public GetProductListTask(String shopId,String productTypeId, String page, String pageSize) {
			this.shopId = shopId;
			this.productTypeId = productTypeId;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected String doInBackground(Void... arg) {

			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("shopId", shopId);
				jsonObject.put("productTypeId", productTypeId);
				jsonObject.put("page", page);
				jsonObject.put("pageSize", pageSize);
				listPairs.add(new BasicNameValuePair("json", jsonObject.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Posts the four values as a single "json" form field to queryProductList.
			return HttpHelper.jsonPost("http://www.shop.example/page/wap/queryProductList", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 下载数据完成
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// The status is read but not used; a parse failure only prints the stack
					// trace, and the fixed dishes below are still added.
					json.getInt("status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 右边 listview 填入固定的两道菜
				ProductL pl = new ProductL();
				ProductL pl2 = new ProductL();
				pl.setProductName("\ufffd\ufffd\ufffd1");
				pl.setSellPrice("10");
				pl2.setProductName("\ufffd\ufffd\ufffd\u01ba\ufffd\ufffd\ufffd\ufffd\ufffd");
				pl2.setSellPrice("10");
				// Appends to the list, so each completed run adds two more rows; a fresh adapter
				// is set so the list redraws.
				detailFoodList.add(pl);
				detailFoodList.add(pl2);
				detail_food_List.setAdapter(new DetailFoodAdapter(detailFoodList));

			}
		}
	}
}

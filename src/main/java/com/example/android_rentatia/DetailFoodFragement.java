/*
 * Shows the products of one shop category in a list, and on a row tap opens a dialog that pages
 * through that product's four images with add, plus and minus controls. Products come either from
 * the application's allMap cache, keyed by productTypeId, or from a background request whose rows
 * are appended to the same list and then cached. Order state is shared with the host activity: its
 * count and price views and confirm button are passed into DetailFoodAdapter, and each quantity
 * change goes through MainApplication.addProdutInOrder, the adapter's updataTotal and the optional
 * UpdataLeftListener. The activity layout must already hold those views when onCreateView runs,
 * and the arguments must carry shopId and productTypeId.
 */
package com.example.android_rentatia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.DetailFoodAdapter;
import com.example.adapter.DetailFoodAdapter.UpdataLeftListener;
import com.example.javabean.ProductL;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.example.util.ToolUtil;
import com.example.util.imagemanage.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment", "CutPasteId" })
public class DetailFoodFragement extends Fragment implements ListItemClickHelp {
	private View view;
	private ListView detail_food_List;
	private DetailFoodAdapter detailFoodAdapter;
	// One list for the fragment's life: the adapter reads it, and a fetched list is cached as this
	// same object. A cache hit copies the cached products into it, so both lists share the same
	// ProductL objects and their counts.
	private List<ProductL> detailFoodList = new ArrayList<ProductL>();
	// 接口回调
	private ListItemClickHelp callback;
	private Context context;
	private UpdataLeftListener updataLeftListener;
	private Button btn_selectconfirm;
	private RelativeLayout layout_js;
	private TextView txt_count, txt_price;
	private String productTypeId;
	private Map<String, List<ProductL>> allMap;
	private ListView menu_List;

	// The framework recreates fragments through this constructor, which leaves updataLeftListener
	// null, so the category counter calls are skipped.
	public DetailFoodFragement() {
	}

	public DetailFoodFragement(UpdataLeftListener listener) {
		updataLeftListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_food_fragement,
				null);
		context = getActivity();

		// These views are looked up on the activity rather than on the fragment's view, so they
		// must exist in the activity layout or initView fails on a null view.
		txt_count = (TextView) getActivity().findViewById(R.id.txt_count_yd);
		txt_price = (TextView) getActivity().findViewById(R.id.txt_price_yd);
		layout_js = (RelativeLayout) getActivity().findViewById(R.id.layout_js);
		btn_selectconfirm = (Button) getActivity().findViewById(
				R.id.btn_selectconfirm);

		initView();

		return view;

	}

	public void initView() {
		// The list view comes from the fragment's own layout. The adapter below gets the
		// activity's current count and price as starting numbers, along with those views, the
		// listener and the confirm controls.
		detail_food_List = (ListView) view.findViewById(R.id.detail_food_List);
		// The activity's count text must hold a plain integer such as "0", the price text a number.
		detailFoodAdapter = new DetailFoodAdapter(context, detailFoodList,
				txt_count, txt_price,
				Integer.parseInt(txt_count.getText().toString()),
				Double.parseDouble(txt_price.getText().toString()),
				updataLeftListener, layout_js, btn_selectconfirm);

		detail_food_List.setAdapter(detailFoodAdapter);
		/**
		 * ListView条目单击事件监听功能
		 */
		detail_food_List.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				showImageViewFlow(position);
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments must not be null; a missing productTypeId becomes a null cache key.
		String shopId = this.getArguments().getString("shopId");
		productTypeId = this.getArguments().getString("productTypeId");

		// A new map reaches the application only after a successful fetch, at the end of
		// onPostExecute.
		if (MainApplication.getApplication().allMap == null) {
			allMap = new HashMap<String, List<ProductL>>();
		} else {
			allMap = MainApplication.getApplication().allMap;
		}
		// A cache hit fills the list without any network request or loading dialog.
		if (allMap.containsKey(productTypeId)) {
			detailFoodList.addAll(allMap.get(productTypeId));
			initListViewData();
		} else {
			// Requests page "0" with size "30"; no later pages are requested here.
			new GetProductListTask(shopId, productTypeId, "0", "30")
					.execute();
		}

	}

	private void initListViewData() {
		detailFoodAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		if (detailFoodAdapter != null)
			detailFoodAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View item, View widget, int position, int which) {
		switch (which) {
		default:
			break;
		}
	}

	// Out-of-range positions are ignored because MyAdapter reads the product at pos directly. Each
	// valid tap builds a new dialog and pager adapter, and the fragment keeps neither.
	private void showImageViewFlow(final int pos) {
		if (pos < 0 || pos >= detailFoodList.size())
			return;
		// 点击弹出照片框
		final Dialog dialog = new Dialog(getActivity(), R.style.yuyueDialog);
		dialog.setContentView(R.layout.order_image_dialog_layout);
		ViewPager myViewPager = (ViewPager) dialog.findViewById(R.id.myPager);
		myViewPager.setAdapter(new MyAdapter(pos, dialog));
		dialog.show();

	}

	private void initBtnSelectconfirm() {
		// The first call is overridden below: the button ends visible only when the application's
		// plist exists and is non-empty.
		btn_selectconfirm.setVisibility(View.VISIBLE);
		if (MainApplication.getApplication().plist != null) {
			if (MainApplication.getApplication().plist.size() > 0) {
				btn_selectconfirm.setVisibility(View.VISIBLE);
			} else {
				btn_selectconfirm.setVisibility(View.GONE);
			}
		} else {
			btn_selectconfirm.setVisibility(View.GONE);
		}
		if (detailFoodAdapter != null)
			detailFoodAdapter.notifyDataSetChanged();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class MyAdapter extends PagerAdapter {
		/**
		 * num is the dialog's copy of the dish's count, shared by all four pages and seeded from
		 * count here; the click handlers write it back to count.
		 */
		public int num = 0;
		private int pos;
		private ProductL product;
		private String[] images;
		private Dialog dialog;
		/**
		 * The click listeners below refresh the pager through this reference.
		 */
		private MyAdapter myAdapter;

		public MyAdapter(int pos, Dialog dialog) {
			this.pos = pos;
			this.num = detailFoodList.get(pos).count;
			this.product = detailFoodList.get(pos);
			this.images = new String[] { product.getImagePath(),
					product.getImagePath2(), product.getImagePath3(),
					product.getImagePath4() };
			this.dialog = dialog;
			this.myAdapter = this;
		}

		@Override
		public int getCount() {
			// Always four pages, one per image field, whether or not a path is set.
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged destroy and rebuild the pages, so
			// every page re-reads num and the add button state.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.order_imageview_pager_item, container, false);
			TextView itemName = (TextView) view
					.findViewById(R.id.order_image_name);
			ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.close_btn);
			TextView itemPrice = (TextView) view
					.findViewById(R.id.order_image_price);
			TextView itemIntro = (TextView) view
					.findViewById(R.id.order_image_intro);
			ImageView itemImage = (ImageView) view
					.findViewById(R.id.order_image);
			ImageManager
					.from(getActivity())
					.displayImage(itemImage,
							ToolUtil.getPricturURL(images[position]),
							R.drawable.product_defult);

			Button addToBtn = (Button) view.findViewById(R.id.add_to);
			final TextView txt_number = (TextView) view
					.findViewById(R.id.txt_number);
			// 加入到菜单中去
			addToBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.INVISIBLE);
					// Add sets num to 1 rather than adding one; the button is visible only while
					// num is 0, so this is the step from 0 to 1.
					num = 1;
					txt_number.setText(num + "");
					// The steps run in this order: application order, adapter totals, category
					// counter, pager rebuild, count write-back, row refresh, confirm button.
					MainApplication
							.getApplication()
							.addProdutInOrder(
									detailFoodList.get(pos),
									true);
					detailFoodAdapter.updataTotal(detailFoodList.get(pos), true);
					if (updataLeftListener != null) {
						if (detailFoodList.get(pos).count == 1) {
							updataLeftListener.updataLeftNum("1", 1);
						}
					}
					myAdapter.notifyDataSetChanged();
					// addProdutInOrder has already set this dish's count to 1 (plist holds the
					// list's own dishes), so the check above sees the first unit.
					detailFoodList.get(pos).count=num;
					detailFoodAdapter.notifyDataSetChanged();
					initBtnSelectconfirm();
				}
			});

			// 订单界面加减号
			View jian = view.findViewById(R.id.jian_item);
			View jia = view.findViewById(R.id.jia_item);
			// Add is shown only for a product with no quantity yet; plus and minus handle later
			// changes, and each rebuild re-checks num.
			if (num == 0) {
				addToBtn.setVisibility(View.VISIBLE);
			} else {
				addToBtn.setVisibility(View.INVISIBLE);
			}
			closeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog field is cleared after dismissal, so later taps on any page's
					// close button do nothing.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						dialog = null;
					}
				}
			});
			jia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					num++;
					txt_number.setText(num + "");
					// 加食物到购物车中去
					MainApplication
							.getApplication()
							.addProdutInOrder(
									detailFoodList.get(pos),
									true);
					detailFoodAdapter.updataTotal(detailFoodList.get(pos), true);
					// The dish is new to the category only when this unit is its first.
					if (updataLeftListener != null) {
						if (detailFoodList.get(pos).count == 1) {
							updataLeftListener.updataLeftNum("1", 1);
						}
					}
					myAdapter.notifyDataSetChanged();
					detailFoodList.get(pos).count=num;
					detailFoodAdapter.notifyDataSetChanged();
					initBtnSelectconfirm();
				}
			});
			jian.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The guard reads count, not num. Each change writes num back to count, so
					// they match: with count 1, a tap makes num 0 and tells the listener, and the
					// next tap is skipped.
					if (detailFoodList.get(pos).count > 0) {
						num--;
						txt_number.setText(num + "");
						if (updataLeftListener != null) {
							if (num == 0) {
								updataLeftListener.updataLeftNum("1", 0);
							}
						}
						// 减食物到购物车中去
						MainApplication.getApplication().addProdutInOrder(
								product, false);
						detailFoodAdapter.updataTotal(product, false);
						initBtnSelectconfirm();
						detailFoodList.get(pos).count=num;
						detailFoodAdapter.notifyDataSetChanged();
						myAdapter.notifyDataSetChanged();
					}
				}
			});
			itemName.setText(detailFoodList.get(pos).getProductName());
			itemPrice.setText("￥" + detailFoodList.get(pos).getSellPrice());
			// Every page shows the same num, so the quantity looks the same whichever image is
			// open.
			txt_number.setText(num + "");
			// The pager expects instantiateItem to attach the view itself, which is why it is
			// inflated with attachToRoot false and added here; destroyItem removes it.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Reads the quantity from the application rather than from num and clamps negatives to 0.
		 * A null product or view means there is nothing to read or show.
		 */
		private void setTxtNum(TextView txt_number, ProductL productL) {
			int num = 0;
			if (productL != null) {
				num = MainApplication.getApplication().getOrderProductNum(
						productL);
			}
			if (num < 0) {
				num = 0;
			}
			if (txt_number != null) {
				txt_number.setText(num + "");
			}
		}
	}

	/**
	 * 获取产品列表
	 * 
	 */
	class GetProductListTask extends AsyncTask<Void, Void, String> {

		private String shopId;
		private String productTypeId;
		private String page;
		private String pageSize;

		public GetProductListTask(String shopId, String productTypeId,
				String page, String pageSize) {
			this.shopId = shopId;
			this.productTypeId = productTypeId;
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closed first thing in onPostExecute, whatever the result.
			MyDialog.show(context, "正在加载数据", false);
		}

		@Override
		protected String doInBackground(Void... params) {

			// The body is one form pair named json, holding shopId, productTypeId, page and
			// pageSize, all as strings.
			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("shopId", shopId);
				jsonObject.put("productTypeId", productTypeId);
				jsonObject.put("page", page);
				jsonObject.put("pageSize", pageSize);
				listPairs.add(new BasicNameValuePair("json", jsonObject
						.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result skips parsing in onPostExecute and leaves the list as it was.
			return HttpHelper.jsonPost(
					"http://shop.example/page/wap/queryProductList",
					listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MyDialog.dismiss();
			if (result != null) {
				System.out.println("产品列表 result:" + result);

				try {
					JSONObject json = new JSONObject(result);
					// Here status 1 means success, unlike updatemember in BaseActivity where 0
					// does; any other status leaves the list unchanged and shows nothing.
					if (json.getInt("status") == 1) {
						JSONArray jsonarray = json.getJSONArray("data");
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							ProductL p = new ProductL();
							// getString throws on a missing field. The loop stops there, keeping
							// rows already added; the catch refreshes the adapter, nothing is
							// cached.
							p.setShopId(jsonobject.getString("shopId"));
							p.setProductId(jsonobject.getString("productId"));
							p.setProductName(jsonobject
									.getString("productName"));
							p.setImagePath(jsonobject.getString("imagePath"));
							p.setImagePath2(jsonobject.getString("imagePath2"));
							p.setImagePath3(jsonobject.getString("imagePath3"));
							p.setImagePath4(jsonobject.getString("imagePath4"));
							p.setSellPrice(jsonobject.getString("sellPrice"));
							// Rows are appended to the list the adapter already holds, so one
							// notify shows them.
							detailFoodList.add(p);
						}
						System.out.println("detailFoodList:"
								+ detailFoodList.size());
						detailFoodAdapter.notifyDataSetChanged();
						// The list object itself is cached, not a copy, and an existing entry for
						// the category is kept.
						if(!allMap.containsKey(productTypeId)){
							allMap.put(productTypeId, detailFoodList);
						}
						// Stores the map, new or existing, back on the application so later
						// fragments for the same category take the cache path.
						MainApplication.getApplication().allMap = allMap;
					}
				} catch (Exception e) {
					System.out.println("e:" + e.getMessage());
					e.printStackTrace();
					detailFoodAdapter.notifyDataSetChanged();
				}

			}

		}

	}
}

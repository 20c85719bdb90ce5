/*
 * Lists shops of one type around the user and opens GoodsDetails for a tapped shop. onCreate first
 * binds the still-empty list to a Shanglia_Liebiao adapter. loadShops then fetches the first page,
 * appends each returned shop except the one named by shopId, and notifies the adapter. The list
 * field is shared by the click handler and the request callback. Request values come from the
 * application's stored area and position.
 */
package com.example.android_rentatia.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.shoper.RequstShoper;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.adapter.Shanglia_Liebiao;
import com.rentatia.domain.Shoper;

import java.util.ArrayList;
import java.util.List;

/**
 * The other shops of the type of the shop given by the extras "shopId", "shopName" and
 * "shopTypeId" (int), nearest first; a row opens its shop page.
 */
public class OtherShoperListActivity extends BaseActivity {

	/**
	 * Id of the reference shop; matching entries are left out of the results.
	 */
	private String shopId;
	private ListView listView;
	private List<Shoper> list = new ArrayList<Shoper>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othershoperlist_activity);
		initCommen();
		shopId = getIntent().getStringExtra("shopId");
		setTitleText(getIntent().getStringExtra("shopName") + "的同类商家");
		listView = (ListView) findViewById(R.id.pullToRefreshExpandableListView);
		// Rows appear only once loadShops' callback adds to list and notifies this adapter.
		listView.setAdapter(new Shanglia_Liebiao(list, this, ImageLoader.getInstance(),
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shoper shoper = list.get(position);
				Intent intent = new Intent(OtherShoperListActivity.this, GoodsDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", shoper);
				intent.putExtras(bundle);
				intent.putExtra("shopId", shoper.getShopId());
				intent.putExtra("score", shoper.getScore());
				intent.putExtra("imagePath", shoper.getImagePath());
				intent.putExtra("shopName", shoper.getShopName());
				intent.putExtra("labelName", shoper.getLabelName());
				// Unlike the other extras, the coordinates are read from the public posX and posY
				// fields.
				intent.putExtra("posX", shoper.posX);
				intent.putExtra("posY", shoper.posY);
				startActivity(intent);
			}
		});
		// A missing shopTypeId falls back to type 1.
		loadShops(getIntent().getIntExtra("shopTypeId", 1));
	}

	/** First page of queryShopList for the type around the user's position, without this shop. */
	private void loadShops(int shopTypeId) {
		RequstShoper requst = new RequstShoper();
		requst.areaId = MainApplication.getApplication().areaId;
		// posX carries latitude and posY longitude, both sent as strings.
		requst.posX = "" + MainApplication.getApplication().latitude;
		requst.posY = "" + MainApplication.getApplication().longitude;
		requst.typeId = "" + shopTypeId;
		requst.labelId = "0";
		// Only page 0 of 10 shops is requested, so at most 10 rows show, or 9 when the reference
		// shop is one of them.
		requst.page = "0";
		requst.pageSize = "10";
		requst.sort = "1";
		RequestParams params = new RequestParams();
		params.put("json", JSON.toJSONString(requst));
		HttpUtilNew.getInstance().get("queryShopList", params, new HttpCallback() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = JSON.parseObject(content);
					// A status other than 1 or an empty data string adds nothing, and the code
					// falls through to the empty-list message.
					if (json.getIntValue("status") == 1 && !"".equals(json.getString("data"))) {
						for (Shoper shoper : JSON.parseArray(json.getString("data"), Shoper.class)) {
							// A parsed shop whose getShopId() is null throws here, and the failure
							// ends in the error toast below.
							if (!shoper.getShopId().equals(shopId)) {
								list.add(shoper);
							}
						}
					}
					// The check runs after filtering, so a reply holding only the reference shop
					// also counts as no data.
					if (list.isEmpty()) {
						Toast.makeText(OtherShoperListActivity.this, "没有商家数据", Toast.LENGTH_LONG).show();
					}
					((Shanglia_Liebiao) listView.getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
					// Any parse or cast failure lands here; rows added before it stay in list, but
					// the adapter is not notified.
					Toast.makeText(OtherShoperListActivity.this, "获取商家数据出错", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNetError(int ret, String error) {
				// A network failure leaves the list empty and shows only this message.
				Toast.makeText(OtherShoperListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}
}

/*
 * Shows the shops the user recently viewed, read from the local database, as a list; tapping a row
 * opens GoodsDetails with that shop's fields as extras. onCreate takes the database helper from
 * MainApplication. It then fills the list through getlist1 and only after that builds the adapter.
 * The adapter therefore receives the very list object that getlist1 returns.
 */
package com.example.android_rentatia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.adapter.RecentlyAdapter;
import com.example.android_rentatia.database.DBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.domain.Shoper;

import java.util.ArrayList;
import java.util.List;

public class RecentlylookActivity extends BaseActivity {

	protected DBHelper db;

	private ListView lvRecently;

	/**
	 * Raw-typed list that refers to the same object as mList once getlist1 has run, so its
	 * elements are cast back to Shoper when a row is tapped.
	 */
	private List lis;
	private List<Shoper> mList = new ArrayList<Shoper>();

	private RecentlyAdapter recentlyAdapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recently_brown);
		db = MainApplication.mDbHelper;
		initCommen();
		setTitleText("最近浏览商家列表");
		lvRecently = (ListView) findViewById(R.id.lv_recently);

		lis = null;
		// Must run after db is assigned above, because getlist1 calls db.getList() directly.
		lis = getlist1();
		imageLoader = ImageLoader.getInstance();
		// Memory and disk caching are both off, so images are fetched again each time a row is
		// drawn; RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		recentlyAdapter = new RecentlyAdapter(lis, this, imageLoader, options);

		lvRecently.setAdapter(recentlyAdapter);
		Log.e("数据大小", "" + lis.size());
		lvRecently.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// No header view is added to this ListView, so the click position is used
				// unchanged as the index into lis.
				Shoper shoper = (Shoper) lis.get(position);
				Intent inten = new Intent(RecentlylookActivity.this,
						GoodsDetails.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("user", shoper);
				inten.putExtras(bundle);
				// 跳详情
				inten.putExtra("shopId", shoper.getShopId());
				// This screen always passes an empty shop type id.
				inten.putExtra("shopTypeId", "");
				inten.putExtra("score", shoper.getScore());
				System.out.println("tester activity shoper.getImagePath():"
						+ shoper.getImagePath());
				inten.putExtra("imagePath", shoper.getImagePath());
				inten.putExtra("shopName", shoper.getShopName());
				System.out.println("shoper.getShopName():"
						+ shoper.getShopName());
				inten.putExtra("labelName", shoper.getLabelName());

				inten.putExtra("posX", shoper.posX);
				inten.putExtra("posY", shoper.posY);

				// The detail URL is the site root followed by the shop's image path.
				inten.putExtra("url", "http://www.shopguide.example/"
						+ shoper.getImagePath());

				startActivity(inten);
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// 从数据库读取最近浏览的商家
	public List getlist1() {
		// Clearing first keeps repeated calls from duplicating rows; each database row is copied
		// into a fresh Shoper holding only the eight fields set below, and the others keep
		// Shoper's defaults.
		mList.clear();
		List<Shoper> list = db.getList();
		for (Shoper shoper : list) {
			Shoper shope = new Shoper();
			shope.areaName = shoper.areaName;
			shope.labelName = shoper.labelName;
			shope.posX = shoper.posX;
			shope.posY = shoper.posY;
			shope.radius = shoper.radius;
			shope.shopId = shoper.shopId;
			shope.shopName = shoper.shopName;
			shope.imagePath = shoper.imagePath;
			mList.add(shope);

		}
		return mList;
	}

}

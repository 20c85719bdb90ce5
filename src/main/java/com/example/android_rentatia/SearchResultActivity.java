/*
 * Searches the server for shops matching a name near the device's current location and shows the
 * results page by page in a pull-to-refresh list with a status footer. Each request is a
 * GetSearchMessags task, which posts the position, page, page size, sort and name as one JSON form
 * field. Its onPostExecute replaces goodsList on page 0 or appends to it otherwise, then advances
 * page and estimates totalCount. The shared fields loadingNextPage, page and totalCount gate new
 * requests from four places: onCreate, pull-down refresh, footer click and scrolling near the
 * bottom. Tapping a result opens GoodsDetails with that shop's data.
 */
package com.example.android_rentatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;
import com.example.android_rentatia.view.PullToRefreshListView;
import com.example.util.HttpHelper;
import com.example.util.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentatia.adapter.Shanglia_Liebiao;
import com.rentatia.domain.Shoper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity implements View.OnClickListener{

    private ImageView back;
    private TextView no_data_toast;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private PullToRefreshListView listview_shangpin;
    Shanglia_Liebiao shangpin_liebiao;
    
    private RelativeLayout mFooterViewLoading;
    private LocationClient mLocClient;
    private Vibrator mVibrator01 = null;
    /**
     * initView replaces this list before handing it to the adapter, so later code must only mutate
     * it (clear/addAll) or the adapter would show a stale list.
     */
    private List<Shoper> goodsList = new ArrayList<Shoper>();
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute; refresh, footer click and scroll all skip
	 * starting a request while it is true.
	 */
	private boolean loadingNextPage = false; // 是否正在加载下一页
	/**
	 * Estimate only: when the last page came back full it is the list size plus one, otherwise the
	 * exact size.
	 */
	private int totalCount = 0;// 总的数据个数
	
	/**
	 * page is the zero-based index of the next page to request and starts at 0.
	 */
	int pageSize = 10, page, sort = 1;
	/**
	 * posX carries latitude and posY carries longitude, as assigned in onCreate.
	 */
	String posY, posX, shopName;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the location client before the layout is set.
		getCityCode();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_result);
		
		initView();
		
		initListener();
		
		//跳转时请求数据
		shopName = getIntent().getStringExtra("shopName");
		// Shows the refresh indicator; onPostExecute hides it again through onRefreshComplete.
		listview_shangpin.toRefreshing();
		posY = String.valueOf(MainApplication.getApplication().longitude);
		posX = String.valueOf(MainApplication.getApplication().latitude);
		// page is still 0 here, so pageSize * page also sends 0.
		new GetSearchMessags(posX,posY,pageSize * page,pageSize,sort,shopName).execute();
		
	}
	
	public void initView() {
		back = (ImageView) findViewById(R.id.fanhui);
		back.setOnClickListener(this);
		no_data_toast = (TextView) findViewById(R.id.no_data_toast);
		
		// 初始化imageloader
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		listview_shangpin = (PullToRefreshListView) findViewById(R.id.listview);
		listview_shangpin.setDivider(null);
		
		// Add footerView itself
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_list_view_loading, null);
		// The footer is added as non-selectable and hidden until the first response decides its
		// state.
		listview_shangpin.addFooterView(mFooterViewLoading, null, false);
		showFooterView(FooterView.HIDE_ALL);

		// The adapter keeps this instance, which onPostExecute later fills.
		goodsList = new ArrayList<Shoper>();
		shangpin_liebiao = new Shanglia_Liebiao(goodsList, this, imageLoader,
				options);
		listview_shangpin.setAdapter(shangpin_liebiao);
		listview_shangpin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row positions run one ahead of goodsList indexes, so position 1 maps to
				// goodsList.get(0).
				startActivityByShoperTpyeA(parent, position - 1);
			}
		});
	}
	
	public void initListener() {

		// 下拉刷新
		listview_shangpin
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					/**
					 * 下拉列表时触发
					 */
					public void onRefresh() {

						if (loadingNextPage) {
							return;
						}
						// Resetting to 0 makes onPostExecute clear goodsList before adding the
						// fresh first page.
						page = 0;
						 new GetSearchMessags(posX,posY,page,pageSize,sort,shopName).execute();
					}
				});

		// 点击按钮重新加载
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingNextPage) {
					return;
				}
				// LOADING makes the footer unclickable, so a second tap cannot start another
				// request.
				showFooterView(FooterView.LOADING);
				 // Retries the current page, which a failed response did not advance.
				 new GetSearchMessags(posX,posY,page,pageSize,sort,shopName).execute();
			}
		});

		listview_shangpin.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Trigger threshold: with a count of 20 the last visible position must exceed
					// 15; with a count of 3 it must exceed 2.
					int buffer_int = view.getCount();
					if (buffer_int > 5) {
						buffer_int -= 5;
					} else {
						buffer_int -= 1;
					}
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() > buffer_int) {
						// 加载更多功能的代码
						if (moreDataAvailable() && !loadingNextPage) {
							showFooterView(FooterView.LOADING);
							
							 new GetSearchMessags(posX,posY,page,pageSize,sort,shopName).execute();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwards scrolling to the list so its pull-to-refresh handling still sees every
				// scroll event.
				listview_shangpin.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			onBackPressed();
			break;
		}
	}
	/**
	 * Footer states drawn by showFooterView; MORE, NO_CONNECTION and NO_DATA leave the footer
	 * clickable for a reload.
	 */
	private enum FooterView {
		MORE/* 显示"更多"-"点击载入更多" */, LOADING/* 显示"加载中..." */
		, NO_CONNECTION /* 显示"网络状态不佳,点击重新载入 */, HIDE_ALL /*
																		 * 隐藏全部
																		 */, NO_DATA/* 显示"获取数据失败" */
	}
	
	private boolean moreDataAvailable() {
		// With pageSize 10 and page 2, 20 < 21 is true after a full page; 20 < 17 is false after a
		// short page.
		return page * pageSize < totalCount;
	}

	/**
	 * Logs the stored coordinates, publishes the vibrator service through a static MainApplication
	 * field and starts the shared location client.
	 */
	@SuppressLint("HandlerLeak")
	public void getCityCode() {
		Log.i("longitude",
				MainApplication.getApplication().longitude + "");
		Log.i("latitude",
				MainApplication.getApplication().latitude + "");
		mLocClient = MainApplication.getApplication().mLocationClient;

		/**
		 * 振动组件
		 */
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		MainApplication.mVibrator01 = mVibrator01;

		mLocClient.start();
	}

	private void showFooterView(FooterView footerView) {
		// The footer is made visible first, and only HIDE_ALL hides it again at the end.
		listview_shangpin.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading
					.findViewById(R.id.property_loading)).setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			// Unclickable while loading, so footer taps cannot overlap a running request.
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading
					.findViewById(R.id.property_loading)).setText("努力加载中...");
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading
					.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		} else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading
					.findViewById(R.id.property_loading)).setText("获取数据失败");
		} else if (footerView == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置listview的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// Measures each adapter row unconstrained and adds the dividers between rows: three
			// rows of 100px with a 2px divider give 300 + 2 * 2 = 304.
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);

		}
	}

	class GetSearchMessags extends
			AsyncTask<Void, Void, String> {
		
		/**
		 * The task copies its parameters when constructed, so later changes to the activity's page
		 * do not affect a request already created.
		 */
		String posX, posY;
		int page, pageSize, sort;
		String shopName;
		
		public GetSearchMessags(String posX, String posY, int page,
				int pageSize, int sort, String shopName) {
			this.posX = posX;
			this.posY = posY;
			this.page = page;
			this.pageSize = pageSize;
			this.sort = sort;
			this.shopName = shopName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingNextPage = true;
		}

		@Override
		protected String doInBackground(Void... Params) {
			List<NameValuePair> listPairs = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();
			try {

				jsonObject.put("posX", posX);
				jsonObject.put("posY", posY);
				// Numeric values are sent as strings.
				jsonObject.put("page", page + "");
				jsonObject.put("pageSize", pageSize + "");
				jsonObject.put("sort", sort + "");
				jsonObject.put("shopName", shopName);
				// The whole request travels as a single form field named "json".
				listPairs.add(new BasicNameValuePair("json", jsonObject
						.toString()));

			} catch (JSONException e) {
				// On a JSONException no pair is added, and the post goes out with an empty form.
				e.printStackTrace();
			}
			// A null result is handled in onPostExecute as a connection failure.
			return HttpHelper.jsonPost("http://www.shopguide.example/page/wap/queryShopList", listPairs);
		}

		@Override
		protected void onPostExecute(String result) {
			MyDialog.dismiss();
			super.onPostExecute(result);
			// The flag is cleared before parsing, so a parse exception below cannot block later
			// requests.
			loadingNextPage = false;
			listview_shangpin.onRefreshComplete();
			try {
				if (result != null) {
					Log.e("FFFFFFFFFFFFFFFFF",result+"");
					com.alibaba.fastjson.JSONObject obj = JSON
							.parseObject(result);
					// Only status 1 updates the list; any other status leaves both the list and
					// the footer as they were. A missing status makes the cast fail into the catch
					// below.
					if ((Integer) obj.get("status") == 1) {
						// This is the task's own page copy; page 0 means a fresh search, so
						// earlier rows are dropped.
						if (page == 0) {
							goodsList.clear();
						}
						// An empty data string means this page has no results.
						if (!"".equals(obj.getString("data"))) {
							List<Shoper> list = JSON.parseArray(
									obj.getString("data"), Shoper.class);
							goodsList.addAll(list);
							// if返回分页不满配置的分页数，则表示没有下一页了，即totalCount，反之,如果满了，那么总数时<=totalCount+1的
							if (list.size() == pageSize) {
								// With pageSize 10, a first page of 10 gives totalCount 11 and
								// page 1, so 10 < 11 shows MORE. A first page of 7 gives
								// totalCount 7, so 10 < 7 hides the footer.
								totalCount = goodsList.size() + 1;
							} else {
								totalCount = goodsList.size();
							}
							// The activity's page advances from the page this task requested.
							SearchResultActivity.this.page = page + 1;
							if (moreDataAvailable()) {
								showFooterView(FooterView.MORE);
							} else {
								showFooterView(FooterView.HIDE_ALL);
							}

							no_data_toast.setVisibility(View.INVISIBLE);
							
						} else {
							// The empty-result notice appears only when nothing at all has been
							// loaded.
							if (goodsList.size() == 0) {
								no_data_toast.setVisibility(View.VISIBLE);
							}
							showFooterView(FooterView.HIDE_ALL);

						}

						// The adapter is notified after goodsList changes, then the list is
						// resized to fit all its rows.
						shangpin_liebiao.notifyDataSetChanged();
						setListViewHeight(listview_shangpin);
					}
				} else {
					// NO_CONNECTION leaves the footer clickable, so tapping it retries the same
					// page.
					showFooterView(FooterView.NO_CONNECTION);
				}

			} catch (Exception e) {
				// Any parse or cast error ends here; the footer keeps its previous state.
				Toast.makeText(SearchResultActivity.this, "获取商家数据出错", Toast.LENGTH_LONG).show();
				if (goodsList.size() == 0) {
					no_data_toast.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 跳转到商家详情
	 */
	private void startActivityByShoperTpyeA(AdapterView<?> parent, int position) {
		// The caller has already shifted the position by one to match goodsList.
		Shoper shoper = goodsList.get(position);
		Intent inten = new Intent(SearchResultActivity.this, GoodsDetails.class);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", shoper);
		inten.putExtras(bundle);

		inten.putExtra("shopId", shoper.getShopId());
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
		inten.putExtra("url", "http://www.shopguide.example/" + shoper.getImagePath());

		startActivity(inten);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

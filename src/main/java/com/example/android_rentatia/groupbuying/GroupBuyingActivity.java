/*
 * Shows one product's detail screen: an auto-rotating four-picture pager, price and description
 * fields, an optional table of groupon rows and a paged comment list. onCreate reads the product
 * and shop ids from the intent, builds the views in initView, then starts two independent
 * requests. loadDataFromNet fills groupBuyInfo and list and then calls setUI, while
 * queryCommentList appends each page to gcList and builds the comment list UI when its first page
 * arrives. The scroll listener, the footer click handler and the comment callback share the paging
 * fields page, totalCount and loadingNextPage. The pay button passes a one-item order through the
 * application object before opening order confirmation.
 */
package com.example.android_rentatia.groupbuying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.MyPagerAdapter;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.dingzuo.Dingzuo_Activity;
import com.example.android_rentatia.order.OrderComfireActivity;
import com.example.android_rentatia.view.CornerListView;
import com.example.android_rentatia.view.PullToRefreshListView;
import com.example.javabean.ProductL;
import com.example.javabean.groun.GrounComment;
import com.example.javabean.groun.GrounCommentsRequst;
import com.example.javabean.groun.GroupBuyInfo;
import com.example.javabean.groun.Groupon;
import com.example.javabean.order.OrderInfo;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GroupBuyingActivity extends BaseActivity {
	public Context context;
	/**
	 * Comments collected across all loaded pages; the comment adapter reads this list directly, so
	 * appended pages show after notifyDataSetChanged.
	 */
	private List<GrounComment> gcList;
	private TextView priceTextView, oldPriceTextView, gbc_comment_num;
	private CornerListView mListView;
	private TextView shoper_name, shoper_detial, buyedNum, oldTotalMoney,
			totalMoney;
	private Button payBtn, prePayBtn;
	private GroupBuyInfo groupBuyInfo;
	/**
	 * Sent in both the product request and the comment request; it is read from the "ProductId"
	 * extra.
	 */
	private String productId;
	private String shopName;
	/**
	 * Set only when the intent carries the extra; queryCommentList appends "" to it, so an absent
	 * id is sent as the text "null".
	 */
	private String shopId;
	LayoutInflater inflater;
	/**
	 * The four pager pages; setUI gives page i the image from imagePath, imagePath2, imagePath3 or
	 * imagePath4 in that order.
	 */
	List<View> viewList = new ArrayList<View>();
	/**
	 * Ids of the indicator dots, kept parallel to viewList; setSelectPoint indexes it with a page
	 * index, so it must have as many entries as there are pages.
	 */
	List<Integer> points = new ArrayList<Integer>();
	ViewPager viewPager;
	/**
	 * Written both by the rotation timer's thread and by the page listener, so the next automatic
	 * step continues from a page the user swiped to.
	 */
	private int currentPageIndex = 0;
	private View grounView, grounCommentView;
	/**
	 * Groupon rows parsed from groupBuyInfo.groupon; it stays null when that field is blank, and
	 * setUI then hides the groupon section.
	 */
	private List<Groupon> list;
	private List<Map<String, Object>> piclist;
	private GroupBuyAdapter adapter;
	private PullToRefreshListView gbcListView;
	private GBCommentAdpter commentAdpter;
	/**
	 * Zero-based number of the next comment page to request; it grows only after a page parses
	 * successfully, so a failed page is requested again on retry.
	 */
	private int page = 0;
	private boolean loadingNextPage = false;
	/**
	 * An estimate rather than the server's total: one more than the loaded count while the last
	 * page was full, otherwise exactly the loaded count.
	 */
	private int totalCount = 0;
	private int pageSize = 10;
	private RelativeLayout mFooterViewLoading;
	/**
	 * Stays 0 when the intent has no "shopTypeId" extra, and initView then hides the prepay
	 * button.
	 */
	private int shopTypeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuying_activity);
		initCommen();

		setTitleText("商品详情");
		productId = getIntent().getStringExtra("ProductId");
		shopName = getIntent().getStringExtra("shopName");
		if (getIntent().hasExtra("shopId"))
			shopId = getIntent().getStringExtra("shopId");
		if (getIntent().hasExtra("shopTypeId"))
			shopTypeId = getIntent().getIntExtra("shopTypeId", 1);
		// Created before any request starts because the comment callback adds to it.
		gcList = new ArrayList<GrounComment>();
		// Assigned here because onResume, which runs after onCreate, posts the scroll-to-top on
		// this view.
		scroll = (ScrollView) findViewById(R.id.wycScroll);
		initView();
		loadDataFromNet();
		queryCommentList();
	}

	@Override
	protected void onResume() {
		// Posts the scroll to the top half a second after each resume; post runs it on the UI
		// thread.
		scroll.postDelayed(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		}, 500);
		super.onResume();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.main_vp_picPager);
		inflater = LayoutInflater.from(this);
		// Exactly four pages, matching the four dots below and the modulo 4 in the rotation timer.
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));
		viewList.add(inflater.inflate(R.layout.main_pic, null));

		points.add(R.id.main_iv_point1);
		points.add(R.id.main_iv_point2);
		points.add(R.id.main_iv_point3);
		points.add(R.id.main_iv_point4);

		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());
		// Rotates the picture pager every three seconds on the UI thread
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0x1233) {
					viewPager.setCurrentItem(currentPageIndex);
					setSelectPoint(currentPageIndex);
				}
			}
		};
		timerRotate = new Timer();
		timerRotate.schedule(new TimerTask() {
			@Override
			public void run() {
				// Advances and wraps the index, for example 3 becomes (3+1)%4 = 0; with a start
				// delay of 0 the first run moves straight to page 1.
				currentPageIndex = (currentPageIndex + 1) % 4;
				Message msg = new Message();
				msg.what = 0x1233;
				handler.sendMessage(msg);
			}
		}, 0, 3000);

		priceTextView = (TextView) findViewById(R.id.shop_price);
		oldPriceTextView = (TextView) findViewById(R.id.shop_oldprice);
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		gbc_comment_num = (TextView) findViewById(R.id.gbc_comment_num);

		grounView = findViewById(R.id.groun_view);
		grounCommentView = findViewById(R.id.grouncomment_view);

		payBtn = (Button) findViewById(R.id.payBtn);
		prePayBtn = (Button) findViewById(R.id.prepayBtn);

		shoper_name = (TextView) findViewById(R.id.shoper_name);
		shoper_detial = (TextView) findViewById(R.id.shoper_detial);
		buyedNum = (TextView) findViewById(R.id.buyed_num);

		oldTotalMoney = (TextView) findViewById(R.id.total_old_money);
		totalMoney = (TextView) findViewById(R.id.total_money);
		mListView = (CornerListView) findViewById(R.id.listview);

		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until loadDataFromNet has stored product data.
				if (groupBuyInfo != null) {
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.shopId = shopId;
					orderInfo.shopName = shopName;
					orderInfo.count = "1";
					orderInfo.totalMoney = groupBuyInfo.discountPrice;
					List<ProductL> list = new ArrayList<ProductL>();
					ProductL pl = new ProductL();
					pl.count = 1;
					pl.imagePath = groupBuyInfo.imagePath;
					pl.productName = groupBuyInfo.productName;
					pl.productId = groupBuyInfo.productId;
					pl.sellPrice = "" + groupBuyInfo.discountPrice;
					list.add(pl);
					// The confirmation screen is started without extras, so the order reaches it
					// only through these two application fields.
					MainApplication.getApplication().plist = list;
					MainApplication.getApplication().orderInfo = orderInfo;
					Intent intent = new Intent(GroupBuyingActivity.this,
							OrderComfireActivity.class);
					startActivity(intent);
				}
			}
		});
		prePayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupBuyingActivity.this,
						Dingzuo_Activity.class);
				intent.putExtra("shopId", shopId);
				startActivity(intent);
			}
		});
		// The prepay button is shown only for shop type 1 and is otherwise hidden while keeping
		// its space.
		if (shopTypeId == 1) {
			prePayBtn.setVisibility(View.VISIBLE);
		} else
			prePayBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Created in initView and cancelled in onDestroy so the rotation task stops with the screen.
	 */
	private Timer timerRotate;
	ScrollView scroll;

	@Override
	protected void onDestroy() {
		timerRotate.cancel();
		super.onDestroy();
	}

	/**
	 * Called only after a product response with status 1; it fills the text fields, loads the four
	 * pager images with a placeholder drawable, and sets up the groupon table.
	 */
	private void setUI() {
		if (groupBuyInfo != null) {
			priceTextView.setText("￥" + groupBuyInfo.discountPrice);
			oldPriceTextView.setText("￥" + groupBuyInfo.sellPrice);
			shoper_name.setText(groupBuyInfo.productName);
			shoper_detial.setText(groupBuyInfo.productBrief);
			// The details field is shown as the number of people who have already bought.
			buyedNum.setText(groupBuyInfo.details + "人已抢购");

			// Each index gets its own image field; a page beyond index 3 would match no case and
			// keep an empty image.
			for (int i = 0; i < viewList.size(); i++) {
				switch (i) {
				case 0:
					ImageView imageView = (ImageView) viewList.get(0)
							.findViewById(R.id.main_layout_image);
					ImageManager.from(this).displayImage(imageView,
							"http://www.shop.example/" + groupBuyInfo.imagePath, R.drawable.four);
					break;
				case 1:
					ImageView imageView2 = (ImageView) viewList.get(1)
							.findViewById(R.id.main_layout_image);
					ImageManager.from(this).displayImage(imageView2,
							"http://www.shop.example/" + groupBuyInfo.imagePath2, R.drawable.four);
					break;
				case 2:
					ImageView imageView3 = (ImageView) viewList.get(2)
							.findViewById(R.id.main_layout_image);
					ImageManager.from(this).displayImage(imageView3,
							"http://www.shop.example/" + groupBuyInfo.imagePath3, R.drawable.four);
					break;
				case 3:
					ImageView imageView4 = (ImageView) viewList.get(3)
							.findViewById(R.id.main_layout_image);
					ImageManager.from(this).displayImage(imageView4,
							"http://www.shop.example/" + groupBuyInfo.imagePath4, R.drawable.four);
					break;
				}
			}
			// With no groupon rows the whole section is hidden, and the total price fields are
			// filled only when rows exist.
			if (list == null) {
				grounView.setVisibility(View.GONE);
			} else {
				adapter = new GroupBuyAdapter();
				mListView.setAdapter(adapter);
				oldTotalMoney.setText(groupBuyInfo.sellPrice + "元");
				totalMoney.setText(groupBuyInfo.discountPrice + "元");
			}
		}
	}

	/**
	 * Runs once, from the first successful comment page. If that page is empty the section is
	 * hidden and no footer is created, so later footer calls do nothing.
	 */
	private void initCommentListUI() {
		if (gcList.size() == 0) {
			grounCommentView.setVisibility(View.GONE);
		} else {
			gbcListView = (PullToRefreshListView) findViewById(R.id.gbc_listview);
			mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.view_list_view_loading, null);
			// The footer is added before setAdapter, which older Android list views require.
			gbcListView.addFooterView(mFooterViewLoading);
			showFooterView(FooterView.HIDE_ALL);

			commentAdpter = new GBCommentAdpter();
			gbcListView.setAdapter(commentAdpter);

			mFooterViewLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skips the tap while a request is in flight so the same page is not requested
					// twice.
					if (!loadingNextPage) {
						showFooterView(FooterView.LOADING);
						queryCommentList();
					}
				}
			});
			gbcListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads the next page once scrolling stops near the end; for example with 12
					// rows the threshold is 7, so the load starts when position 8 or later is
					// visible.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						int count = view.getCount();
						if (count > 5) {
							count = count - 5;
						} else {
							count = count - 1;
						}
						if (view.getLastVisiblePosition() > count) {
							// Also needs more data to be expected and no request pending, using
							// the same test as moreDataAvailable.
							if ((page * pageSize) < totalCount
									&& !loadingNextPage) {
								showFooterView(FooterView.LOADING);
								queryCommentList();
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Passes every scroll event on to the list's own onScroll method.
					gbcListView.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			});
		}
	}

	/**
	 * Serialized with fastjson into the "json" request parameter, carrying only the product id.
	 */
	class ProductRequst {
		public String productId;
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Keeps the timer's index in step with a manual swipe and moves the highlighted dot.
			currentPageIndex = pos;
			setSelectPoint(pos);
		}

	}

	/**
	 * Resets every dot to the plain drawable, then highlights the one at index, which must be
	 * within the size of points.
	 */
	private void setSelectPoint(int index) {
		for (int i = 0; i < points.size(); i++) {
			((ImageView) findViewById(points.get(i)))
					.setBackgroundResource(R.drawable.feature_point);
		}
		findViewById(points.get(index))
				.setBackgroundResource(R.drawable.feature_point_cur);
	}

	/**
	 * On status 1 it parses "data" into groupBuyInfo. The groupon field is itself a JSON string
	 * whose "data" array becomes list, and setUI runs afterwards. Any other status, or any parse
	 * exception, only shows a toast.
	 */
	private void loadDataFromNet() {
		RequestParams params = new RequestParams();
		ProductRequst requst = new ProductRequst();
		requst.productId = productId;
		params.put("json", JSON.toJSONString(requst));
		HttpUtilNew.getInstance().get("queryProduct", params,
				new HttpCallback() {
					@Override
					public void onSuccess(String responseContent) {
						try {
							JSONObject json = JSON.parseObject(responseContent);
							if (json.getIntValue("status") == 1) {
								groupBuyInfo = JSONObject.parseObject(
										json.getString("data"),
										GroupBuyInfo.class);
								if (ToolUtil
										.isNotBlank(groupBuyInfo.groupon)) {
									JSONObject json1 = JSON
											.parseObject(groupBuyInfo.groupon);
									list = JSONObject.parseArray(
											json1.getString("data"),
											Groupon.class);
								}
								setUI();
							} else {
								Toast.makeText(GroupBuyingActivity.this,
										"没有数据", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(GroupBuyingActivity.this, "没有数据",
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						Toast.makeText(GroupBuyingActivity.this, "没有网络",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * The server's comment count shown in the header; it is read before the status check.
	 */
	public int count;

	/**
	 * Requests page number page with a page size sent as the text "10", which must equal pageSize
	 * because the fullness test compares against that field.
	 */
	private void queryCommentList() {
		RequestParams params = new RequestParams();
		GrounCommentsRequst requst = new GrounCommentsRequst();
		requst.productId = productId;
		requst.page = page + "";
		requst.pageSize = "10";
		requst.shopId = shopId + "";
		params.put("json", JSON.toJSONString(requst));
		// Set before the request and cleared first thing in both callbacks, so the scroll and
		// footer handlers stay idle while a page is loading.
		loadingNextPage = true;
		HttpUtilNew.getInstance().get("queryCommentList", params,
				new HttpCallback() {
					@Override
					public void onSuccess(String responseContent) {
						loadingNextPage = false;
						Logger.log("HttpUtilNew", "queryCommentList"
								+ responseContent);
						try {
							JSONObject json = JSON.parseObject(responseContent);
							count = json.getIntValue("count");
							if (json.getIntValue("status") == 1) {
								List<GrounComment> temp = JSONObject
										.parseArray(json.getString("data"),
												GrounComment.class);
								gcList.addAll(temp);
								gbc_comment_num.setText("评论（"+count+"条）");
								// The first page builds the comment UI; later pages only refresh
								// the adapter already set on the list.
								if (page == 0) {
									initCommentListUI();
								} else {
									commentAdpter.notifyDataSetChanged();
								}
								// A full page means another page may follow
								if (temp.size() == pageSize) {
									// Example: a first page of 10 gives totalCount 11 and page 1,
									// and 1*10 < 11 shows "more". A second page of 4 gives 14 and
									// page 2, and 20 < 14 hides the footer.
									totalCount = gcList.size() + 1;
								} else {
									totalCount = gcList.size();
								}
								page++;
								if (moreDataAvailable()) {
									showFooterView(FooterView.MORE);
								} else {
									showFooterView(FooterView.HIDE_ALL);
								}
								if(gcList.size()>0){
									Log.e("DDDDDDDDDDDDDDDDDDDD",gcList.size()+"");
									Log.e("DDDDDDDDDDDDDDDDDDDD",count+"");
									gbc_comment_num.setText("评论（"+count+"条）");
								}
							}
						} catch (Exception e) {
							// A parse failure leaves page unchanged and the footer clickable, so
							// tapping it requests the same page again.
							showFooterView(FooterView.NO_DATA);
						}
					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						loadingNextPage = false;
						// A network failure also leaves page unchanged, so tapping the footer
						// retries the same page.
						showFooterView(FooterView.NO_CONNECTION);
					}
				});
	}

	/**
	 * True while the loaded pages times pageSize is still below the estimated totalCount.
	 */
	private boolean moreDataAvailable() {
		return (page * pageSize) < totalCount;
	}

	/**
	 * Footer states; the label shown for each is set in showFooterView.
	 */
	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA;
	}

	/**
	 * HIDE_ALL hides the whole footer. Every other state shows it with a message, and only LOADING
	 * also shows the progress view. Does nothing when the first page had no comments, since the
	 * footer is never created then.
	 */
	private void showFooterView(FooterView footerView) {
		if (mFooterViewLoading == null) {
			return;
		}
		gbcListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			// Clickable so a tap reaches the footer handler, which loads the next page; LOADING
			// turns this off to block taps.
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		}

		else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("努力加载中...");
		}

		else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		}

		else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("获取数据失败");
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
	 * Created only when list is non-null; each row shows a groupon's content, spe and price
	 * values.
	 */
	private class GroupBuyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Inflates a row only when there is no recycled view, and keeps its text views in a
			// holder stored as the view's tag for reuse.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupBuyingActivity.this)
						.inflate(R.layout.groupbuy_list_item, null);
				mViewHolder.itemName = (TextView) convertView
						.findViewById(R.id.gb_itemname);
				mViewHolder.itemNum = (TextView) convertView
						.findViewById(R.id.gb_itemnum);
				mViewHolder.itemPrice = (TextView) convertView
						.findViewById(R.id.gb_itemprice);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			Groupon groupon = list.get(position);
			mViewHolder.itemName.setText(groupon.content);
			mViewHolder.itemNum.setText(groupon.spe);
			mViewHolder.itemPrice.setText(groupon.price);
			return convertView;
		}

		class ViewHolder {
			TextView itemName;
			TextView itemNum;
			TextView itemPrice;
		}
	}

	/**
	 * Reads gcList live, so pages appended by queryCommentList appear after notifyDataSetChanged.
	 */
	private class GBCommentAdpter extends BaseAdapter {

		@Override
		public int getCount() {
			return gcList.size();
		}

		@Override
		public Object getItem(int position) {
			return gcList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Same recycling pattern as the groupon adapter: inflate once, then reuse the tagged
			// holder.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupBuyingActivity.this)
						.inflate(R.layout.groun_comment_list_item, null);
				mViewHolder.rb = (RatingBar) convertView
						.findViewById(R.id.gbc_rb);
				mViewHolder.itemContent = (TextView) convertView
						.findViewById(R.id.gbc_content);
				mViewHolder.itemName = (TextView) convertView
						.findViewById(R.id.gbc_name);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			GrounComment comment = gcList.get(position);
			// The comment score drives the rating bar, and the name line shows the commenter's
			// mobile passed through ToolUtil.toPhoneTXT.
			mViewHolder.rb.setRating(comment.score);
			mViewHolder.itemContent.setText(comment.content);
			mViewHolder.itemName.setText(ToolUtil
					.toPhoneTXT(comment.mobile));

			return convertView;
		}

		class ViewHolder {
			RatingBar rb;
			TextView itemContent;
			TextView itemName;

		}

	}

}

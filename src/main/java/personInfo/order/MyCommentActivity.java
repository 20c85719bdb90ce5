/*
 * Lists the signed-in user's comments from the querymycomments request, ten at a time, with
 * pull-to-refresh and load-more. A refresh resets page to 0 so that the next reply replaces the
 * list. The footer click and the scroll-near-bottom check load the next page with the current page
 * value, and that page is appended. loadingNextPage keeps a new load from starting while one is in
 * flight, and totalCount is an estimate updated after each reply that moreDataAvailable uses to
 * decide whether more pages exist. Tapping a comment opens GoodsDetails for its shop.
 */
package personInfo.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.adapter.UserCommentAdapter;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.PullToRefreshListViewNoS;
import com.example.javabean.UserInfo;
import com.example.javabean.user.UserComment;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListViewNoS listView;
	private List<UserComment> list;
	private UserCommentAdapter adapter;

	/**
	 * Counts pages already loaded; the request sends page times pageSize as an offset.
	 */
	private int page = 0;
	// 以下是加载更多有关属性
	private RelativeLayout mFooterViewLoading;
	private boolean loadingNextPage = false;
	/**
	 * Estimated from the last reply rather than reported by the server; see the size check in
	 * loadDataFromNet.
	 */
	private int totalCount = 0;
	private int pageSize = 10;
	private TextView no_data_toast;
	private UserInfo userInfo;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_discuss);
		// loadDataFromNet reads userInfo.id, so a signed-in user must be set in the application
		// before this screen opens.
		userInfo = MainApplication.getApplication().userInfo;
		initView();
		initListener();
		loadDataFromNet();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start as well, after onCreate has already begun a load, and any onRefresh
		// call reached while that load runs returns early because loadingNextPage is still true.
		listView.toRefreshing();
	}

	public void initView() {
		list = new ArrayList<UserComment>();
		no_data_toast = (TextView) findViewById(R.id.no_data_toast);
		findViewById(R.id.back).setOnClickListener(this);
		listView = (PullToRefreshListViewNoS) findViewById(R.id.listview);

		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_list_view_loading, null);

		// The footer is added before setAdapter and is marked not selectable, so it is not treated
		// as a list item.
		listView.addFooterView(mFooterViewLoading, null, false);

		adapter = new UserCommentAdapter(this, list);
		listView.setAdapter(adapter);
		showFooterView(FooterView.HIDE_ALL);
	}

	private void initListener() {
		listView.setOnRefreshListener(new PullToRefreshListViewNoS.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (loadingNextPage) {
					return;
				}
				page = 0;
				loadDataFromNet();
			}
		});

		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingNextPage) {
					return;
				}
				showFooterView(FooterView.LOADING);
				loadDataFromNet();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 滚动到接近底部时自动加载下一页
					int count = view.getCount();
					if (count > 5) {
						count -= 5;
					} else {
						count -= 1;
					}
					if (view.getLastVisiblePosition() > count
							&& (page * pageSize) < totalCount
							&& !loadingNextPage) {
						showFooterView(FooterView.LOADING);
						loadDataFromNet();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyCommentActivity.this,
						GoodsDetails.class);
				// Positions are offset by one from list, so position 1 maps to the first comment.
				intent.putExtra("shopId", list.get(position - 1).shopId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean moreDataAvailable() {
		return (page * pageSize) < totalCount;
	}

	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA;
	}

	private void showFooterView(FooterView footerView) {
		// Every state first makes the footer visible; only HIDE_ALL hides it again at the end.
		listView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("努力加载中...");
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading)
					.setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText("网络状态不佳,点击重新载入");
		} else if (footerView == FooterView.NO_DATA) {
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

	class UserCommentsRequest {
		public String memberId;
		public String page;
		public String pageSize;
	}

	private void loadDataFromNet() {
		RequestParams params = new RequestParams();
		UserCommentsRequest request = new UserCommentsRequest();
		request.memberId = userInfo.id;
		// The page field carries a row offset, not a page number: on the third load page is 2, so
		// the value sent is "20".
		request.page = (page * pageSize) + "";
		// Sent as a fixed "10" rather than pageSize, so the two must be changed together.
		request.pageSize = "10";
		params.put("json", JSON.toJSONString(request));

		// Set before the request and cleared in both callbacks, so the scroll, footer and refresh
		// handlers all wait for the reply.
		loadingNextPage = true;
		HttpUtilNew.getInstance().get("querymycomments", params,
				new HttpCallback() {

					@Override
					public void onSuccess(String responseContent) {
						loadingNextPage = false;
						listView.onRefreshComplete();
						try {
							JSONObject json = JSON.parseObject(responseContent);
							if (json.getIntValue("status") == 1) {
								List<UserComment> temp = JSONObject
										.parseArray(json.getString("data"),
												UserComment.class);
								// A refresh sets page to 0 first, so its reply replaces the list
								// instead of appending to it.
								if (page == 0) {
									list.clear();
								}
								list.addAll(temp);
								adapter.notifyDataSetChanged();
								// A full page sets totalCount one past the list size so one more
								// page is assumed: 10 rows give totalCount 11, page 1, and 10 < 11
								// shows MORE. A later reply of 3 rows gives 13, page 2, and 20 <
								// 13 is false, which hides the footer.
								if (temp.size() == pageSize) {
									totalCount = list.size() + 1;
								} else {
									totalCount = list.size();
								}
								page++;
								if (moreDataAvailable()) {
									showFooterView(FooterView.MORE);
								} else {
									showFooterView(FooterView.HIDE_ALL);
								}
								no_data_toast.setVisibility(View.INVISIBLE);
							} else {
								no_data_toast.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							showFooterView(FooterView.HIDE_ALL);
						}
					}

					@Override
					public void onNetError(int statusCode, String errorMessage) {
						// A network failure shows the no-data text whether or not earlier pages
						// are already listed.
						no_data_toast.setVisibility(View.VISIBLE);
						showFooterView(FooterView.HIDE_ALL);
						loadingNextPage = false;
						listView.onRefreshComplete();
					}
				});
	}

}

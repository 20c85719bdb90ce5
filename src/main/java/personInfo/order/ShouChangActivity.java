/*
 * Shows the current user's collected shops in a pull-to-refresh list, fetched ten at a time
 * through the "getstores" request. A pull resets `page` to 0 and reloads. Scrolling near the end,
 * or tapping the footer, fetches the next page. The `loadingNextPage` flag is checked by every
 * trigger, so only one request runs at a time. The success callback appends or replaces rows,
 * advances `page` and re-estimates `totalCount`, and together these decide whether scrolling may
 * load more. Tapping a row opens GoodsDetails with that row's shopId.
 */
package personInfo.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.PullToRefreshListViewNoS;
import com.example.android_rentatia.view.PullToRefreshListViewNoS.OnRefreshListener;
import com.example.javabean.UserInfo;
import com.example.javabean.user.UserColloctInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import personInfo.adapter.ShouChangListAdapter;

/**
 * 我的收藏
 */
public class ShouChangActivity extends Activity implements OnClickListener {

	private PullToRefreshListViewNoS mListView;
	private ShouChangListAdapter adapter;
	private List<UserColloctInfo> list;
	/**
	 * Count of pages already loaded. The next request starts at offset page*pageSize. A refresh
	 * sets it back to 0, and only a successful status-1 response increments it.
	 */
	private int page = 0;
	/**
	 * Set to true just before each request and cleared in both callbacks. Refresh, footer tap and
	 * scroll all skip their load while it is true.
	 */
	private boolean loadingNextPage = false;
	/**
	 * Not a server-supplied total. It is estimated after each load from the list size and the size
	 * of the returned page.
	 */
	private int totalCount = 0;
	private int pageSize = 10;//每页条数
	private RelativeLayout mFooterViewLoading;
	private UserInfo userInfo;
	private TextView no_data_toast;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_sc);

		//获取 MainApplication 中存储的用户信息
		userInfo = MainApplication.getApplication().userInfo;
		// initView must run first, because the listeners attached in initListener use mListView
		// and mFooterViewLoading.
		initView();
		initListener();
		mListView.toRefreshing();
	}

	private void initView()
	{
		list = new ArrayList<UserColloctInfo>();
		mListView = (PullToRefreshListViewNoS) findViewById(R.id.listview);
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
		// The footer is added before setAdapter, which keeps it valid on platform versions that
		// refuse footers added after the adapter is set.
		mListView.addFooterView(mFooterViewLoading, null, false);
		adapter = new ShouChangListAdapter(ShouChangActivity.this, list);
		mListView.setAdapter(adapter);

		findViewById(R.id.back).setOnClickListener(this);
		no_data_toast = (TextView) findViewById(R.id.no_data_toast);
		// The footer starts fully hidden and is only shown while a later page is loading.
		showFooterView(FooterView.HIDE_ALL);
	}

	private void initListener()
	{

		mListView.setOnRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// A pull made while a load is running is ignored. Otherwise `page` is reset, so
				// the success callback clears the list before adding the new rows.
				if (!loadingNextPage)
				{
					page = 0;
					loadDataFromNet();
				}

			}
		});

		mFooterViewLoading.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The footer is only clickable in the non-loading states, and this check also
				// guards against a request that is already in flight.
				if (!loadingNextPage)
				{
					showFooterView(FooterView.LOADING);
					loadDataFromNet();
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Loads once scrolling stops with the last visible row past a threshold. With 20
				// rows the threshold is 15, so showing row 16 triggers a load. With 4 rows it is
				// 3, so only the last row triggers.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					int count = view.getCount();
					if (count > 5)
					{
						count = count - 5;
					} else
					{
						count = count - 1;
					}
					if (view.getLastVisiblePosition() > count)
					{
						// Same test as moreDataAvailable: true only while the last page came back
						// full.
						if ((page) * pageSize < totalCount && !loadingNextPage)
						{
							showFooterView(FooterView.LOADING);
							loadDataFromNet();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ShouChangActivity.this, GoodsDetails.class);
				// Subtracts one because the list positions run one ahead of the data, so position
				// 1 maps to list.get(0).
				intent.putExtra("shopId", "" + list.get(position - 1).shopId);
				startActivity(intent);
			}
		});
	}

	private enum FooterView
	{
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	}

	private boolean moreDataAvailable()
	{
		// Example: page 2 with totalCount 21 gives 20 < 21, so another page may be fetched.
		return (page * pageSize) < totalCount;
	}

	private void showFooterView(FooterView footerView)
	{

		// Each call first makes the footer visible, and only the HIDE_ALL branch hides it again.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);

		if (footerView == FooterView.MORE)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("点击载入更多...");
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING)
		{
			// Taps are disabled while loading so that the footer cannot start a second request.
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("努力加载中...");
		} else if (footerView == FooterView.NO_CONNECTION)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("网络状态不佳,点击重新载入");
		} else if (footerView == FooterView.NO_DATA)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("获取数据失败");
		} else if (footerView == FooterView.HIDE_ALL)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		}
	}


	/**
	 * 加载数据
	 */
	private void loadDataFromNet()
	{
		RequestParams params = new RequestParams();
		ColloctRequst requst = new ColloctRequst();
		requst.memberId = userInfo.id;
		// "page" is sent as a row offset, not a page number. With page 2 it sends "20", and
		// pageSize is sent as "10".
		requst.page = (page * pageSize) + "";
		requst.pageSize = pageSize + "";

		params.put("json", JSON.toJSONString(requst));
		// Set before the call so that a scroll or tap arriving before the response sees the load
		// in progress.
		loadingNextPage = true;
		HttpUtilNew.getInstance().get("getstores", params, new HttpCallback()
		{

			@Override
			public void onSuccess(String responseContent)
			{
				Logger.log("HttpUtilNew", "getstores"+responseContent);
				// Cleared before parsing, so a malformed response still lets the next load run.
				loadingNextPage = false;
				mListView.onRefreshComplete();
				try
				{
					JSONObject json = JSON.parseObject(responseContent);

					if (json.getIntValue("status") == 1)
					{
						List<UserColloctInfo> temp = JSONObject.parseArray(json.getString("shops"), UserColloctInfo.class);
						// Only the first page replaces the list. Later pages are appended to it.
						if (page == 0)
						{
							list.clear();
						}
						list.addAll(temp);
						adapter.notifyDataSetChanged();
						// A full page of 10 after 30 rows sets totalCount to 31, which keeps
						// paging open. A short page of 4 sets it to 34, and 4*10 >= 34 then stops
						// further loads.
						if(temp.size() == pageSize)
						{
							totalCount = list.size()+1;
						}else
						{
							totalCount = list.size();
						}
						// `page` advances only here, so a failed or rejected load re-requests the
						// same offset next time.
						page++;

						showFooterView(FooterView.HIDE_ALL);
						no_data_toast.setVisibility(View.INVISIBLE);
					} else
					{
						// A non-1 status shows the empty message even when earlier pages are
						// already listed.
						no_data_toast.setVisibility(View.VISIBLE);
						showFooterView(FooterView.HIDE_ALL);
					}
				}catch(Exception e)
				{
					Logger.log("HttpUtilNew",  e.toString());
					// On a parse error the empty message appears only if nothing has been loaded
					// yet.
					if(list.size() == 0)
					{
						no_data_toast.setVisibility(View.VISIBLE);
					}
					showFooterView(FooterView.HIDE_ALL);
				}

			}

			@Override
			public void onNetError(int statusCode, String errorMessage)
			{
				no_data_toast.setVisibility(View.VISIBLE);
				showFooterView(FooterView.HIDE_ALL);
				// Like the success path, this clears the flag and ends the refresh animation, so
				// the next pull or scroll can load again.
				loadingNextPage = false;
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Serialized by fastjson into the single "json" request parameter. All values are sent as
	 * strings.
	 */
	class ColloctRequst
	{
		public String memberId;
		public String page;
		public String pageSize;
	}
}

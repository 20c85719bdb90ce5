/*
 * Loads the reservation list for a mobile number from the server each time the screen resumes,
 * sorts it into two sections and opens a detail screen when a row is tapped. onCreate reads an
 * optional "mobile" extra and builds the views, and onResume calls loadDataFromNet. A response
 * with status 1 replaces allList, and initData then splits it into nllList and ollList. The two
 * adapters keep references to nllList and ollList, so those lists are cleared and refilled in
 * place, never reassigned. Failed or rejected loads hide both sections and may show the no-data
 * text.
 */
package personInfo.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.PullToRefreshListView;
import com.example.javabean.user.UserDZInfo;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyDZActivity extends BaseActivity {

	private View now_order, old_order;
	private TextView no_data_toast;
	private RelativeLayout mFooterViewLoading;
	private PullToRefreshListView mListViewNow, mListViewOld;
	/**
	 * allList is replaced by every successful response, while nllList and ollList are created once
	 * and shared with the adapters.
	 */
	private List<UserDZInfo> nllList, ollList, allList;
	private TextView old_order_txt, now_order_txt;
	UserDZAdapter nAdapter,oAdapter;
	
	private int page = 0;
    private boolean loadingNextPage = false;
    private int totalCount = 0;
    private int pageSize = 10;
    /**
     * Stays null when no "mobile" extra was given, and loadDataFromNet then uses the logged-in
     * user's mobile.
     */
    private String mobile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dz_activity);
		
		if(this.getIntent().hasExtra("mobile")){
			mobile = this.getIntent().getStringExtra("mobile");
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means a reservation cancelled in MyDZInfoActivity, which
		// finishes itself on success, shows its new state on return.
		loadDataFromNet();
	}

	private void initView() {
		// These lists must exist before the adapters are built below, because each adapter keeps
		// the list it receives.
		allList = new ArrayList<UserDZInfo>();
		nllList = new ArrayList<UserDZInfo>();
		ollList = new ArrayList<UserDZInfo>();
		
		now_order = findViewById(R.id.now_order);
		old_order = findViewById(R.id.old_order);
		old_order_txt = (TextView) findViewById(R.id.old_order_txt);
		now_order_txt = (TextView) findViewById(R.id.new_order_txt);
		no_data_toast = (TextView) findViewById(R.id.no_data_toast);

		mListViewNow = (PullToRefreshListView) findViewById(R.id.listview_new);
		mListViewOld = (PullToRefreshListView) findViewById(R.id.listview_old);
		
		nAdapter = new UserDZAdapter(nllList);
		mListViewNow.setAdapter(nAdapter);
		oAdapter = new UserDZAdapter(ollList);
		mListViewOld.setAdapter(oAdapter);
		
		// positions are offset by one for the pull-to-refresh header
		mListViewNow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDZActivity.this, MyDZInfoActivity.class);
				Bundle bundle = new Bundle();
				// The whole item goes across as a Serializable extra under "userDZInfo", the key
				// MyDZInfoActivity reads. For example, the first data row arrives as position 1
				// and maps to index 0.
				bundle.putSerializable("userDZInfo", nllList.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mListViewOld.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDZActivity.this, MyDZInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userDZInfo", ollList.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Splits allList by status. "3" and "4" go to the old list; every other value, including null,
	 * goes to the current list. A section is hidden when its list is empty, and the no-data text
	 * shows only when both are.
	 */
	private void initData() {
		// Clearing first keeps a repeated load from adding the same entries twice.
		nllList.clear();
		ollList.clear();
		// If allList is null, both lists stay empty, both sections are hidden and the no-data text
		// shows.
		if(allList != null){
			for (UserDZInfo info : allList) {
				if("3".equals(info.status)||"4".equals(info.status)){
					ollList.add(info);
				}else{
					nllList.add(info);
				}
			}
		}
		if (nllList.size() > 0) {
			now_order.setVisibility(View.VISIBLE);
		} else {
			now_order.setVisibility(View.GONE);
		}
		if (ollList.size() > 0) {
			old_order.setVisibility(View.VISIBLE);
		} else {
			old_order.setVisibility(View.GONE);
		}
		// For example, 0 current and 0 old entries give 0, so the text becomes visible; 2 and 0
		// give 2, so it is hidden.
		no_data_toast.setVisibility(nllList.size() + ollList.size() == 0 ? View.VISIBLE : View.GONE);
		// Both adapters are notified because both lists were rebuilt in place.
		nAdapter.notifyDataSetChanged();
		oAdapter.notifyDataSetChanged();
	}

	private void loadDataFromNet() {
		RequestParams params = new RequestParams();
		DZRequst requst = new DZRequst();
		if(mobile == null){
			requst.mobile = MainApplication.getApplication().userInfo.mobile;
		}else{
			requst.mobile = mobile;
		}
		// The request is the DZRequst serialized to JSON, for example {"mobile":"..."}, sent as
		// the form field "json".
		params.put("json", JSON.toJSONString(requst));
		HttpUtilNew.getInstance().post("queryReservationList", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				Logger.log("HttpUtilNew", "queryReservationList:" + responseContent);
				try {
					JSONObject json = JSON.parseObject(responseContent);
					// Any status other than 1 is treated as no data, even if entries from an
					// earlier load are still held.
					if (json.getIntValue("status") == 1) {
						// allList is replaced here, not merged, and the adapters are unaffected
						// because they read nllList and ollList.
						allList = JSONObject.parseArray(json.getString("data"), UserDZInfo.class);
						initData();
					} else {
						old_order.setVisibility(View.GONE);
						now_order.setVisibility(View.GONE);
						no_data_toast.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// A response that cannot be parsed hides both sections but keeps allList from
					// the last successful load.
					old_order.setVisibility(View.GONE);
					now_order.setVisibility(View.GONE);
					// The no-data text shows only when no earlier load left entries. Otherwise the
					// screen has no visible section and no text.
					if(allList == null || allList.size()==0){
						no_data_toast.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				// A network error uses the same handling as a parse failure.
				old_order.setVisibility(View.GONE);
				now_order.setVisibility(View.GONE);
				if(allList == null || allList.size()==0){
					no_data_toast.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA;
	}
	
	/**
	 * Serialized by field name, so mobile becomes the "mobile" key of the request JSON.
	 */
	public class DZRequst{
		public String mobile;
	}

	/**
	 * Reads straight from the list passed in, so the activity's changes appear after
	 * notifyDataSetChanged.
	 */
	class UserDZAdapter extends BaseAdapter {
		private List<UserDZInfo> list;

		public UserDZAdapter(List<UserDZInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as its id, and no stable server id is used.
			return position;
		}

		class ViewHolder {
			ImageView itemImageView;
			TextView itemName;
			TextView itemNum;
			TextView itemTime;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// A new row view is inflated and its children are looked up only when there is no
			// recycled view. Recycled views reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyDZActivity.this).inflate(R.layout.mydz_list_item, null);
				mViewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.dz_item_image);
				mViewHolder.itemName = (TextView) convertView.findViewById(R.id.dz_item_shopname);
				mViewHolder.itemNum = (TextView) convertView.findViewById(R.id.dz_item_num);
				mViewHolder.itemTime = (TextView) convertView.findViewById(R.id.dz_item_time);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			UserDZInfo info = list.get(position);
			mViewHolder.itemName.setText(info.shopName);
			// The party size is followed by a fixed one-character suffix.
			mViewHolder.itemNum.setText(info.count+"人");
			mViewHolder.itemTime.setText(info.time);
			// Statuses "1", "2" and "3" each have their own icon. Any other value, including "4"
			// and null, gets dz_o.
			if("1".equals(info.status)){
				mViewHolder.itemImageView.setImageResource(R.drawable.dz_w);
			}else if("2".equals( info.status)){
				mViewHolder.itemImageView.setImageResource(R.drawable.dz_s);
			}else if("3".equals(info.status)){
				mViewHolder.itemImageView.setImageResource(R.drawable.dz_c);
			}else{
				mViewHolder.itemImageView.setImageResource(R.drawable.dz_o);
			}
			return convertView;
		}
	}

}

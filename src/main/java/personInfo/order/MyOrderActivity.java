/*
 * Shows the signed-in user's orders in three tabs (orderType 1, 2, 3), loading them page by page
 * from the getOrderList service into a pull-to-refresh list, and lets each row pay for, confirm,
 * comment on or cancel its order. Tab clicks, pull-to-refresh, the footer and scrolling near the
 * end all lead into loadDataFromNet, which shares page, totalCount, loadingNextPage and list with
 * the adapter and the footer logic. Paying runs getSignature, then the UnionPay plugin, then
 * onActivityResult and paySuccess, passing the order along through the orderInfo, TN and code
 * fields. Row buttons go through toAction or cancelOrderForm, which find their order through the
 * ViewHolder tagged on the button.
 */
package personInfo.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.order.OrderPaySussesActivity;
import com.example.android_rentatia.view.PullToRefreshListViewNoS;
import com.example.android_rentatia.view.PullToRefreshListViewNoS.OnRefreshListener;
import com.example.javabean.UserInfo;
import com.example.javabean.order.CodeRequest;
import com.example.javabean.user.UserOrder;
import com.example.javabean.user.UserOrderRequst;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the back button and the three tab headers; onCreate also calls
 * onClick directly to select its starting tab.
 */
public class MyOrderActivity extends Activity implements OnClickListener{
    private PullToRefreshListViewNoS mListView;
    private RelativeLayout mFooterViewLoading;
    private TextView no_data_toast;
    private View nopaLine;
	private View noComfireLine;
	private View historyLine;
	/**
	 * Tab being shown: 1, 2 or 3, matching the dfk, dqr and ls headers; it is sent to the server
	 * as the order type and decides the row button in the adapter.
	 */
	private int orderType = 1;
    /**
     * Number of pages already appended to list; the request offset is page * pageSize, and 0 means
     * the next response replaces the list.
     */
    private int page = 0;
    /**
     * Set while a getOrderList request is outstanding; the refresh, footer and scroll triggers
     * check it so they don't start a second page request.
     */
    private boolean loadingNextPage = false;
    /**
     * Estimate, not a server count: list size plus one after a full page, otherwise the list size,
     * so moreDataAvailable holds only after a full page.
     */
    private int totalCount = 0;
    private int pageSize = 10;
    private List<UserOrder> list;
    private UserOrderListAdapter adapter;
    private UserInfo userInfo;
    /**
     * Order chosen by the last row button press; getSignature, updateOrderStatus and
     * toCommentAtion read it.
     */
    private UserOrder orderInfo;
    /**
     * Transaction number returned by getSignature and handed to the payment plugin.
     */
    private String TN;
    /**
     * Set by onActivityResult and read later by its dialog's button to decide whether to report
     * the payment.
     */
    private boolean isPay = false;
    /**
     * Order code saved when payment starts, so paySuccess reports the same order after the plugin
     * returns.
     */
    private String code;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_order_new);
		userInfo = MainApplication.getApplication().userInfo;
		initView();
		initListener();
		// Without the extra, the first tab stays selected and no header is clicked here. Any value
		// other than 1 or 2 selects the ls header, and onClick then resets orderType from the
		// header, so an extra of 5 becomes 3.
		if(getIntent().hasExtra("orderType")){
			orderType = getIntent().getIntExtra("orderType",2);
			onClick(findViewById(orderType == 1 ? R.id.dfk : orderType == 2 ? R.id.dqr : R.id.ls));
		}
	}
	 
    public void initView(){
    	list = new ArrayList<UserOrder>();
    	findViewById(R.id.back).setOnClickListener(this);
    	findViewById(R.id.dfk).setOnClickListener(this);
    	findViewById(R.id.dqr).setOnClickListener(this);
    	findViewById(R.id.ls).setOnClickListener(this);
    	no_data_toast = (TextView)findViewById(R.id.no_data_toast);
    	nopaLine = findViewById(R.id.no_pay_line);
    	noComfireLine = findViewById(R.id.no_comfire_line);
    	historyLine = findViewById(R.id.history_line);
        mListView = (PullToRefreshListViewNoS) findViewById(R.id.listview);
        // The footer is inflated once and added as a non-selectable footer; showFooterView
        // switches it between states.
        mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
        mListView.addFooterView(mFooterViewLoading, null, false);
        showFooterView(FooterView.HIDE_ALL);
        adapter = new UserOrderListAdapter();
        mListView.setAdapter(adapter);
    }
    
    private void initListener() {
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page, but it is ignored while another
                // page request is pending.
                if (!loadingNextPage) {
                    page = 0;
                    loadDataFromNet();
                }
            }
        });
        // The footer is clickable in the MORE state and loads the next page at the current page
        // offset.
        mFooterViewLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadingNextPage) {
                    showFooterView(FooterView.LOADING);
                    loadDataFromNet();
                }
            }
        });
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling stops near the end. The threshold is five
                // rows before the end, or one row for short lists: with 22 rows in the view it is
                // 17, so a last visible position of 18 or more triggers the load, provided more
                // data is expected.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    if (count > 5) {
                        count -= 5;
                    } else {
                        count -= 1;
                    }
                    if (view.getLastVisiblePosition() > count) {
                        if (page * pageSize < totalCount) {
                        	Logger.log("test","page * pageSize="+page * pageSize+"totalCount="+totalCount);
                            if (!loadingNextPage) {
                                showFooterView(FooterView.LOADING);
                                loadDataFromNet();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Forwards each scroll event to the list itself as well.
                mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyOrderActivity.this,MyOrderInfoActivity.class);
				// Positions are offset by one: position 0 is not an order, so list view row n
				// shows list.get(n - 1).
				UserOrder order = list.get(position-1);
				intent.putExtra("order_id",order.order_id);
				intent.putExtra("orderType", orderType);
				intent.putExtra("shopName", order.shop_name);
				intent.putExtra("shopPath", order.image);
				Bundle bundle = new Bundle(); 
				// The whole order also travels as a Serializable extra, alongside its separate
				// fields.
				bundle.putSerializable("userOrder", order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, so changes made in the detail, comment or
        // payment screens show up.
        mListView.toRefreshing();
    }

	@Override
	public void onClick(View v) {
		// The footer is hidden before any tab switch, so the old tab's footer state doesn't linger
		// while the new tab loads.
		showFooterView(FooterView.HIDE_ALL);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.dfk:
			initUINoPay();
			break;
		case R.id.dqr:
			initUINoComfire();
			break;
		case R.id.ls:
			initUIHistory();
			break;
		}
	}
	
	/**
	 * Each tab initializer highlights its own underline, hides the other two, resets page to 0 and
	 * sets orderType before refreshing, so the next response replaces the list for the new tab.
	 */
	private void initUINoPay(){
		nopaLine.setVisibility(View.VISIBLE);
		noComfireLine.setVisibility(View.INVISIBLE);
		historyLine.setVisibility(View.INVISIBLE);
		page = 0;
		orderType = 1;
		mListView.toRefreshing();
	}
	
	private void initUINoComfire(){
		noComfireLine.setVisibility(View.VISIBLE);
		nopaLine.setVisibility(View.INVISIBLE);
		historyLine.setVisibility(View.INVISIBLE);
		page = 0;
		orderType = 2;
		mListView.toRefreshing();
	}
	
	private void initUIHistory(){
		historyLine.setVisibility(View.VISIBLE);
		nopaLine.setVisibility(View.INVISIBLE);
		noComfireLine.setVisibility(View.INVISIBLE);
		page = 0;
		orderType = 3;
		mListView.toRefreshing();
	}

    /**
     * Builds the request from the current tab and offset; for example, page 2 with pageSize 10
     * sends page "20" and pageSize "10". The tab is captured in type so the callback can tell a
     * stale response from a current one.
     */
    private void loadDataFromNet() {
    	RequestParams params = new RequestParams();
    	UserOrderRequst orderRequst = new UserOrderRequst();
    	orderRequst.memberId = userInfo.id;
    	orderRequst.orderType = orderType + "";
    	orderRequst.page = (page *pageSize)+"";
    	orderRequst.pageSize = "10";
    	params.put("json", JSONObject.toJSONString(orderRequst));
    	// Set before the call; only a callback whose tab still matches clears it.
    	loadingNextPage = true;
    	final int type = orderType;
        HttpUtilNew.getInstance().get("getOrderList", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				// The tab changed while this request ran: its orders are another tab's.
				if (type != orderType) {
					loadDataFromNet();
					return;
				}
				// The guard is cleared and the refresh ended before parsing, so a malformed
				// response still unblocks later loads.
				loadingNextPage = false;
				mListView.onRefreshComplete();
				try{
					JSONObject json = JSON.parseObject(responseContent);
					if(json.getIntValue("status") == 1){
						List<UserOrder> temp = JSON.parseArray(json.getString("data"), UserOrder.class);
				    	// page 0 marks a fresh load (a refresh or a tab switch), so the old rows
				    	// are dropped before this page is added.
				    	if(page == 0){
				    		list.clear();
				    	}
				    	list.addAll(temp);
				    	// On a successful response the empty hint can only be hidden; it is shown
				    	// on a status other than 1, on a parse failure or on a network error.
				    	if(list.size() > 0){
				    		no_data_toast.setVisibility(View.GONE);
				    	}
				    	adapter.notifyDataSetChanged();
				    	Logger.log("HttpUtilNew","getOrderList=="+temp.size()+"getOrderList=="+list.size());
				    	// Worked example: a first page of 10 gives list 10, totalCount 11 and page
				    	// 1, and 1*10 < 11 shows MORE; a first page of 7 gives totalCount 7, and
				    	// 10 < 7 is false, so the footer hides.
				    	if (temp.size() == pageSize) {
	                        totalCount = list.size() + 1;
	                    } else {
	                        totalCount = list.size();
	                    }
				    	Logger.log("test","temp.size()="+temp.size()+"totalCount="+totalCount);
				    	
                        page++;
                        if (moreDataAvailable()) {
                            showFooterView(FooterView.MORE);
                        } else {
                            showFooterView(FooterView.HIDE_ALL);
                        }
					}else{
						no_data_toast.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					no_data_toast.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				// Same stale-tab check as onSuccess: the request is repeated for the tab now
				// shown, and loadingNextPage stays set until that request returns.
				if (type != orderType) {
					loadDataFromNet();
					return;
				}
				no_data_toast.setVisibility(View.VISIBLE);
				loadingNextPage = false;
                mListView.onRefreshComplete();
			}
		});
    }
    
    /**
     * True while the pages fetched so far don't reach the estimated total; it relies on page
     * having been incremented after the last load.
     */
    private boolean moreDataAvailable() {
        return page * pageSize < totalCount;
    }

    /**
     * Footer states: MORE is a clickable prompt; LOADING is unclickable text with the progress
     * view; NO_CONNECTION and NO_DATA are clickable messages; HIDE_ALL hides the whole footer. The
     * footer is made visible first, and HIDE_ALL then hides it again.
     */
    private void showFooterView(FooterView footerView) {
        mListView.setFooterDividersEnabled(false);
        mFooterViewLoading.setVisibility(View.VISIBLE);
        if (footerView == FooterView.MORE) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("点击载入更多...");
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
        } else if (footerView == FooterView.LOADING) {
            mFooterViewLoading.setClickable(false);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("努力加载中...");
        } else if (footerView == FooterView.NO_CONNECTION) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("网络状态不佳,点击重新载入");
        } else if (footerView == FooterView.NO_DATA) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            ((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText("获取数据失败");
        } else if (footerView == FooterView.HIDE_ALL) {
            mFooterViewLoading.setClickable(true);
            mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
            mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
            mFooterViewLoading.setVisibility(View.GONE);
        }
    }

    private enum FooterView {
        MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
    }
    
    /**
     * Handles a row's main button. The ViewHolder tagged on the button gives the row's current
     * position, and orderType picks the action: pay on tab 1, confirm on tab 2 when the order's
     * status is 1, or comment on tab 3 when iscoment is 1; otherwise a toast is shown instead.
     */
    private void toAction(View view){
    	UserOrderListAdapter.ViewHolder holder = (UserOrderListAdapter.ViewHolder)view.getTag();
    	if(holder != null){
    		orderInfo = list.get(holder.position);
    		switch (orderType) {
			case 1:
				topayAction();
				break;
			case 2:
				if(orderInfo.status == 1){
					updateOrderStatus();
				}else{
					Toast.makeText(this, "商家还未发货，不能确认",Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if(orderInfo.iscoment == 1){
					toCommentAtion();
				}else{
					Toast.makeText(this, "您已经评论过了，不能再评论了",Toast.LENGTH_SHORT).show();
				}
				break;
			}
    	}
    }
    
    /**
     * Cancels the tapped row's order by its code; a status of 1 refreshes the list, and the
     * server's result text is shown either way.
     */
    private void cancelOrderForm(View v){
    	UserOrderListAdapter.ViewHolder holder = (UserOrderListAdapter.ViewHolder)v.getTag();
    	if(holder != null){
    		orderInfo = list.get(holder.position);
    		CodeRequest request = new CodeRequest();
    		RequestParams params = new RequestParams();
    		request.code = orderInfo.code;
    		params.put("json", JSON.toJSONString(request));
    		HttpUtilNew.getInstance().get("cancelOrderForm",params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try{
						JSONObject json = JSON.parseObject(responseContent);
						if(json.getIntValue("status") == 1){
							mListView.toRefreshing();
						}
						Toast.makeText(MyOrderActivity.this, json.getString("result"),Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						Toast.makeText(MyOrderActivity.this, "取消订单出错",Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderActivity.this, "网络出错",Toast.LENGTH_SHORT).show();
				}
			});
    	}
    	
    }
    
    /**
     * Hands the order to AddCommentActivity through the application object rather than through the
     * intent.
     */
    private void toCommentAtion(){
    	if(orderInfo != null){
    		Intent intent = new Intent(this,AddCommentActivity.class);
    		MainApplication.getApplication().userOrder = orderInfo;
    		startActivity(intent);
    	}
    	
    }
    
    /**
     * Confirms the selected order by sending its order_id as orderId; on status 1 the list
     * refreshes, and the server's result text is shown in both cases.
     */
    private void updateOrderStatus(){
    	if(orderInfo != null){
    		UpdateOrder updateOrder = new UpdateOrder();
    		updateOrder.orderId = orderInfo.order_id+"";
    		RequestParams params = new RequestParams();
    		params.put("json", JSON.toJSONString(updateOrder));
    		HttpUtilNew.getInstance().get("updateOrderStatus",params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try{
						JSONObject json = JSON.parseObject(responseContent);
						if(json.getIntValue("status") == 1){
							mListView.toRefreshing();
						}
						Toast.makeText(MyOrderActivity.this, json.getString("result"),Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						Toast.makeText(MyOrderActivity.this, "确认订单出错",Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderActivity.this, "网络出错",Toast.LENGTH_SHORT).show();
				}
			});
    	}
    }
    
    /**
     * Request body for updateOrderStatus, serialized to JSON with its single orderId field.
     */
    class UpdateOrder{
       public String orderId;
    }
    
    private void topayAction(){
    	if(orderInfo != null){
    		getSignature();
    	}
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		 
	}
    
    /**
     * Asks the server for a payment transaction number for the selected order's code; on status 1
     * it stores the number in TN and launches the payment plugin. The code is saved first so
     * paySuccess can use it after the plugin returns.
     */
    private void getSignature(){
    	if(orderInfo != null){
    		code = orderInfo.code;
    		CodeRequest codeRequest = new CodeRequest();
    		codeRequest.code = orderInfo.code;
    		RequestParams params = new RequestParams();
    		params.put("json", JSONObject.toJSONString(codeRequest));
    		HttpUtilNew.getInstance().get("getSignature",params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try{
						JSONObject json = JSON.parseObject(responseContent);
						if(json.getIntValue("status") == 1){
							TN = json.getString("tn");
							doUnionPayPlugin();
						}else{
							Toast.makeText(MyOrderActivity.this, "获取签名信息出错", Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Toast.makeText(MyOrderActivity.this, "解析数据出错", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
				}
			});
    	}
    }
    
    private void doUnionPayPlugin() {

		// startPay opens the UnionPay plugin with the transaction number; its result arrives later
		// in onActivityResult.
		int ret = UPPayAssistEx.startPay(MyOrderActivity.this, null, null, TN, "00");

		// If the plugin isn't installed, a dialog offers to install it: the negative button runs
		// the install, and the positive button only closes the dialog.
		if (ret == UPPayAssistEx.PLUGIN_NOT_FOUND) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UPPayAssistEx.installUPPayPlugin(MyOrderActivity.this);
				}
			});

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result intent leaves nothing to report. Otherwise pay_result maps to a message
		// for success, fail and cancel, and any other value is reported as failure; only success
		// sets isPay.
		if (data == null) {return;}
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			isPay = false;
			if (str.equalsIgnoreCase("success")) {
				isPay = true;
				msg =  " 支付成功! ";

			}else if (str.equalsIgnoreCase("fail")) {
				msg =  " 支付失败! ";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg =  " 你已取消了本次订单的支付! ";
			}else{
				msg = " 支付失败! ";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The list is refreshed and the payment reported to the server only after the
					// user dismisses the dialog for a successful payment.
					if(isPay){
						mListView.toRefreshing();
						paySuccess();
					}
				}
			});
			builder.create().show();
	}
	
	/**
	 * Reports the payment for the code saved in getSignature; on status 1 it opens
	 * OrderPaySussesActivity with that code, otherwise it shows an error toast.
	 */
	public void paySuccess(){
		CodeRequest codeRequest = new CodeRequest();
		codeRequest.code = code;
		RequestParams params = new RequestParams();
		params.put("json", JSONObject.toJSONString(codeRequest));
		HttpUtilNew.getInstance().get("paySuccess",params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				try{
					JSONObject json = JSON.parseObject(responseContent);
					if(json.getIntValue("status") == 1){
						Intent intent = new Intent(MyOrderActivity.this,OrderPaySussesActivity.class);
						intent.putExtra("code", code);
						startActivity(intent);
					}else{
						Toast.makeText(MyOrderActivity.this, "获取确认信息出错", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Toast.makeText(MyOrderActivity.this, "解析数据出错", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(MyOrderActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
    
    /**
     * Binds list to rows; getCount equals the list size, so any header or footer rows of the list
     * view fall outside it.
     */
    private class UserOrderListAdapter extends BaseAdapter {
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
            // Listeners are attached only when a row view is first created; because rows are
            // recycled, they find the row's order through the holder's position, which is updated
            // on every bind.
            if (convertView == null) {
            	mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.user_order_list_item, null);
                mViewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.userorder_image);
                mViewHolder.itemBtn = (Button)convertView.findViewById(R.id.payBtn);
                mViewHolder.itemName = (TextView)convertView.findViewById(R.id.userorder_product_name);
                mViewHolder.itemPrice = (TextView)convertView.findViewById(R.id.userorder_product_price);
                mViewHolder.calBtn = (Button)convertView.findViewById(R.id.calBtn);
                mViewHolder.itemBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toAction(v);
					}
				});
                mViewHolder.calBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrderForm(v);
					}
				});
                convertView.setTag(mViewHolder);
            }else{
            	mViewHolder = (ViewHolder)convertView.getTag();
            }
            UserOrder info = list.get(position);
            // Every bind resets the image, text, tags and button state, because a recycled view
            // still carries the previous row's values.
            ImageManager.from(MyOrderActivity.this).displayImage(mViewHolder.itemImageView, ToolUtil.getPricturURL(info.image), R.drawable.product_defult);
            mViewHolder.itemName.setText(info.shop_name);
            mViewHolder.itemPrice.setText("￥"+info.amount+"");
            mViewHolder.position = position;
            mViewHolder.itemBtn.setTag(mViewHolder);
            mViewHolder.calBtn.setTag(mViewHolder);
            // The main button's label follows the tab; on the history tab the button is INVISIBLE,
            // keeping its space, unless iscoment is 1.
            if(orderType == 1){
            	mViewHolder.itemBtn.setText("支付");
            	mViewHolder.itemBtn.setVisibility(View.VISIBLE);
            }else if(orderType == 2){
            	mViewHolder.itemBtn.setText("确认");
            	mViewHolder.itemBtn.setVisibility(View.VISIBLE);
			}else{
				if(info.iscoment == 1){
					mViewHolder.itemBtn.setText("评论");
					mViewHolder.itemBtn.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.itemBtn.setVisibility(View.INVISIBLE);
				}
			}
            return convertView;
        }
        
        /**
         * position is the index into list of the row this holder currently shows; both buttons
         * carry the holder as their tag.
         */
        class ViewHolder {
            ImageView itemImageView;
            TextView itemName;
            TextView itemPrice;
            Button itemBtn;
            Button calBtn;
            int position;
        }
    }
}

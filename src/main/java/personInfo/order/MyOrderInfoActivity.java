/*
 * Shows one order's details and offers the next action for the order's stage: pay through the
 * UnionPay plugin, cancel, confirm receipt, or leave a comment. The intent extras give the order
 * id, the stage (orderType) and a serialized UserOrder, and initView uses them to label and show
 * the two buttons. getOrderInfo then fetches the full order and setUI fills the product list and
 * its footer. Each action sends a JSON-encoded request in a "json" parameter, and on a reply with
 * status 1 it moves orderType and the buttons to the next stage. A payment finishes in
 * onActivityResult, which calls paySuccess to tell the server.
 */
package personInfo.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.groupbuying.GroupBuyingActivity;
import com.example.android_rentatia.order.OrderPaySussesActivity;
import com.example.javabean.UserInfo;
import com.example.javabean.order.CodeRequest;
import com.example.javabean.user.OrderFormInfo;
import com.example.javabean.user.OrderProduct;
import com.example.javabean.user.UserOrder;
import com.example.javabean.user.UserOrderInfoRequst;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

/**
 *  我的订单详情
 * 
 */
public class MyOrderInfoActivity extends BaseActivity {
	/**
	 * Full order details from getOrderInfo; null until that request succeeds, so every reader
	 * checks it or runs only after setUI.
	 */
	private OrderFormInfo orderFormInfo;
	private ListView mListView;
	private UserOrderInfoAdapter adapter;
	private UserInfo userInfo;

	private TextView orderNoTextView, orderTimeTextView, orderUserNameTextView, orderUserMobile, orderPayType;
	private TextView orderCuntTextView, orderTotalTextView;
	private Button payBtn, calBtn;
	/**
	 * Order stage that drives both the button labels and the pay button's action: 1 pays, 2
	 * confirms receipt, 3 comments. Server replies move it forward.
	 */
	private int orderType;
	private int order_id;
	private String shopName, shopPath;
	/**
	 * Transaction number returned by getSignature and handed to the UnionPay plugin.
	 */
	private String TN;
	/**
	 * Order code saved by getSignature so that paySuccess can report the same order once the
	 * plugin returns.
	 */
	private String code;
	/**
	 * Footer holding the order summary; its views are looked up in initView but it is attached to
	 * the list only in setUI.
	 */
	private View footView;
	/**
	 * Order summary passed in the intent; initView and the pay button read its status and
	 * iscoment, so stages other than 1 need this extra.
	 */
	private UserOrder userOrderinfo;
	/**
	 * Set once the plugin reports success; it stops the confirm action from running on this screen
	 * after a payment.
	 */
	private boolean isPay=false;

	/**
	 * getParentData must run before initView because initView reads orderType and userOrderinfo.
	 * getOrderInfo runs last, once the footer views exist for setUI to fill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orderinfo_activity);
		userInfo = MainApplication.getApplication().userInfo;
		getParentData();
		initCommen();
		setTitleText("订单详情");
		initView();
		getOrderInfo();
	}

	/**
	 * A missing order_id or orderType extra falls back to 1. getExtras() must be non-null or this
	 * throws.
	 */
	private void getParentData() {
		order_id = getIntent().getIntExtra("order_id", 1);
		orderType = getIntent().getIntExtra("orderType", 1);
		shopName = getIntent().getStringExtra("shopName");
		shopPath = getIntent().getStringExtra("shopPath");
		userOrderinfo = (UserOrder) getIntent().getExtras().getSerializable("userOrder");
	}

	private void initView() {
		payBtn = (Button) findViewById(R.id.payBtn);
		calBtn = (Button) findViewById(R.id.calBtn);
		mListView = (ListView) findViewById(R.id.listview);
		footView = LayoutInflater.from(this).inflate(R.layout.userorder_info_list_food, null);

		orderCuntTextView = (TextView) footView.findViewById(R.id.order_p_num);
		orderTotalTextView = (TextView) footView.findViewById(R.id.order_total_money);
		orderNoTextView = (TextView) footView.findViewById(R.id.orderno);
		orderTimeTextView = (TextView) footView.findViewById(R.id.ordertime);
		orderUserNameTextView = (TextView) footView.findViewById(R.id.orderusername);
		orderUserMobile = (TextView) footView.findViewById(R.id.orderusermobile);
		orderPayType = (TextView) footView.findViewById(R.id.orderpaytype);
		payBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only stages 1, 2 and 3 act on a click; any other orderType value does nothing.
				if (orderType == 1) {
					getSignature();
				} else if (orderType == 3) {
					if (userOrderinfo.iscoment == 1) {
						toComment();
					} else {
						Toast.makeText(MyOrderInfoActivity.this, "您已经评论过了，不能再评论了", Toast.LENGTH_SHORT).show();
					}
				} else if (orderType == 2) {
					// Confirming needs a shipped order (status 1) that was not just paid here;
					// every other case shows the "not shipped yet" toast.
					if (userOrderinfo.status == 1 && !isPay) {
						updateOrderStatus();
					} else {
						Toast.makeText(MyOrderInfoActivity.this, "商家还未发货，不能确认", Toast.LENGTH_SHORT).show();
					}

				}

			}
		});
		calBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrderForm();

			}
		});
		// Any orderType other than 1 or 2 takes the comment layout: no cancel button, and a
		// comment button only while iscoment is 1.
		if (orderType == 1) {
			payBtn.setText("支付");
			calBtn.setVisibility(View.VISIBLE);
		} else if (orderType == 2) {
			if (userOrderinfo.status == 1) {
				payBtn.setText("确认");
				payBtn.setVisibility(View.VISIBLE);
				calBtn.setVisibility(View.VISIBLE);
			} else {
				payBtn.setVisibility(View.INVISIBLE);
				calBtn.setVisibility(View.VISIBLE);
			}
		} else {
			calBtn.setVisibility(View.GONE);
			if (userOrderinfo.iscoment == 1) {
				payBtn.setText("评论");
			} else {
				payBtn.setVisibility(View.INVISIBLE);
			}
		}
		// Positions map straight onto productList because the footer is added as non-selectable;
		// the list stays empty until setUI, so orderFormInfo is set by the time a row can be
		// clicked.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderProduct product = orderFormInfo.productList.get(position);
				Intent intent = new Intent(MyOrderInfoActivity.this, GroupBuyingActivity.class);
				intent.putExtra("ProductId", product.productId);
				intent.putExtra("shopName", shopName);
				startActivity(intent);
			}
		});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrderForm() {
		// Cancels by the code from the intent's UserOrder, not from the fetched details, so it
		// works before getOrderInfo returns.
		if (userOrderinfo != null) {
			CodeRequest request = new CodeRequest();
			RequestParams params = new RequestParams();
			request.code = userOrderinfo.code;
			params.put("json", JSON.toJSONString(request));
			HttpUtilNew.getInstance().get("cancelOrderForm", params, new HttpCallback() {

				@Override
				public void onSuccess(String responseContent) {
					try {
						JSONObject json = JSON.parseObject(responseContent);
						// A status of 1 moves the order to stage 3 and hides both buttons; the
						// server's "result" text is shown whatever the status.
						if (json.getIntValue("status") == 1) {
							calBtn.setVisibility(View.GONE);
							orderType = 3;
							payBtn.setText("评价");
							payBtn.setVisibility(View.INVISIBLE);
						}
						Toast.makeText(MyOrderInfoActivity.this, json.getString("result") , Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(MyOrderInfoActivity.this, "取消订单出错", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();

				}
			});
		}

	}

	/**
	 * 设置数据
	 */
	private void setUI() {
		// A null product list leaves the screen empty, since the adapter's getCount would
		// dereference it.
		if (orderFormInfo != null && orderFormInfo.productList != null) {
			adapter = new UserOrderInfoAdapter();
			// The footer is added before setAdapter, which older ListView versions require for a
			// footer to be shown.
			mListView.addFooterView(footView, null, false);
			mListView.setAdapter(adapter);
			orderCuntTextView.setText("数量：" + orderFormInfo.count);
			orderTotalTextView.setText("总价 " + orderFormInfo.amount);
			orderTimeTextView.setText(orderFormInfo.stime + "");
			orderNoTextView.setText(orderFormInfo.code + "");
			orderUserNameTextView.setText(orderFormInfo.memberName + "");
			orderUserMobile.setText(orderFormInfo.mobile + "");
			// Only a payType of 0 sets the pay-type label; any other value leaves the layout's
			// default text.
			if (orderFormInfo.payType == 0) {
				orderPayType.setText("未支付");
			}

		}
	}

	/**
	 * 确认订单
	 */
	private void updateOrderStatus() {
		// Sends the intent's order id as a string inside UpdateOrder, for example order_id 42
		// becomes {"orderId":"42"}.
		if (userInfo != null) {
			UpdateOrder updateOrder = new UpdateOrder();
			updateOrder.orderId = "" + order_id;
			RequestParams params = new RequestParams();
			params.put("json", JSON.toJSONString(updateOrder));
			HttpUtilNew.getInstance().get("updateOrderStatus", params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try {
						JSONObject json = JSON.parseObject(responseContent);
						// Success moves to stage 3, so the next click on the relabelled button
						// goes to the comment branch and checks iscoment.
						if (json.getIntValue("status") == 1) {
							orderType = 3;
							payBtn.setText("评论");
						}
						Toast.makeText(MyOrderInfoActivity.this, json.getString("result") , Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(MyOrderInfoActivity.this, "确认订单出错", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Builds a fresh UserOrder from the fetched details plus the shop name and image path from the
	 * intent.
	 */
	private void toComment() {
		if (orderFormInfo != null) {
			Intent intent = new Intent(this, AddCommentActivity.class);
			UserOrder userOrder = new UserOrder();
			userOrder.amount = orderFormInfo.amount;
			userOrder.code = orderFormInfo.code;
			userOrder.order_id = orderFormInfo.orderId;
			userOrder.shop_name = shopName;
			userOrder.image = shopPath;
			// The order reaches AddCommentActivity through this application-wide field, not
			// through the intent.
			MainApplication.getApplication().userOrder = userOrder;
			startActivity(intent);
		}
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderInfo() {

		RequestParams params = new RequestParams();
		UserOrderInfoRequst requst = new UserOrderInfoRequst();
		// Needs a logged-in user; a null userInfo throws here, since this runs straight from
		// onCreate.
		requst.memberId = userInfo.id;
		requst.orderId = "" + order_id;
		Log.e("这是我需要的ID", "" + requst.orderId);
		params.put("json", JSON.toJSONString(requst));
		HttpUtilNew.getInstance().get("getOrderInfo", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				try {
					JSONObject json = JSON.parseObject(responseContent);
					// Only status 1 parses the "data" object; other replies show the server's
					// "message", while the action endpoints show "result".
					if (json.getIntValue("status") == 1) {
						orderFormInfo = JSONObject
								.parseObject(json.getString("data"), OrderFormInfo.class);
						setUI();
					} else {
						Toast.makeText(MyOrderInfoActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyOrderInfoActivity.this, "解析数据出错", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(MyOrderInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 获取银联支付流水号，成功后启动支付控件
	 */
	private void getSignature() {
		// Nothing is sent until the order details have loaded, because the payment code comes from
		// orderFormInfo.
		if (orderFormInfo != null) {
			code = orderFormInfo.code;
			CodeRequest codeRequest = new CodeRequest();
			codeRequest.code = orderFormInfo.code;
			RequestParams params = new RequestParams();
			params.put("json", JSONObject.toJSONString(codeRequest));
			HttpUtilNew.getInstance().get("getSignature", params, new HttpCallback() {
				@Override
				public void onSuccess(String responseContent) {
					try {
						JSONObject json = JSON.parseObject(responseContent);
						if (json.getIntValue("status") == 1) {
							// The transaction number is stored before launching the plugin because
							// doUnionPayPlugin reads it from the field.
							TN = json.getString("tn");
							doUnionPayPlugin();
						} else {
							Toast.makeText(MyOrderInfoActivity.this,"获取签名信息出错", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(MyOrderInfoActivity.this,"解析数据出错", Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(MyOrderInfoActivity.this,"网络出错", Toast.LENGTH_SHORT).show();

				}
			});
		}

	}

	private void doUnionPayPlugin() {
		// The plugin's answer comes back later in onActivityResult; here only the missing-plugin
		// result is handled.
		int result = UPPayAssistEx.startPay(this, null, null, TN, "00");
		if (result == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The install action sits on the negative button and dismissing on the positive one.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					UPPayAssistEx.installUPPayPlugin(MyOrderInfoActivity.this);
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

	/**
	 * Handles the plugin's result without checking requestCode; a null data intent, such as a
	 * plain back press, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = "";
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		// The "pay_result" extra is compared case-insensitively; any value other than success,
		// fail or cancel is reported as a failure.
		if (str.equalsIgnoreCase("success")) {
			isPay=true;
			msg = " 支付成功! ";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = " 支付失败! ";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = " 你已取消了本次订单的支付! ";
		} else {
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
				// Only after a success does dismissing the dialog move to stage 2, hide the pay
				// button and notify the server.
				if(isPay){
					orderType = 2;
					payBtn.setText("确认");
					payBtn.setVisibility(View.GONE);
					paySuccess();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 支付成功将订单改为待收货状态
	 */
	public void paySuccess() {

		// Uses the code saved by getSignature, so this works only after a payment started from
		// this screen.
		CodeRequest codeRequest = new CodeRequest();
		codeRequest.code = code;
		RequestParams params = new RequestParams();
		params.put("json", JSONObject.toJSONString(codeRequest));
		HttpUtilNew.getInstance().get("paySuccess", params, new HttpCallback() {
			@Override
			public void onSuccess(String responseContent) {
				String msg = "";
				try {
					JSONObject json = JSON.parseObject(responseContent);
					// On status 1 the order is shown as paid in OrderPaySussesActivity; any other
					// status only shows a toast.
					if (json.getIntValue("status") == 1) {
						orderType=2;
						Intent intent = new Intent(MyOrderInfoActivity.this, OrderPaySussesActivity.class);
						intent.putExtra("code", code);
						startActivity(intent);
					} else {
						msg = "获取确认信息出错";
						Toast.makeText(MyOrderInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					msg = "解析数据出错";
					Toast.makeText(MyOrderInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNetError(int statusCode, String errorMessage) {
				Toast.makeText(MyOrderInfoActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads orderFormInfo.productList directly, so it may only be set as the adapter after setUI
	 * has checked that the list is non-null.
	 */
	private class UserOrderInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderFormInfo.productList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderFormInfo.productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Rows are recycled: a new row is inflated only when no convertView is given, and its
			// child views are cached in a ViewHolder tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderInfoActivity.this).inflate(
						R.layout.userorder_info_list_item, null);
				mViewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.order_product_image);
				mViewHolder.pNameTextView = (TextView) convertView.findViewById(R.id.order_product_name);
				mViewHolder.countTextView = (TextView) convertView.findViewById(R.id.order_product_count);
				mViewHolder.priceTextView = (TextView) convertView.findViewById(R.id.order_product_price);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();

			}
			OrderProduct product = orderFormInfo.productList.get(position);
			mViewHolder.pNameTextView.setText(product.productName);
			mViewHolder.countTextView.setText(product.productCount + "份");
			mViewHolder.priceTextView.setText("￥" + product.productPrice);
			// Loads the image from the URL that ToolUtil builds from imagePath, with
			// product_defult shown as the placeholder.
			ImageManager.from(MyOrderInfoActivity.this).displayImage(mViewHolder.itemImageView,
					ToolUtil.getPricturURL(product.imagePath), R.drawable.product_defult);
			return convertView;
		}

		class ViewHolder {
			ImageView itemImageView;
			TextView pNameTextView;
			TextView countTextView;
			TextView priceTextView;
		}

	}
	/**
	 * Request body for updateOrderStatus; fastjson writes its public orderId field as the only
	 * JSON property.
	 */
	class UpdateOrder{
		public String orderId;
	}
}

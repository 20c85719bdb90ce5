/*
 * Lets the user rate and write a comment on the order held in the application-wide userOrder
 * field. The rating bar writes its value into commentScore and a matching text label into
 * commetType. Once the text box is non-empty, the confirm button calls addComment. addComment
 * reads the score back from commentScore and sends the content, score and order id as one JSON
 * string in the json parameter of the addComment request. A reply with status 1 shows success and
 * closes the screen, while any other reply, parse error or network error shows a message instead.
 */
package personInfo.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.MyRatingBarLarge;
import com.example.javabean.UserInfo;
import com.example.javabean.user.UserOrder;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.loopj.android.http.RequestParams;

public class AddCommentActivity extends BaseActivity{
	private ImageView imageview ;
	private TextView shopName ;
	private MyRatingBarLarge mRatingBar ;//评分
	private TextView commentScore ;//评分
	private TextView commetType ;
	private TextView productCount ;//数量
	private TextView productPrice ;//价格
	private EditText editText ;//评论
	private boolean isComment = false ;
	private UserInfo userInfo;
	private UserOrder userOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcomment_activity);
		// The order to comment on comes from the application-wide field. When it is null, setUI
		// leaves the views unfilled and addComment reports a failure.
		userOrder =  MainApplication.getApplication().userOrder;

		// initCommen comes before setTitleText, which presumably relies on views set up by the
		// base class.
		initCommen();
		setTitleText("发表评论");
		initView();
		setUI();
		
	}
	private void initView(){
		 shopName = (TextView) findViewById(R.id.order_product_name) ;
		 productCount = (TextView) findViewById(R.id.order_product_count) ;
		 productPrice = (TextView) findViewById(R.id.order_product_price) ;
		 commetType = (TextView) findViewById(R.id.comment_type) ;
		 commentScore = (TextView) findViewById(R.id.commnet_score) ;
		 editText = (EditText) findViewById(R.id.content) ;
		 imageview = (ImageView) findViewById(R.id.order_product_image) ;
		 mRatingBar = (MyRatingBarLarge) findViewById(R.id.ratingBar1) ;
		 // Turning indicator mode off is what lets the user change the rating by touch.
		 mRatingBar.setIsIndicator(false);
		 
		 mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// A rating of 4.5 shows "4.5"; this label text is what addComment later sends as
				// the score.
				commentScore.setText(rating + "");
				initCommentType(rating);
			}
		});
		 
		 findViewById(R.id.order_comfire_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ToolUtil.isEmpty(editText.getText().toString().trim())){
					Toast.makeText(AddCommentActivity.this, "请输入评论内容", Toast.LENGTH_LONG).show();
					return ;
				}
				addComment();
			}
		});
	}

	/**
	 * Thresholds are strict: 4.5 gives the top label, 4.0 only the second, 2.0 the lowest, and 0
	 * or less leaves the label unchanged.
	 */
	private void initCommentType( float s){
		if(s > 4){
			commetType.setText("描述很相符");
		}else if(s > 3){
			commetType.setText("描述相符");
		}else if(s > 2){
			commetType.setText("描述一般");
		}else if(s > 0 ){
			commetType.setText("描述不相符");
		}
	}
	
	 private void setUI(){
		 if(userOrder != null){
			 shopName.setText(userOrder.shop_name);
			 // The price is the order amount with a yuan sign in front; the product count view is
			 // never filled.
			 productPrice.setText("￥" + userOrder.amount);
			 ImageManager.from(this).displayImage(imageview,ToolUtil.getPricturURL(userOrder.image),
						R.drawable.product_defult);
		 }
		
	 }
	 
	 
	 private void addComment(){
			if(userOrder == null){
				Toast.makeText(AddCommentActivity.this, "评论失败",Toast.LENGTH_LONG ).show();
				return;
			}
			RequestParams params = new RequestParams();
			AddCommentRequest request = new AddCommentRequest();
			request.content =  editText.getText().toString().trim() ;
			// The score is taken from the label, not the rating bar, so it reflects the rating
			// only after the listener has run at least once.
			request.start = commentScore.getText().toString().trim() ;
			Log.e("DDDDDDDDDDDDDDDDDDD","" + userOrder.order_id);
			request.orderId = ""+ userOrder.order_id ;
			// fastjson writes the public fields of AddCommentRequest as the keys content, orderId
			// and start.
			params.put("json",JSON.toJSONString(request));	
			HttpUtilNew.getInstance().get("addComment", params, new HttpCallback() {
				
				@Override
				public void onSuccess(String responseContent) {

					try {
						JSONObject json =  JSON.parseObject(responseContent);
						if(json.getIntValue("status") == 1){
							Toast.makeText(AddCommentActivity.this, "评论成功",Toast.LENGTH_LONG ).show();
							finish();
						}else{
							// On a non-1 status the reply's result field, not a message field, is
							// shown to the user.
							Toast.makeText(AddCommentActivity.this, json.getString("result"),Toast.LENGTH_LONG ).show();
						}
					} catch (Exception e) {
						Toast.makeText(AddCommentActivity.this, "评论失败",Toast.LENGTH_LONG ).show();
					}
				}
				
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					Toast.makeText(AddCommentActivity.this, "评论失败",Toast.LENGTH_LONG ).show();
				}
			});
	 }
	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 }
	 
	 class AddCommentRequest{
		 public String content ;
		 public String orderId ;
		 public String start;
	 }
}

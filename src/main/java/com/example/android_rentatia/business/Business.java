/*
 * Lists activities from the queryActivityList service in a pull-to-refresh list and lets the user
 * filter them by category from a drop-down grid. init wires the views and the list adapter.
 * loadActivityList then sends the current type, area and paging values, and on a status of 1 it
 * refills bList, which BusinessListAdapter reads directly. Picking a grid cell in the popup
 * changes type and the sort label, then reloads. Tapping a row opens BusinessActivity with that
 * row's activityId. The popup built by showPoPow is kept in a field so the grid listener and
 * onDestroy can dismiss it.
 */
package com.example.android_rentatia.business;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.android_rentatia.view.PullToRefreshListViewNoS;
import com.example.javabean.business.BusinessList;
import com.example.javabean.business.BusinessListRequst;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.ImageManager;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Business extends Activity implements View.OnClickListener{
	private ImageView fanhui,huodong1,huodong2;
	private PullToRefreshListViewNoS mListView;
	/**
	 * Backing list read by the adapter and the row click listener; it is cleared and appended to
	 * in place and never reassigned after init, so the adapter keeps pointing at the same list.
	 */
	private List<BusinessList> bList;
	private BusinessListAdapter adapter;
	/**
	 * Category code sent to the server as a string; "1" matches the first grid cell, since
	 * ItemClickListener stores position + 1.
	 */
	private String type="1";
	private PopupWindow popupWindow;
	/**
	 * Zero-based page index; start is page * pageSize, and page 0 also makes a successful response
	 * clear bList before the new rows are added.
	 */
	private int page=0;
	private int pageSize=10;
	private TextView sortTextView;
	/**
	 * Category labels filled by getAdapter and indexed by ItemClickListener, so they exist only
	 * once the popup has been shown.
	 */
	private String [] names;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.business);
		init();
		loadActivityList();
		
	}
	public void init(){
		bList=new ArrayList<BusinessList>();
		fanhui=(ImageView)findViewById(R.id.fanhui);
		fanhui.setOnClickListener(this);
		findViewById(R.id.zuixin_button).setOnClickListener(this);
		sortTextView=(TextView)findViewById(R.id.zuixin);
		mListView=(PullToRefreshListViewNoS)findViewById(R.id.listview);
		adapter=new BusinessListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(Business.this,BusinessActivity.class);
				// Click positions run one ahead of bList indexes, so position 1 opens
				// bList.get(0); the id is passed as a string extra.
				intent.putExtra("activityId", ""+bList.get(position-1).activityId);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.zuixin_button:
			showPoPow(v);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new popup on each tap and replaces the field, so only the latest one is dismissed
	 * by the grid listener or onDestroy.
	 */
	private void showPoPow(View view){
        View contentView =getLayoutInflater().inflate(R.layout.popwindow, null);
      GridView gridView = (GridView)contentView.findViewById(R.id.gridView);
        gridView.setAdapter(getAdapter());
        gridView.setOnItemClickListener(new ItemClickListener());
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView,
                     LinearLayout.LayoutParams.MATCH_PARENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the popup below the tapped button, shifted 4 pixels down.
        popupWindow.showAsDropDown(view, 0, 4);
    }
	 private ListAdapter getAdapter(){
	        List<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
	        names=getResources().getStringArray(R.array.business_type);
	        for(int i=0;i<names.length;i++){
	            HashMap<String,Object> item=new HashMap<String,Object>();
	            item.put("image", names[i]);
	            data.add(item);
	        }
	        // SimpleAdapter pairs keys with view ids by index, and only one id is given, so just
	        // the "image" entry, which holds names[i], is shown in R.id.textView.
	        return new SimpleAdapter(this,data,R.layout.grid_item,new String[]{"image","name"},new int[]{R.id.textView});
	    }
	 private void loadActivityList(){
	    	RequestParams params = new RequestParams();
	    	BusinessListRequst businessListRequst=new BusinessListRequst();
	    	businessListRequst.type=type;
	    	businessListRequst.areaId=MainApplication.getApplication().areaId;
	    	// With page 0 and pageSize 10, start is "0"; page 2 would give "20".
	    	businessListRequst.start=""+page*pageSize;
	    	businessListRequst.pageSize="10";
	    	// Fixed position values are sent with every request.
	    	businessListRequst.posX="31.230895";
	    	businessListRequst.posY="121.638461";
			
			
			params.put("json", JSONObject.toJSONString(businessListRequst));
			
			HttpUtilNew.getInstance().get("queryActivityList",params, new HttpCallback() {
				
				@Override
				public void onSuccess(String responseContent) {
					String msgStr="";
					Logger.log("HttpUtilNew", "queryActivityList"+responseContent);
					try{
						// Any parse failure lands in the empty catch, leaving msgStr empty, so no
						// toast is shown and the list stays as it was.
						JSONObject json=JSON.parseObject(responseContent);
						if(json.getIntValue("status")==1){
							List<BusinessList> list=JSON.parseArray(json.getString("data"), BusinessList.class);
							if(page==0){
								bList.clear();
							}
							
							// An empty answer's data is "", parsed as null.
							if(list!=null){
								bList.addAll(list);
							}
							adapter.notifyDataSetChanged();
						}else{
							// A status other than 1 surfaces the server's message as a long toast
							// below.
							msgStr=json.getString("message");
						}
					}catch(Exception e){
					}
					if(!"".equals(msgStr)){
						Toast.makeText(Business.this, msgStr, Toast.LENGTH_LONG).show();
					}
				}
				
				@Override
				public void onNetError(int statusCode, String errorMessage) {
					// Network failures show the error text without touching the list.
					Toast.makeText(Business.this, errorMessage, Toast.LENGTH_LONG).show();
				}
			});
	    }
	    @Override
	protected void onDestroy() {
		// Dismissing a popup that is still showing before teardown keeps its window from outliving
		// the activity.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		popupWindow=null;
		super.onDestroy();
	}


		/**
		 * Reads bList live, so callers must call notifyDataSetChanged after changing it.
		 */
		private class BusinessListAdapter extends BaseAdapter{

	    	@Override
	    	public int getCount() {
	    		return bList.size();
	    	}

	    	@Override
	    	public Object getItem(int position) {
	    		return bList.get(position);
	    	}

	    	@Override
	    	public long getItemId(int position) {
	    		return position;
	    	}

	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {

	    		ViewHolder mViewHolder;
	    		// Reuses recycled rows through the ViewHolder stored in the view tag, so child
	    		// views are inflated and looked up only for new rows.
	    		if (null == convertView) {
	    			mViewHolder = new ViewHolder();
	    			convertView = LayoutInflater.from(Business.this).inflate(R.layout.businiss_list_item, null);
	    			mViewHolder.imageView=(ImageView)convertView.findViewById(R.id.action_itemimage);
	    			mViewHolder.itemContext=(TextView)convertView.findViewById(R.id.action_context);
	    			mViewHolder.itemName=(TextView)convertView.findViewById(R.id.action_item_name);
	    			mViewHolder.itemTime=(TextView)convertView.findViewById(R.id.action_time);
	    			convertView.setTag(mViewHolder);
	    		} else {
	    			mViewHolder = (ViewHolder) convertView.getTag();
	    		}

	    		BusinessList info = bList.get(position);
	    		mViewHolder.itemName.setText(info.activityName);
	    		// Joins the start and end times with a hyphen, each converted by
	    		// ToolUtil.timeStringToString.
	    		mViewHolder.itemTime.setText("活动时间："+ToolUtil.timeStringToString(info.startTime)+"-"+ToolUtil.timeStringToString(info.endTime));
	    		mViewHolder.itemContext.setText("活动内容："+info.content+"　活动地点："+info.address);
	    		// Loads the image from the URL built by ToolUtil.getPricturURL, with
	    		// R.drawable.product_defult passed as the default image.
	    		ImageManager.from(Business.this).displayImage(mViewHolder.imageView, ToolUtil.getPricturURL(info.imagePath),
                        R.drawable.product_defult);
	    		return convertView;
	    	}
	    	
	    	class ViewHolder{
	    		ImageView imageView;
	    		TextView itemName;
	    		TextView itemTime;
	    		TextView itemContext;
	    	}
	    	
	    }
		private final class ItemClickListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
			// Cell positions map one-based to type codes, so the first cell gives "1" and the
			// third gives "3".
			type=(position+1)+"";
			// Shows the first two characters of the chosen name on the sort button, so each
			// business_type entry must have at least two characters.
			sortTextView.setText(names[position].substring(0, 2));
			// page is not reset here, so the reload uses the current page value; with page 0 the
			// old rows are cleared first.
			loadActivityList();
			}
			
		}
}

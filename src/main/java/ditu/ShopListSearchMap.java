/*
 * Shows shops around a given coordinate on a Baidu map, fetching them from the queryShopList
 * service instead of receiving them by intent. onCreate reads posX, posY and shopTypeId from the
 * intent, creates and attaches the MapView centred on posX/posY when both are present, adds the
 * own-location marker, then starts the request. Markers and the click listener are added only when
 * the asynchronous response succeeds, so list is null until then. Each shop's z-index is its list
 * index; clicking a marker shows a popup, and clicking the popup opens GoodsDetails.
 */
package ditu;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.GoodsDetails;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.javabean.shoper.RequstShoper;
import com.example.util.ToolUtil;
import com.example.util.httputil.HttpCallback;
import com.example.util.httputil.HttpUtilNew;
import com.example.util.imagemanage.Logger;
import com.loopj.android.http.RequestParams;
import com.rentatia.domain.Shoper;

import java.util.List;

public class ShopListSearchMap extends BaseActivity{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	/**
	 * Search centre taken from the intent. It also decides whether the own-location marker is
	 * shown and is sent as the request position.
	 */
	private String posX;
	private String posY;
	/**
	 * Sent as typeId. A missing extra becomes the text "null" through string concatenation in
	 * loadDataFroNextWork.
	 */
	private String shopTypeId;
	private int[] image = { R.drawable.icon_marka0, R.drawable.icon_marka1,
			R.drawable.icon_marka2, R.drawable.icon_marka3,
			R.drawable.icon_marka4, R.drawable.icon_marka5,
			R.drawable.icon_marka6, R.drawable.icon_marka7,
			R.drawable.icon_marka8, R.drawable.icon_marka9 };
	private LinearLayout view;
	/**
	 * Null until queryShopList succeeds; the response data then replaces it in one assignment.
	 */
	private List<Shoper> list;
	private List<LatLng> latLngs;// 坐标点
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		posX = getIntent().getStringExtra("posX");
		posY = getIntent().getStringExtra("posY");
		shopTypeId = getIntent().getStringExtra("shopTypeId");
		// A MapView is always created here, so onCreate has no early-exit path.
		initMap();
		setContentView(R.layout.shoplist_activity);
		initCommen();
		setTitleText("地图展示");
		initView();
		initMyLocationOverlay();
		loadDataFroNextWork();
	}

	private void initMap(){
    	// Both coordinates must be non-blank to centre the map; otherwise the default
    	// BaiduMapOptions status is used.
    	if(ToolUtil.isNotBlank(posX) && ToolUtil.isNotBlank(posY)){
			LatLng p = new LatLng(Double.valueOf(posX), Double.valueOf(posY));
			mMapView = new MapView(ShopListSearchMap.this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p).build()));
		}else{
			mMapView = new MapView(ShopListSearchMap.this, new BaiduMapOptions());
		}        
    }
	
	private void initView() {
		view = (LinearLayout) findViewById(R.id.view);
		view.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Zooms the map to level 14.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
	}
		
	private void initMyLocationOverlay() {
		// 没有传入坐标时不显示自己的位置
		if (ToolUtil.isBlank(posX) || ToolUtil.isBlank(posY)) {
			return;
		}
		// posX/posY only decide whether this marker appears. Its position is the latitude and
		// longitude stored on MainApplication, not the search centre.
		LatLng point = new LatLng(MainApplication.getApplication().latitude, MainApplication.getApplication().longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka_me);
		// z-index -1, below every shop's list index, so the click handler leaves this marker alone.
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(-1);
		mBaiduMap.addOverlay(option);
	}
	
	private void initShops() {
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				Shoper shop = list.get(i);
				// A shop without coordinates gets no marker.
				if (ToolUtil.isBlank(shop.posX) || ToolUtil.isBlank(shop.posY)) {
					continue;
				}
				BitmapDescriptor bitmap = null;
				// The first ten shops get numbered icons and the rest share icon_marka, which
				// keeps image[i] in range.
				if (i < 10) {
					bitmap = BitmapDescriptorFactory.fromResource(image[i]);
				} else {
					bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				}
				LatLng point = new LatLng(Double.valueOf(shop.posX),
						Double.valueOf(shop.posY));
				// The z-index carries list index i, so the click handler can look up the shop.
				// Shops skipped for blank coordinates leave gaps without renumbering the others.
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);//设置覆盖层的Z轴值
				mBaiduMap.addOverlay(option);
			}			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					final int position = marker.getZIndex();//获取覆盖物的Z轴值
					// The own-location marker has z-index -1, so returning false here gives it no
					// popup.
					if (position < 0) {
						return false;
					}
					View pop = getPopView(position);
					 LatLng ll = marker.getPosition();
					 Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					 // Lifts the anchor 47 screen pixels above the marker, then converts it back
					 // to a LatLng, so the popup sits above the icon.
					 p.y -= 47;
					 LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					 InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
	                    @Override
	                    public void onInfoWindowClick() {
	                    	mBaiduMap.hideInfoWindow();
	                    	// list is assigned before initShops builds the markers, so the
	                    	// captured index matches the clicked marker's shop.
	                    	Shoper shoper = list.get(position);
	                    	Intent intent = new Intent(ShopListSearchMap.this,GoodsDetails.class);
	            			intent.putExtra("shopId", shoper.shopId);
	            			intent.putExtra("posX", shoper.posX);
	            			intent.putExtra("posY", shoper.posY);
	            			startActivity(intent);
	                    }
	                };
					mInfoWindow = new InfoWindow(pop, llInfo, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					return true;
				}
			});
		}
	}
	
	private View getPopView(int position) {
		// Inflated without a parent. The name and rating come from list at the clicked index.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mpop_view, null);
		TextView textView = (TextView) view.findViewById(R.id.shopname);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		ratingBar.setRating(list.get(position).score);
		textView.setText(list.get(position).shopName);
		return view;
	}
	
	private void loadDataFroNextWork(){
		RequstShoper requstShoper = new RequstShoper();
		// Besides position, area and type, the request fixes labelId 0, page 0, pageSize 10 and
		// sort 1. fastjson serializes the whole object into one query parameter named json.
		requstShoper.areaId = MainApplication.getApplication().areaId;
		requstShoper.posX = posX;
		requstShoper.posY = posY;
		requstShoper.typeId = ""+shopTypeId;
		requstShoper.labelId = "0";
		requstShoper.page = "0";
		requstShoper.pageSize = "10";
		requstShoper.sort = "1";
		RequestParams params = new RequestParams();
		params.put("json", JSON.toJSONString(requstShoper));
		// The request is asynchronous, so onCreate returns before either callback runs. The map
		// shows no shop markers until onSuccess calls initShops.
		HttpUtilNew.getInstance().get("queryShopList", params, new HttpCallback() {
			@Override
			public void onSuccess(String response) {
				Logger.log("HttpUtilNew", "queryShopList:" + response);
				try {
					JSONObject json = JSON.parseObject(response);
					int status = json.getIntValue("status");
					// A status other than 1 is dropped silently, with no markers and no toast.
					if (status == 1) {
						// Only a data value equal to the empty string shows the no-data toast;
						// anything else is parsed as a shop array.
						if(!"".equals(json.getString("data"))){
							list = JSON.parseArray(json.getString("data"), Shoper.class);
							initShops();
						}else{
							Toast.makeText(ShopListSearchMap.this, "没有商家数据", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					// Catches failures from the envelope parse, the data parse and initShops
					// alike, for example a shop whose coordinate is not numeric.
					Toast.makeText(ShopListSearchMap.this, "获取商家数据出错", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onNetError(int code, String msg) {
				// Shows the network layer's message text; the code argument is not used.
				Toast.makeText(ShopListSearchMap.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// No null check is needed, because initMap always assigns mMapView in this activity.
		mMapView.onDestroy();
		super.onDestroy();
	}
	
}

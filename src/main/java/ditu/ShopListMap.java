/*
 * Shows shops passed in as a JSON array (intent extra json) as numbered markers on a Baidu map,
 * with the user's stored location as a separate marker. onCreate parses the list, creates the
 * MapView centred on the first shop's coordinates, then sets the layout, attaches the map and adds
 * the overlays, in that order. Each shop marker's z-index is its list position. The marker-click
 * listener reads that position back to fill a popup and, when the popup is clicked, opens
 * GoodsDetails for that shop. An empty or unparsable list finishes the activity before any layout
 * is set.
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
import com.example.util.ToolUtil;
import com.rentatia.domain.Shoper;

import java.util.List;

public class ShopListMap extends BaseActivity{
	/**
	 * Created in code by initMap rather than inflated. It stays null when the list is empty, and
	 * onCreate uses that as the signal to stop.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	/**
	 * Numbered marker icons for the first ten shops; shop index i uses image[i].
	 */
	private int[] image = { R.drawable.icon_marka0, R.drawable.icon_marka1,
			R.drawable.icon_marka2, R.drawable.icon_marka3,
			R.drawable.icon_marka4, R.drawable.icon_marka5,
			R.drawable.icon_marka6, R.drawable.icon_marka7,
			R.drawable.icon_marka8, R.drawable.icon_marka9 };
	private LinearLayout view;
	private List<Shoper> list;
	private List<LatLng> latLngs;// 坐标点
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initMap, because initMap reads list to choose the map centre.
		initData();
		initMap();
		// 商户列表为空时已经finish，不再初始化界面
		if (mMapView == null) {
			return;
		}
		setContentView(R.layout.shoplist_activity);
		initCommen();
		setTitleText("地图展示");
		initView();
		initMyLocationOverlay();
		initShops();
	}

	private void initMap(){
        // finish() only schedules closing, so control returns to onCreate. Leaving mMapView null
        // here is what stops the rest of the setup.
        if(null == list || list.isEmpty()){
            Toast.makeText(ShopListMap.this, "商户列表为空，无法定位显示", Toast.LENGTH_LONG).show();
            finish();
        }else{
        	Shoper shoper = list.get(0);
        	String posX = shoper.posX;
    		String posY = shoper.posY;
    		if(ToolUtil.isNotBlank(posX) && ToolUtil.isNotBlank(posY)){
    			// posX becomes the first LatLng argument (latitude) and posY the second
    			// (longitude). Non-numeric text makes Double.valueOf throw NumberFormatException,
    			// which is not caught here.
    			LatLng p = new LatLng(Double.valueOf(posX), Double.valueOf(posY));
    			mMapView = new MapView(ShopListMap.this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p).build()));
    		}else{
    			mMapView = new MapView(ShopListMap.this, new BaiduMapOptions());
    		}
        }		
    }
	
	private void initView() {
		view = (LinearLayout) findViewById(R.id.view);
		// The container comes from shoplist_activity, so this must run after setContentView.
		view.addView(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
	}
		
	private void initMyLocationOverlay() {
		LatLng point = new LatLng(MainApplication.getApplication().latitude, MainApplication.getApplication().longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka_me);
		// z-index -1, below every shop's list index, so the click handler leaves this marker alone.
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(-1);
		mBaiduMap.addOverlay(option);
	}
	
	/**
	 * Only shops with both coordinates get markers, and the click listener is registered once
	 * after all markers are added.
	 */
	private void initShops() {
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				Shoper shop = list.get(i);
				// A shop without coordinates gets no marker.
				if (ToolUtil.isBlank(shop.posX) || ToolUtil.isBlank(shop.posY)) {
					continue;
				}
				BitmapDescriptor bitmap = null;
				// Indices 0 to 9 get their numbered icon. From index 10 on, every shop shares
				// icon_marka, which also keeps image[i] within its ten entries.
				if (i < 10) {
					bitmap = BitmapDescriptorFactory.fromResource(image[i]);
				} else {
					bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				}
				LatLng point = new LatLng(Double.valueOf(shop.posX),
						Double.valueOf(shop.posY));
				// Storing the list index i as the z-index lets the click handler map a marker back
				// to its shop. Skipped shops leave gaps but never shift the indices: with shop 1
				// missing coordinates, shop 2 still carries z-index 2.
				OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).zIndex(i);//设置覆盖层的Z轴值
				mBaiduMap.addOverlay(option);
			}
			
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					final int position = marker.getZIndex();//获取覆盖物的Z轴值
					// A negative z-index means the own-location marker. Returning false leaves
					// that click unhandled here.
					if (position < 0) {
						return false;
					}
					View pop = getPopView(position);
					 LatLng ll = marker.getPosition();
					 Point p = mBaiduMap.getProjection().toScreenLocation(ll);
					 // Moves the popup anchor 47 screen pixels above the marker point, then
					 // converts it back to map coordinates, so the window is drawn above the icon
					 // rather than on it.
					 p.y -= 47;
					 LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
					 InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
	                    @Override
	                    public void onInfoWindowClick() {
	                    	mBaiduMap.hideInfoWindow();
	                    	// position is final so this inner listener can capture it, and it
	                    	// indexes the same list the markers were built from.
	                    	Shoper shoper = list.get(position);
	                    	Intent intent = new Intent(ShopListMap.this,GoodsDetails.class);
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
		// Inflated with the application context and no parent. The shop name and score come from
		// list at the clicked position.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mpop_view, null);
		TextView textView = (TextView) view.findViewById(R.id.shopname);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
		ratingBar.setRating(list.get(position).score);
		textView.setText(list.get(position).shopName);
		return view;
	}
	
	private void initData() {
		String jsonString = getIntent().getStringExtra("json");
		try {
			// A parse exception is only printed, leaving list null. initMap then treats that the
			// same as an empty list.
			list = JSONObject.parseArray(jsonString, Shoper.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Keeps the MapView's rendering in step with the activity's pause and resume.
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
		// Covers the early-finish path, where onCreate returned before a MapView was created.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
	
}

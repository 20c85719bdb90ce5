/*
 * Shows a map of shops whose list arrives as a JSON string in the launching intent, with optional
 * "posX"/"posY" extras giving a point to center on and mark. onCreate reads the extras first,
 * because initMap needs them to build the MapView before the layout exists. initView then puts
 * that MapView into the layout and gets the map, and the later steps draw on that map. Each shop
 * marker stores the shop's list index as its z-index, and a marker tap reads it back to fill a
 * pop-up from the same list; tapping the pop-up opens that shop's details.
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
import com.example.android_rentatia.R;
import com.example.util.ToolUtil;
import com.rentatia.domain.Shoper;

import java.util.List;

public class ShoperMap extends BaseActivity{
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;	
	private MapView mMapView;
	private LinearLayout view; 
	private String posX, posY;
	private List<Shoper> list;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before initMap because the map's starting center is fixed when the
        // MapView is constructed.
        posX=getIntent().getStringExtra("posX");
        posY=getIntent().getStringExtra("posY");
        initMap();
        setContentView(R.layout.shoplist_activity);
    	initData();
        initCommen();
        setTitleText("地图展示");
        initView();
        initMyLocationOverlay();
        initShops();
    }
    
    private void initMap() {
		// posX is passed as latitude and posY as longitude; when either is blank the map opens
		// with default options instead.
		if (ToolUtil.isNotBlank(posX)&&ToolUtil.isNotBlank(posY)) {
			LatLng p = new LatLng(Double.valueOf(posX),Double.valueOf(posY));
			mMapView = new MapView(this,
					new BaiduMapOptions().mapStatus(new MapStatus.Builder()
			.target(p).build()));
		} else {
			mMapView = new MapView(this, new BaiduMapOptions());
		} 

	}
    private void initView(){
    	view=(LinearLayout)findViewById(R.id.view);
    	// The MapView is built in code rather than inflated, so it only joins the screen here, and
    	// mBaiduMap stays null until this runs; initMyLocationOverlay and initShops must come
    	// after it.
    	view.addView(mMapView);
    	mBaiduMap=mMapView.getMap();
    	mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
		// Zoom level 14 is applied after creation, so it replaces the zoom of the starting status
		// while keeping the center set in initMap.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);  
		mBaiduMap.setMapStatus(msu);  
    }
    private void  initMyLocationOverlay(){
    	// no position passed in, nothing to mark
    	if (ToolUtil.isBlank(posX)||ToolUtil.isBlank(posY)) {
			return;
		}
    	LatLng point=new LatLng(Double.valueOf(posX), Double.valueOf(posY));
		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);  
		OverlayOptions option=new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
    }
    private void initShops(){
    	String jsonString=getIntent().getStringExtra("json");
    
    	try {
			// If parsing throws, list stays null, the error is only printed, and neither shop
			// markers nor the click listener are added.
			list=JSONObject.parseArray(jsonString, Shoper.class);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	  if (list != null) {
    		// One descriptor is shared by every shop marker.
    		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);  
    		for (int i = 0; i < list.size(); i++) {
    			Shoper shop =list.get(i);
    			// A shop without coordinates gets no marker.
    			if (ToolUtil.isBlank(shop.posX) || ToolUtil.isBlank(shop.posY)) {
    				continue;
    			}
    			// As in initMap, posX is the latitude. Example: a shop at index 3 gets zIndex 3,
    			// so a later tap on it reads back 3 and uses list.get(3).
    			LatLng point=new LatLng(Double.valueOf(shop.posX), Double.valueOf(shop.posY));
    			// the z-index doubles as the shop's position in the list
    			OverlayOptions option=new MarkerOptions().position(point).icon(bitmap).zIndex(i);
    			mBaiduMap.addOverlay(option);
    		}
    		 mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					  @Override
					  public boolean onMarkerClick(final Marker marker) {
					final int position=marker.getZIndex();
					  View pop=getPopView(position);
					      LatLng ll = marker.getPosition();
					      // The marker's location is converted to screen pixels, moved 47 pixels
					      // up, and converted back, so the info window's anchor is offset by a
					      // fixed pixel distance at any zoom level.
					      Point p =  mBaiduMap.getProjection().toScreenLocation(ll);
					      p.y -= 47;
					      LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p); 
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {               
                			@Override
                			public void onInfoWindowClick() {
                     			// position is captured per tap, so the window opens details for
                     			// the shop that was tapped, passing its id and coordinates on.
                     			mBaiduMap.hideInfoWindow();
                     			Shoper shoper=list.get(position);
                     			Intent intent = new Intent(ShoperMap.this,GoodsDetails.class);
                    			intent.putExtra("shopId",shoper.shopId);
        						intent.putExtra("posX", shoper.posX);
        						intent.putExtra("posY", shoper.posY);
        						startActivity(intent);
                    			 }
                    			};
                    	mInfoWindow = new InfoWindow(pop, llInfo,listener);
                        mBaiduMap.showInfoWindow(mInfoWindow);
                        // Returning true marks the tap as handled.
                        return true;
					  }

	});
		}
	}
    private View getPopView(int position){
    	    // A new view is inflated for each tap; position indexes into list, which holds for
    	    // shop markers because their z-index is their list index.
    	    View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mpop_view, null);
    	    TextView textView = (TextView)popView.findViewById(R.id.shopname);
    	    RatingBar ratingBar=(RatingBar)popView.findViewById(R.id.ratingBar1);
    	    ratingBar.setRating(list.get(position).score);
    	    textView.setText(list.get(position).shopName);
    	    return popView;
    }
    private void initData() {
	}
    @Override
    protected void onPause() {
    	// Since the activity owns the MapView it created, it forwards pause, resume and destroy to
    	// it.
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
    	mMapView.onDestroy();
    	super.onDestroy();
    }
}

/*
 * Shows a Baidu map in the layout's view container. The map is centred on the point from the
 * posX/posY string extras, with a marker there, or on the latitude and longitude kept in
 * MainApplication when that point is not given. The MapView is built in code and receives the
 * pause, resume and destroy callbacks, so the map follows the activity's lifecycle.
 */
package ditu;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.example.android_rentatia.BaseActivity;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;
import com.example.util.ToolUtil;

/**
 * Map centred on the point given as "posX" (latitude) / "posY" (longitude) string extras, with a
 * marker on it; without them the map centres on the device.
 */
public class MyMapActivity extends BaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String posX = getIntent().getStringExtra("posX");
		String posY = getIntent().getStringExtra("posY");
		setContentView(R.layout.ditu);
		initCommen();
		setTitleText("商家位置");
		// Both extras must pass ToolUtil.isNotBlank. If either fails, the map centres on the
		// application's stored location and no marker is drawn.
		boolean given = ToolUtil.isNotBlank(posX) && ToolUtil.isNotBlank(posY);
		MainApplication app = MainApplication.getApplication();
		// Double.valueOf throws NumberFormatException for text that is not a number, and that
		// would abort onCreate.
		LatLng point = given ? new LatLng(Double.valueOf(posX), Double.valueOf(posY))
				: new LatLng(app.latitude, app.longitude);
		mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(point).build()));
		if (given) {
			mMapView.getMap().addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		}
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		((LinearLayout) findViewById(R.id.view)).addView(mMapView);
	}

	@Override
	protected void onPause() {
		// mMapView is assigned in onCreate, which Android always runs before pause, resume or
		// destroy. Each call reaches the map before the superclass.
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

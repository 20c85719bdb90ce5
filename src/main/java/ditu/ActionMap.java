package ditu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.android_rentatia.MainApplication;
import com.example.android_rentatia.R;

/**
 * Shows an activity's address (the "address" extra) above a map centred on the device's last
 * position.
 */
public class ActionMap extends Activity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ditu_2);
		((TextView) findViewById(R.id.titleText)).setText(getIntent().getStringExtra("address"));
		findViewById(R.id.fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MainApplication app = MainApplication.getApplication();
		mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder()
				.target(new LatLng(app.latitude, app.longitude)).build()));
		((LinearLayout) findViewById(R.id.view)).addView(mMapView);
		mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(14));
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
		mMapView.onDestroy();
		super.onDestroy();
	}
}

package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map: it keeps its centre, zoom and markers, hit-tests taps
 * on the markers and shows an info window as a child view of its MapView. Nothing is drawn.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	/** A tap this close to a marker's point, in pixels, hits the marker. */
	private static final int HIT_RADIUS = 30;

	final MapView view;
	LatLng target;
	float zoom = 12;
	private int mapType = MAP_TYPE_NORMAL;
	private List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private View infoView;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		target = status != null && status.target != null ? status.target : new LatLng(0, 0);
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		zoom = update.zoom;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (overlay instanceof Marker) {
			markers.add((Marker) overlay);
		}
		return overlay;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		Point p = getProjection().toScreenLocation(window.position);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = p.x;
		params.topMargin = p.y;
		infoView = window.view;
		infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		view.addView(infoView, params);
	}

	public void hideInfoWindow() {
		if (infoView != null) {
			view.removeView(infoView);
			infoView = null;
		}
	}

	/**
	 * A tap at (x, y): the nearest marker within HIT_RADIUS goes to the click listener.
	 */
	void onTap(int x, int y) {
		Marker hit = null;
		double best = HIT_RADIUS;
		for (Marker marker : markers) {
			Point p = getProjection().toScreenLocation(marker.getPosition());
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= best) {
				best = d;
				hit = marker;
			}
		}
		if (hit != null && markerClickListener != null) {
			markerClickListener.onMarkerClick(hit);
		}
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}

/*
 * Baidu MapView that remembers the last point passed to animateTo and a zoom-controls flag, so an
 * activity can save and restore them; it can also report long presses. The onSaveInstanceState and
 * onRestoreInstanceState methods here take a Bundle and are not the View callbacks, so the owning
 * activity has to call them itself.
 */
package com.rallefen.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import unnamed.MapOverlay;

/**
 * 百度地图View：在SDK的MapView上记住中心点，随页面保存和恢复
 */
public class BDMapView extends MapView {

	private GeoPoint center;

	private boolean builtInZoomControls;

	public BDMapView(Context context) {
		super(context);
	}

	public BDMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private GestureDetector longPressDetector;

	/**
	 * 地图长按时把按下的屏幕坐标交给listener
	 */
	public void setOnLongClickListener(final MapOverlay.LongPressListener listener) {
		longPressDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector follow the rest of the gesture and
				// detect the long press.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				listener.onLongPress(e.getX(), e.getY());
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (longPressDetector != null) {
			boolean handled = longPressDetector.onTouchEvent(event);
			// The map always sees the event too, so panning and zooming keep working while long
			// presses are watched.
			return super.onTouchEvent(event) || handled;
		}
		return super.onTouchEvent(event);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * 地图移动到指定点
	 */
	public void animateTo(GeoPoint point) {
		center = point;
		// GeoPoint stores microdegrees; for example, 39915000 becomes 39.915.
		getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6)));
	}

	public void onSaveInstanceState(Bundle outState) {
		if (center != null) {
			outState.putIntArray("BDMapView.center", new int[] { center.getLatitudeE6(), center.getLongitudeE6() });
		}
		outState.putBoolean("BDMapView.zoomControls", builtInZoomControls);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		int[] saved = savedInstanceState.getIntArray("BDMapView.center");
		if (saved != null) {
			animateTo(new GeoPoint(saved[0], saved[1]));
		}
		// Keeps the current flag when the bundle holds no saved value.
		builtInZoomControls = savedInstanceState.getBoolean("BDMapView.zoomControls", builtInZoomControls);
	}

	public void destroy() {
		onDestroy();
	}
}

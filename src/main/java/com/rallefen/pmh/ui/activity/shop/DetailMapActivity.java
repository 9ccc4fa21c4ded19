/*
 * Shows a map of the place passed as MapShowData, with a back button and a button that jumps to
 * the position stored in PMHApplication. onCreate builds the views and the map, then startLocating
 * runs initViews again, draws the passed data and subscribes to LocationManager. Each location fix
 * replaces the overlays with a single current-position marker, moves the map there and saves the
 * fix in PMHApplication. onDestroy removes that listener, and the lifecycle callbacks forward to
 * the map view.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.map.BDMapView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.ui.activity.ActivityMapBase;

import unnamed.LogUtil;
import unnamed.LocationManager;
import unnamed.MapLocator;
import unnamed.MapOverlayHelper;
import unnamed.MapShowData;
import unnamed.ViewSwitcher;

public class DetailMapActivity extends ActivityMapBase {

	private MapLocator locator;
	private MapOverlayHelper overlayManager;
	private BDMapView mapView;
	private float centerX;
	private float centerY;
	private ViewSwitcher.SwitchListener switchListener;

	private LocationManager.LocationListener locationListener;

	// 当前位置
	private GeoPoint currentGeoPoint;
	private Resources resources;
	/**
	 * 存储要显示的地图对象
	 */
	private MapShowData mapShowData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		// 初始化界面元素
		initialize();
		// Needs overlayManager and locationListener, which initMap creates, so it must come after
		// initialize.
		startLocating();
	}

	/**
	 * 初始化界面元素
	 */
	private void initialize() {
		initViews();
		initMap();
	}
	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.destroy();
		// 注销定位通知监听
		LocationManager.getInstance().removeListener(locationListener);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 获取显示的地点
		mapShowData = (MapShowData) getIntent().getExtras().get("MapShowData");

		// 返回按钮
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftTitle = (TextView)findViewById(R.id.tv_title_with_back_left);
		mapView = (BDMapView) findViewById(R.id.mapViewDemo); // 获取mapView的引用
		// 标题
		TextView tv = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		// 定位
		LinearLayout locateLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView locateOpt = (TextView)findViewById(R.id.tv_title_with_right);
		leftTitle.setBackgroundResource(R.drawable.back_btn_bk);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// 返回
				finish();
			}
		});
		backLayout.setVisibility(View.VISIBLE);
		// 显示标题
		tv.setText(mapShowData.title);
		tv.setVisibility(View.VISIBLE);
		tv.requestFocus();
		
		
		locateOpt.setBackgroundResource(R.drawable.btn_locate_drawable);
		locateLayout.setVisibility(View.VISIBLE);
		locateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Coordinates are scaled by 1E6 and truncated to int, so latitude 31.5 becomes
				// 31500000. Any exception is only logged.
				try {
					// 地图移动到当前位置
					currentGeoPoint = new GeoPoint(
							(int) (PMHApplication.currentLatitude * 1E6),
							(int) (PMHApplication.currentLongitude * 1E6));
					overlayManager.showCurrentLocation(currentGeoPoint);
				} catch (Exception ex) {
					LogUtil.logException("DetailActivity", ex);
				}
			}
		});
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		overlayManager = new MapOverlayHelper(mapView);
		resources = getResources();

		locator = new MapLocator();
		Display display = getWindowManager().getDefaultDisplay();
		// Half the default display size in pixels; a display 1080 wide gives centerX 540.0. Both
		// values are passed to locator.init below.
		centerX = display.getWidth() / 2f;
		centerY = display.getHeight() / 2f;

		locationListener = new LocationManager.LocationListener() {

			@Override
			public void onLocated(final Address location, AreaModel areaModel) {
				// A null areaModel keeps whatever area PMHApplication already holds.
				if (areaModel != null) {
					PMHApplication.areaModel = areaModel;

				}

				if (location != null) {
					currentGeoPoint = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					PMHApplication.saveLocation(location.getLatitude(),
							location.getLongitude(), location.getAddress());
					// 地图移动到当前位置
					overlayManager.clearOverlay();
					overlayManager.addOverlay(
							currentGeoPoint,
							getResources().getDrawable(R.drawable.map_me), 0);
					overlayManager.moveTo(currentGeoPoint);
				} else {
					// With no location only a toast appears, and the map stays where it is.
					Toast.makeText(DetailMapActivity.this,
							resources.getString(R.string.locate_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		mapView.setBuiltInZoomControls(true);

		
		switchListener = new ViewSwitcher.SwitchListener() {
			@Override
			public void onViewSwitched(final View preView, final View newView) {
				// Replaces the whole activity content with the incoming view.
				setContentView(newView);
			}

			@Override
			public void onPageChanged(final int newPageId) {
				// Any page change turns the locator off.
				locator.setEnabled(false);
			}
		};
		locator.init(centerX, centerY, switchListener);

	}

	/**
	 * 开始定位
	 */
	public void startLocating() {

		// Runs initViews a second time after initialize, so MapShowData is read again and the
		// title bar listeners are set again.
		initViews();

		// 清空所有标记
		overlayManager.clearOverlay();
		overlayManager.showData(mapShowData);
		// The listener is added last, after the passed data is drawn, and onDestroy removes it.
		LocationManager.getInstance().addListener(locationListener);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view's state goes into the same bundle as the activity's and is read back in
		// onRestoreInstanceState.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

}

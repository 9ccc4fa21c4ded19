/*
 * Shows one shop on a Baidu map, using latitude, longitude, name and address taken from the
 * Intent. The shop coordinates go into a MyLocationData, so the map's location marker is drawn at
 * the shop and not at the device. onCreate runs readIntentData, initViews, initMap and
 * moveToShopLocation in that order, since each step uses fields set by the one before. A shade
 * view covering the map is hidden one second after each resume. The route button opens Baidu web
 * navigation from the application's stored current position to the shop, after a network check.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.TitleBarHelper;

/**
 * Name: ShopPositionActivity
 * Description: 显示收藏商铺的地图位置
 */
public class ShopPositionActivity extends ActivityBase {
    // =========================================================
    // Constants
    // =========================================================
    private static String logTag = "ShopPositionActivity";

    // =========================================================
    // Fields
    // =========================================================

    // 地图视图
    private MapView mapView;

    // 图层
    private BaiduMap baiduMap;

    /**
     * 纬度
     */
    private double shopLatitude;
    /**
     * 经度
     */
    private double shopLongitude;

    /**
     * 店铺名
     */
    private String shopName;
    /**
     * 店铺地址
     */
    private String shopAddress;

    /**
     * Title bar views; the title text is the shop name and the right button starts navigation.
     */
    private TextView titleView;
    private LinearLayout backButton;
    private LinearLayout routeButton;

    /**
     * 用来延迟隐藏蒙层
     */
    private Handler handler = new Handler();

    /**
     * 当地图重新加载展现的时候，替换操作
     */
    private TextView shadeLayer;

    /**
     * Built from the shop's coordinates, not a GPS fix; it places the marker and also gives the
     * navigation end point.
     */
    private MyLocationData myLocationData;

    // =========================================================
    // Methods for/from SuperClass/Interfaces
    // =========================================================

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the map and title bar views.
        setContentView(R.layout.shop_position_layout);
        // 读取参数
        readIntentData();
        initViews();
        initMap();
        moveToShopLocation();
    }

    /**
     * 读取参数
     */
    private void readIntentData() {
        Intent jumpIntent = getIntent();
        // A missing extra gives -1, so the marker and camera would go to latitude -1, longitude
        // -1.
        shopLatitude = jumpIntent.getDoubleExtra("shop_latitude", -1);
        shopLongitude = jumpIntent.getDoubleExtra("shop_longitude", -1);
        myLocationData = new MyLocationData.Builder().direction(0)
                .latitude(shopLatitude).longitude(shopLongitude).build();
        shopName = jumpIntent.getStringExtra("jump_shop_name");
        shopAddress = jumpIntent.getStringExtra("jump_shop_address");
        LogUtil.logDebug(logTag, "mLatitude:" + shopLatitude + ", mLongitude:"
                + shopLongitude + ", mShopName:" + shopName + ", mShopAddress:"
                + shopAddress);
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            // The MapView is paused before the activity itself, and resumed before super.onResume
            // below.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
            // 1000ms后隐藏蒙层
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    shadeLayer.setVisibility(View.GONE);
                }

            }, 1000);
        }
        super.onResume();
    }

    public void moveToShopLocation() {
        // Needs the location layer that initMap enables; otherwise this data is not drawn.
        baiduMap.setMyLocationData(myLocationData);

        // Two animations in turn: zoom to level 17, then center on the shop's LatLng.
        MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(17);
        baiduMap.animateMapStatus(zoomTo);
        LatLng cenpt = new LatLng(shopLatitude, shopLongitude);
        // 移动到我们的经纬度
        MapStatusUpdate cenptu = MapStatusUpdateFactory.newLatLng(cenpt);
        baiduMap.animateMapStatus(cenptu);
    }

    private void initMap() {

        // mapView comes from initViews, so initMap must run after it.
        baiduMap = mapView.getMap();
        // 设置地图模式
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        UiSettings uiSettings = baiduMap.getUiSettings();
        // 设置指南针
        uiSettings.setCompassEnabled(true);
        // 是否允许缩放手势
        uiSettings.setZoomGesturesEnabled(true);
    }

    // =========================================================
    // Methods
    // =========================================================
    private void initViews() {
        TitleBarHelper.setTitle(this,
                getResources().getString(R.string.ana_id_shop_map_activity_name));
        initTitleBar();
        // 获取地图试图
        mapView = (MapView) findViewById(R.id.bmapView);
        shadeLayer = (TextView) this.findViewById(R.id.shade_layer);
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        backButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        routeButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        TextView showRouteTextView = (TextView) findViewById(R.id.tv_title_with_right);

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        routeButton.setVisibility(View.VISIBLE);

        // Uses shopName read in readIntentData, which is why the Intent is read before the views
        // are set up.
        titleView.setText(shopName);
        showRouteTextView.setText(getString(R.string.show_route));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast(R.string.ana_id_shop_position_back);
                finish();
            }
        });

        routeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showToast(R.string.ana_id_shop_position_route);
                // Without a network only a message is shown and navigation is not started.
                if (!NetworkUtil.isNetworkAvailable()) {
                    showMessage(getString(R.string.network_is_not_available));
                } else {
                    // Any exception from starting navigation is logged as a warning and the page
                    // stays open.
                    try {
                        startNavigation();
                    } catch (Exception e) {
                        LogUtil.logWarnThrowable(logTag, e);
                    }
                }
            }
        });
    }

    // 返回按钮
    public void onBackPressed() {
        super.onBackPressed();
        // Sends the same toast as the back button in the title bar, after the default back
        // handling.
        showToast(R.string.ana_id_shop_position_back);
    }

    private void startNavigation() {
        if (myLocationData != null) {
            // The start point is the current position kept in static fields on PMHApplication.
            LatLng pt1 = new LatLng(PMHApplication.currentLatitude,
                    PMHApplication.currentLongitude);
            // The end point is the shop coordinates stored in myLocationData.
            LatLng pt2 = new LatLng(myLocationData.latitude, myLocationData.longitude);
            NaviPara mParams = new NaviPara();
            mParams.startPoint = pt1;
            mParams.endPoint = pt2;
            BaiduMapNavigation.openWebBaiduMapNavi(mParams, this);
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        // After destroy the field is nulled, so the null checks in onPause and onResume skip the
        // map.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroy();
    }
}

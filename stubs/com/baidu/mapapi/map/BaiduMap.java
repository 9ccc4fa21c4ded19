// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap (the SDK can't be had here): the state of
// one MapView (type, centre, zoom, "my location" layer), kept as given; changes redraw the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    LatLng center;
    float zoom = 12;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.postInvalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        view.postInvalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
        view.postInvalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        view.postInvalidate();
    }

    public Projection getProjection() {
        return new Projection(this, view);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}

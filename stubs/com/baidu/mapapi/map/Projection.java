// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Projection (the SDK can't be had here): screen pixels
// to map coordinates for a MapView, from its centre and zoom on a Web-Mercator map of 256-pixel tiles.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap map;
    private final MapView view;

    Projection(BaiduMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng center = map.center != null ? map.center : new LatLng(0, 0);
        double worldSize = 256 * Math.pow(2, map.zoom) * view.getResources().getDisplayMetrics().density;
        double centerX = (center.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(center.latitude));
        double centerY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        double x = centerX + point.x - view.getWidth() / 2.0;
        double y = centerY + point.y - view.getHeight() / 2.0;
        double longitude = x / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }
}

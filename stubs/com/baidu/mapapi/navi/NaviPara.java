// Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.NaviPara (the SDK can't be had here): the start and
// end of a route for BaiduMapNavigation.
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {
    public LatLng startPoint;
    public LatLng endPoint;
}

// Stand-in for the Baidu map SDK's com.baidu.mapapi.navi.BaiduMapNavigation (the SDK and Baidu's web
// navigation can't be had here): openWebBaiduMapNavi hands the route's end point to whatever map app the
// device has, through a geo: intent, and throws when a point is missing, as the SDK does.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
        if (para == null || para.startPoint == null || para.endPoint == null) {
            throw new IllegalArgumentException("start and end point are required");
        }
        String end = para.endPoint.latitude + "," + para.endPoint.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + end + "?q=" + end));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

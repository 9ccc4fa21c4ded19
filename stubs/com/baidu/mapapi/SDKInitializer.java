// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the SDK can't be had here): the stand-in
// map has no engine to start, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}

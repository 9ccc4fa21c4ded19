// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the SDK and its platforms can't be had here).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}

package unnamed;

import android.content.Context;
import android.text.format.Formatter;

/**
 * APP 初始化
 */
public class AppInitHelper {

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context){
        // A null context skips initialization silently; no error reaches the caller.
        if (context != null) {
            CacheCleaner.clearCache(context);
        }
    }

    /**
     * 缓存大小, e.g. "12.34 kB"; "" when context is null
     */
    public static String getCacheSize(Context context) {
        return context != null ? Formatter.formatFileSize(context, CacheCleaner.getCacheSize(context)) : "";
    }

    /**
     * 获取设备标识，context为空时返回空串
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        return context!=null? DeviceInfo.getDeviceId(context) : "";
    }
}

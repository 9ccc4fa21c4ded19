/*
 * Passes page names and events on to the AnalyticsTracker instance for the given context, and
 * keeps no state of its own.
 */
package unnamed;

import android.content.Context;

/**
 * 页面统计：页面名称与事件交给AnalyticsTracker
 */
public class TitleBarHelper {

	/**
	 * 记录页面名称
	 */
	public static void setTitle(Context ctx, String pageName) {
		AnalyticsTracker.getInstance(ctx).sendView(ctx, pageName);
	}

	/**
	 * 记录事件
	 */
	public static void onEvent(Context ctx, String category, String label, int value) {
		AnalyticsTracker.getInstance(ctx).sendEvent(ctx, category, label, value);
	}
}

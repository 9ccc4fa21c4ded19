package unnamed;

import android.view.View;

/**
 * 地图页面的视图切换：切换时把新视图交给页面显示，并通知页面切换完成。
 */
public class ViewSwitcher {

	/** 视图切换监听 */
	public interface SwitchListener {
		/** preView换成newView，newView成为页面的内容 */
		void onViewSwitched(View preView, View newView);

		/** 切换到了newPageId页 */
		void onPageChanged(int newPageId);
	}
}

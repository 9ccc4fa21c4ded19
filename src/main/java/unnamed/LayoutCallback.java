/*
 * Callback that receives a ScrollableView's layout bounds.
 */
package unnamed;

/**
 * 布局回调函数
 * */
public interface LayoutCallback {

	public void onLayout(ScrollableView widget, int left, int top, int right,
			int bottom);

}

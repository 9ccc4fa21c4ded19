/*
 * A pull-to-refresh handler that also supplies list data for PullListAdapter, along with scroll
 * and fling callbacks for the list body.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import m.framework.ui.widget.pulltorefresh.PullToRefreshView;

public abstract class PullListHandler extends PullRefreshHandler {
	public PullListHandler(PullToRefreshView parent) {
		super(parent);
	}
	
	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	public abstract void onScroll(ScrollableView view, int firstVisibleItem,
                                  int visibleItemCount, int totalItemCount);
	
	public abstract boolean isFling();
	
}

/*
 * Base class for the content shown inside a PullToRefreshView. It keeps the parent view and its
 * context, and subclasses provide the header, the body, pull progress and refresh requests.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import m.framework.ui.widget.pulltorefresh.PullToRefreshView;

public abstract class PullRefreshHandler {	
	private Context context;
	private PullToRefreshView pullView;
	
	public PullRefreshHandler(PullToRefreshView parent) {
		// The context is taken from the parent once, at construction.
		this.context=parent.getContext();
		this.pullView=parent;
	}	
	
	protected PullToRefreshView getParent(){
		return this.pullView;
	}
	
	public void notifyDataSetChanged(){
		pullView.a();
	}
	
	public Context getContext()
	{
		return context;
	}
	
	public abstract void onPullDown(int dragHeight);

	public abstract void onRequest();
	
	public abstract boolean isPullReady();

	public abstract ScrollableView getBodyView();
	
	public abstract View getHeaderView();
	
	public void onReversed(){}
}

/*
 * Pull-to-refresh container around a GridView; all drag handling lives in the base class.
 */
package com.rallefen.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 下拉刷新、上拉加载更多的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Built from the container's own XML attributes, so grid attributes declared on the
		// container apply to the grid.
		return new GridView(context, attrs);
	}
}

/*
 * Vertical container that stacks a hidden header, the list with an optional empty view over it,
 * and a hidden footer, and turns drags at the ends of the list into refresh or load-more requests.
 * A drag is intercepted once it passes the touch slop at the top (down) or the bottom (up). The
 * header or footer then grows by half the finger travel, and on release the code either calls the
 * listener or collapses the indicator. While refreshing is set, no new drag can start, until the
 * caller ends loading with onRefreshComplete or setHasMoreData.
 */
package com.rallefen.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.pmh.R;

/**
 * 下拉刷新、上拉加载更多的列表容器：上方是下拉时出现的头部，中间是列表（和无数据时的空View），下方是上拉时出现的尾部。
 * 在列表顶部下拉并松开时回调 onRefresh()，在列表末尾上拉并松开时回调 onLoadMore()（还有更多数据时）。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** 刷新模式 */
	public enum Mode {
		/**
		 * BOTH allows both directions; DISABLED allows neither, and onTouchEvent then refuses the
		 * gesture.
		 */
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	/** 刷新监听：下拉刷新和上拉加载更多 */
	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Values of pulling: no drag yet, header drag, footer drag.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private final T refreshableView;
	private final FrameLayout listWrapper;
	private View emptyView;
	private final LinearLayout headerView;
	private final LinearLayout footerView;
	private final TextView headerText;
	private final TextView footerText;
	private final ProgressBar headerProgress;
	private final ProgressBar footerProgress;

	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private OnRefreshListener onRefreshListener;
	private boolean hasMoreData = true;
	private boolean refreshing;
	/** 当前拖动的方向 */
	private int pulling = PULL_NONE;
	private float downY;
	private final int touchSlop;
	/** 拖动超过这个距离松开才刷新 */
	private final int releaseDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp: at density 2 that is 120 px, and since the pull distance is half the finger
		// travel, the finger must move 240 px.
		releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);

		headerView = createIndicator(context);
		// createIndicator adds the progress bar first and the text second, and these casts rely on
		// that order.
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		headerText = (TextView) headerView.getChildAt(1);
		footerView = createIndicator(context);
		footerProgress = (ProgressBar) footerView.getChildAt(0);
		footerText = (TextView) footerView.getChildAt(1);

		refreshableView = createRefreshableView(context, attrs);
		// 列表沿用XML里的属性，id换掉，避免和本控件的id重复
		refreshableView.setId(android.R.id.list);
		listWrapper = new FrameLayout(context);
		listWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		addView(headerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The indicators start at zero height, and the list wrapper takes all remaining height
		// through weight 1.
		addView(listWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** 创建被包装的列表 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private LinearLayout createIndicator(Context context) {
		LinearLayout indicator = new LinearLayout(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setVisibility(View.GONE);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		indicator.setPadding(0, padding, 0, padding);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		indicator.addView(progress);
		TextView text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		indicator.addView(text);
		return indicator;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** 设置列表为空时显示的View，它替换之前设置的空View */
	public void setEmptyView(View view) {
		if (emptyView != null) {
			listWrapper.removeView(emptyView);
		}
		emptyView = view;
		if (view != null) {
			// A view still attached elsewhere is detached first, since a view can have only one
			// parent.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			listWrapper.addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The list itself switches between showing the empty view and showing its own items.
		refreshableView.setEmptyView(view);
	}

	public View getEmptyView() {
		return emptyView;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * true：显示刷新中的头部并回调 onRefresh()（自动刷新）；false：收起头部，不回调，由调用者自己加载。
	 */
	public void setHeaderVisible(boolean visible) {
		if (visible) {
			refreshing = true;
			showIndicator(headerView, headerProgress, headerText, R.string.pull_to_refresh_refreshing_label, true);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			// Hiding leaves refreshing set; only onRefreshComplete or setHasMoreData clear it.
			hideIndicator(headerView);
		}
	}

	/** 刷新或加载结束，收起头部和尾部 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = PULL_NONE;
		hideIndicator(headerView);
		hideIndicator(footerView);
	}

	/** 加载结束，并设置是否还有下一页：没有时上拉只提示没有更多数据 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		// Also ends the current load, so callers need not call onRefreshComplete as well.
		onRefreshComplete();
	}

	private void showIndicator(LinearLayout indicator, ProgressBar progress, TextView text, int textResId,
			boolean loading) {
		// loading shows the spinner for an active refresh; during a drag only the text shows.
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		text.setText(textResId);
		indicator.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		indicator.setVisibility(View.VISIBLE);
		indicator.requestLayout();
	}

	private void hideIndicator(LinearLayout indicator) {
		indicator.getLayoutParams().height = 0;
		indicator.setVisibility(View.GONE);
		indicator.requestLayout();
	}

	private boolean isAdapterEmpty() {
		Adapter adapter = refreshableView.getAdapter();
		return adapter == null || adapter.isEmpty();
	}

	/** 列表是否在顶部（空列表也算） */
	private boolean isAtTop() {
		// An empty list, or one with no rows laid out yet, counts as being at the top, so it can
		// always be pulled down.
		if (isAdapterEmpty() || refreshableView.getChildCount() == 0) {
			return true;
		}
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	/** 列表是否已滚到最后一项的底部 */
	private boolean isAtBottom() {
		// An empty list is never at the bottom, so a pull up needs at least one item.
		if (isAdapterEmpty() || refreshableView.getChildCount() == 0) {
			return false;
		}
		int count = refreshableView.getAdapter().getCount();
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}

	/** 判断这次拖动能否开始下拉或上拉 */
	private int checkPull(float dy) {
		if (refreshing) {
			return PULL_NONE;
		}
		// dy is the finger travel since ACTION_DOWN; with a touch slop of 16 px, 20 px downward at
		// the top starts a header drag.
		if (dy > touchSlop && mode.canPullDown() && isAtTop()) {
			return PULL_DOWN;
		}
		if (dy < -touchSlop && mode.canPullUp() && isAtBottom()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulling == PULL_NONE) {
				pulling = checkPull(ev.getY() - downY);
			}
			break;
		default:
			break;
		}
		// Once a direction is chosen, the list loses the gesture and the remaining events arrive
		// in onTouchEvent.
		return pulling != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子View接收时（如空View），这里接着处理后续事件
			downY = ev.getY();
			pulling = PULL_NONE;
			return mode != Mode.DISABLED && !refreshing;
		case MotionEvent.ACTION_MOVE:
			if (pulling == PULL_NONE) {
				pulling = checkPull(dy);
			}
			onPull(Math.abs(dy) / 2);
			return pulling != PULL_NONE;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift counts as a release; ACTION_CANCEL always collapses, whatever the
			// distance.
			boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= releaseDistance;
			int pulled = pulling;
			pulling = PULL_NONE;
			onRelease(pulled, released);
			return pulled != PULL_NONE;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** 拖动中：头部或尾部跟着手指拉开，提示松开即可刷新 */
	private void onPull(float distance) {
		boolean release = distance >= releaseDistance;
		if (pulling == PULL_DOWN) {
			showIndicator(headerView, headerProgress, headerText,
					release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label, false);
			// Set after showIndicator has requested layout, so the pending layout pass uses this
			// height instead of WRAP_CONTENT.
			headerView.getLayoutParams().height = (int) distance;
		} else if (pulling == PULL_UP) {
			// Without more data the footer only says so, whatever the distance.
			int label = !hasMoreData ? R.string.no_more_data
					: release ? R.string.pull_to_refresh_from_bottom_release_label
							: R.string.pull_to_refresh_from_bottom_pull_label;
			showIndicator(footerView, footerProgress, footerText, label, false);
			footerView.getLayoutParams().height = (int) distance;
		}
	}

	/** 松开：拉够距离就刷新（或加载下一页），否则收起 */
	private void onRelease(int pulled, boolean released) {
		if (pulled == PULL_DOWN && released) {
			setHeaderVisible(true);
		} else if (pulled == PULL_UP && released && hasMoreData) {
			refreshing = true;
			showIndicator(footerView, footerProgress, footerText,
					R.string.pull_to_refresh_from_bottom_refreshing_label, true);
			if (onRefreshListener != null) {
				onRefreshListener.onLoadMore();
			}
		} else if (pulled != PULL_NONE && !refreshing) {
			onRefreshComplete();
		}
	}
}

/*
 * Base for paged list screens with a pull-to-refresh list, which swap the whole content view
 * between a list layout, a no-data empty view and a network-error page. A pull-down resets
 * pageIndex to 0 and a pull-up keeps it, and both call the subclass's requestData. Results reach
 * the list through sendHandlerMessage, where what 100 carries data and -100 a failure. showData
 * replaces or appends to dataList, advances pageIndex and decides from the page size whether more
 * pages exist. Views are inflated lazily, so setListAdapter needs the list layout to exist first.
 */
package com.rallefen.pmh.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ApiResponse;

public abstract class ListRefreshActivity<T> extends ActivityBase
{

	/** 当前的页码 */
	private int pageIndex;

	/** 是否有更多的数据 */
	private boolean hasMore;

	/** 每页的数量 */
	private int pageSize;

	private PullToRefreshListView pullListView;

	/** 列表的数据 */
	private List<T> dataList = new ArrayList<T>();

	private BaseAdapter adapter;

	public View networkErrorView;

	/** 当都没有数据时如果还是显示ListView页面的话，值为true */
	private boolean keepEmptyView;

	public View noDataView;

	private int titleResId;

	private int listLayoutResId;

	public View listLayoutView;

	private boolean showBack = true;

	/**
	 * 列表为空且网络可用时，是否在onResume()中自动显示列表页面并刷新，默认为true
	 */
	private boolean autoRefresh = true;

	public void onResult(ApiResponse serviceResult)
	{
	}

	/**
	 * Stays true until the first what-100 message, so a failure before any data has loaded shows
	 * the full network-error page instead of calling showResultError.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * 显示网络错误页面
	 */
	protected void showNetworkError()
	{
		if (networkErrorView == null)
		{
			createNetworkErrorView();
		}
		setContentView(networkErrorView);
	}

	/**
	 * 设置返回按钮是否显示，必须在showNoData()等函数之前调用
	 */
	protected void setShowBack(boolean showBack)
	{
		this.showBack = showBack;
	}

	/**
	 * 显示列表页面
	 */
	protected void showListLayout()
	{
		if (listLayoutView == null)
		{
			createListView();
		}
		setContentView(listLayoutView);
	}

	/**
	 * 列表无数据,页面显示无数据情况
	 */
	protected void showNoData()
	{
		if (noDataView == null)
		{
			// noDataView is null only before the first call, so the first call also builds and
			// shows the list layout, which makes pullListView exist for the lines below.
			showListLayout();
		}

		// A fresh no-data view is inflated on every call and set as the list's empty view; pull-up
		// is turned off because there is nothing to page.
		createNoDataView();
		noDataView.setVisibility(View.VISIBLE);
		pullListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		pullListView.setEmptyView(noDataView);
	}

	/**
	 * 是否在onResume()中自动显示列表页面，默认为true
	 */
	public boolean isAutoRefresh()
	{
		return autoRefresh;
	}

	/**
	 * 设置是否在onResume()中自动显示列表页面
	 */
	public void setAutoRefresh(boolean autoRefresh)
	{
		this.autoRefresh = autoRefresh;
	}

	/**
	 * 设置标题和Back按钮
	 * 
	 * @param v
	 */
	protected void initTitleBar(View v)
	{
		LinearLayout title_left_btn = (LinearLayout) v.findViewById(R.id.title_with_back_title_btn_left);
		TextView title_left = (TextView) v.findViewById(R.id.tv_title_with_back_left);
		TextView title_mid = (TextView) v.findViewById(R.id.title_with_back_title_btn_mid);
		// When the back button is hidden no click listener is attached, so the left area does
		// nothing.
		if (showBack)
		{
			title_left.setVisibility(View.VISIBLE);
			title_left_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		else
		{
			title_left.setVisibility(View.GONE);
		}

		if (titleResId > 0)
		{
			title_mid.setText(getText(titleResId));
		}
	}

	/**
	 * 设置titleResId，并更新已创建页面的标题
	 * 
	 * @param resId
	 */
	protected void setTitleResId(int resId)
	{
		titleResId = resId;
		// updateTitle skips views not yet created; those take titleResId from initTitleBar when
		// they are inflated.
		updateTitle(networkErrorView);
		updateTitle(listLayoutView);
	}

	protected void updateTitle(View v)
	{
		if (v != null)
		{
			TextView title_mid = (TextView) v.findViewById(R.id.title_with_back_title_btn_mid);
			if (title_mid != null && titleResId > 0)
			{
				title_mid.setText(getText(titleResId));
			}
		}
	}

	/**
	 * 创建网络不可用时显示的View
	 */
	protected void createNetworkErrorView()
	{
		networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		initTitleBar(networkErrorView);
		Button refresh = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without network the button does nothing and the error page stays.
				if (NetworkUtil.isNetworkAvailable())
				{

					showListLayout();
					if (pullListView != null)
						pullListView.setHeaderVisible(true);
				}
			}
		});
	}

	/** 创建PullRefreshView */
	protected void createListView()
	{
		// A layout set through setListLayoutResId must still contain pl_listview and the title bar
		// ids that initTitleBar looks up.
		if (listLayoutResId <= 0)
		{
			listLayoutResId = R.layout.pull_listview_layout;
		}

		listLayoutView = LayoutInflater.from(this).inflate(listLayoutResId, null);
		pullListView = (PullToRefreshListView) listLayoutView.findViewById(R.id.pl_listview);
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		initTitleBar(listLayoutView);

		initRefreshListener();
	}

	/** 设置页面标题的资源 */
	@Override
	public void setTitle(int titleResId)
	{
		// Only records the id for views inflated later; unlike setTitleResId it does not update
		// views that already exist.
		this.titleResId = titleResId;
	}

	public int getPageSize()
	{
		// Any non-positive pageSize, including the default 0, gives 15; showData compares each
		// page's size against this.
		return pageSize <= 0 ? 15 : pageSize;
	}

	public void setListLayoutResId(int listLayoutResId)
	{
		this.listLayoutResId = listLayoutResId;
	}

	protected abstract void requestData();

	/** 为ListView设置适配器 */
	public void setListAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
		// pullListView is created only in createListView, so the list layout must have been
		// created or shown before this call.
		pullListView.getRefreshableView().setAdapter(this.adapter);
	}

	/** 创建无数据的View, 子类重写或者直接用 */
	protected void createNoDataView()
	{
		noDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
		TextView tv = (TextView) noDataView.findViewById(R.id.tv_no_data);
		ImageView iv = (ImageView) noDataView.findViewById(R.id.iv_take_out_no_image);
		ImageView iv2 = (ImageView) noDataView.findViewById(R.id.iv_no_data);
		iv2.setVisibility(View.GONE);
		iv.setVisibility(View.GONE);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getNoDataText());
	}

	/** 无数据时提示的文字, 子类重写 */
	public int getNoDataText()
	{
		return R.string.shop_list_no_data;
	}

	public PullToRefreshListView getPullListView()
	{
		return pullListView;
	}

	public boolean isHasMore()
	{
		return hasMore;
	}

	public void setHasMore(boolean hasMore)
	{
		this.hasMore = hasMore;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public View getListLayoutView()
	{
		return this.listLayoutView;
	}

	public View getNoDataView()
	{
		return this.noDataView;
	}

	public List<T> getDataList()
	{
		return dataList;
	}

	/** 设置刷新和加载更多的监听器 */
	private void initRefreshListener()
	{

		LogUtil.logDebug("ListBaseActivity", "setListener");

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				LogUtil.logDebug("ListBaseActivity", "onPullDownToRefresh");
				// Reset before requestData so the next showData replaces dataList and scrolls to
				// the top; load-more keeps pageIndex, so its results are appended.
				pageIndex = 0;
				if (canRefresh())
					requestData();
			}

			@Override
			public void onLoadMore()
			{
				LogUtil.logDebug("ListBaseActivity", "onPullUpToRefresh");
				requestData();
			}
		});
	}

	/**
	 * 显示数据
	 */
	protected void showData(List<T> list)
	{
		LogUtil.logDebug("ListBaseActivity", "showData:" + list);

		// Example with the default size 15: a refresh returning 15 items replaces the list, keeps
		// more data on and moves pageIndex from 0 to 1; a load-more returning 7 items appends
		// them, turns more data off and sets pageIndex to 2.
		if (pageIndex == 0)
		{
			dataList.clear();
			dataList.addAll(list);
		}
		else
		{
			dataList.addAll(list);
		}
		// adapter is set only by setListAdapter, which must run before the first showData.
		adapter.notifyDataSetChanged();

		if (pageIndex == 0)
		{
			pullListView.getRefreshableView().setSelection(0);
		}

		// Only an empty first page switches to the no-data view; an empty later page keeps the
		// existing items and just ends paging.
		if (!keepEmptyView && dataList.size() == 0 && pageIndex <= 0)
		{
			showNoData();
		}
		else
		{
			pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		if (list.size() < getPageSize())
		{
			// A page shorter than getPageSize means the end was reached; the refresh indicator is
			// completed only in this branch.
			pullListView.onRefreshComplete();
			pullListView.setHasMoreData(false);
		}
		else
		{
			pullListView.setHasMoreData(true);
		}

		if (list.size() > 0)
		{
			// An empty page does not advance pageIndex, so it still points at the same page.
			pageIndex++;
		}
		// Runs last, so the content view is the list layout even after showNoData, whose empty
		// view lives inside that layout.
		showListLayout();

		onDataLoaded();
	}

	protected void onDataLoaded()
	{
	}

	protected boolean canRefresh()
	{
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 列表为空且网络可用时，自动显示列表页面并刷新
		if (isAutoRefresh() && (dataList == null || dataList.isEmpty()))
		{
			// Only an empty list triggers this, so coming back to a screen that already has data
			// leaves it as it is; without network nothing changes.
			if (NetworkUtil.isNetworkAvailable())
			{
				showListLayout();
				if (pullListView != null)
				{
					pullListView.setHeaderVisible(true);
				}
			}
		}
	}

	/** 设置第一页就没有数据时是否还显示ListView页面，默认为false，这样会显示无数据页面 */
	public void setKeepEmptyView(boolean keepEmptyView)
	{
		this.keepEmptyView = keepEmptyView;
	}

	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper and
	 * showData runs there; sendHandlerMessage can therefore be called from a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{

			// onResult sees every message that carries an object, before the handling for its what
			// value.
			if (msg.obj != null)
				onResult((ApiResponse) msg.obj);

			switch (msg.what)
			{
				case 100:
					if (msg.obj != null)
					{
						ApiResponse result = (ApiResponse) msg.obj;

						if ("100".equals(result.code))
						{
							showToast(getString(R.string.off_line_toast));
						}
						// A null data field becomes an empty page, which on the first page leads
						// to the no-data view; otherwise data must hold a List of T for the
						// unchecked cast.
						showData(result.data == null ? new ArrayList<T>() : (List<T>) result.data);
					}
					// Set even when obj is null, so any what-100 message ends the first-load
					// phase.
					firstLoad = false;
					break;
				case -100:
					// 第一次数据加载的时候如果出现网络连接错误，则显示错误页面
					if (firstLoad)
					{
						showNetworkError();
					}
					else
					{
						showResultError((ApiResponse) msg.obj);
					}
					if (pullListView != null)
					{
						pullListView.onRefreshComplete();
					}
					break;
				default:
					break;
			}

			// Runs for every message, including unknown what values.
			setHasMore(false);
		}
	};

	protected void sendHandlerMessage(int what, Object obj)
	{
		// obtainMessage takes a pooled Message already bound to this handler.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

}

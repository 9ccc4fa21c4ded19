/*
 * Shows the user's member cards in a pull-to-refresh grid, one page at a time. loadData runs
 * DataManager.getMemberCards for the current page through AsyncTaskRunner, and its callbacks post
 * a message to handler: code 3 on success, code 1 on error. handleLoadResult then merges the page
 * into memberCards, which the adapter shares, and advances page. The loading flag stops
 * overlapping requests and is cleared only in handler. contentState records whether the main
 * layout (5) or the network-disabled layout (4) is showing, and refreshView, handleLoadResult and
 * the connectivity broadcast swap between them.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.MemberCardListAdapter;
import unnamed.PushResultListener;
import unnamed.ItemData;
import unnamed.DataManager;
import unnamed.DataProcessor;
import unnamed.AsyncTaskRunner;
import unnamed.LogUtil;
import unnamed.NetworkUtil;

public class MyCardPackageActivity extends ActivityBase implements OnClickListener {

	private View contentView;
	private PullToRefreshGridView gridView;
	private MemberCardListAdapter adapter;
	private TextView titleView;
	private LinearLayout backLayout;
	// 当前显示的布局：4 为网络不可用布局，5 为正常内容布局
	private int contentState;

	// 网络不可用布局
	private View networkDisabledView;
	
	// 是否正在加载数据
	private boolean loading;
	
	// 分页索引
	private int page = 1;
	
	// 数据列表
	private List<MemberCardDataModel> memberCards = new ArrayList<MemberCardDataModel>();

	// 是否加载更多数据
	private boolean hasMore = true;
	/**
	 * Used as the grid's empty view, so an empty list shows the "no card" text rather than a blank
	 * grid.
	 */
	private View noDataView;
	/**
	 * Created during field initialisation without a Looper, so it binds to the thread that builds
	 * the activity, and UI updates from the async callbacks run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-attached on every message, so after any response an empty list falls back to the
			// no-data view.
			gridView.setEmptyView(noDataView);
			LogUtil.logDebug("MyCardPackageActivity", "handleMessage, " + msg.what);
			switch (msg.what) {
			case 1:
				LogUtil.logErrorWithToast("MyCardPackageActivity", "获取数据失败", false);
				gridView.onRefreshComplete();
				showResultError((ApiResponse) msg.obj);
				// 加载完数据显示没有数据的View
				if (0 == memberCards.size() && null != adapter) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				refreshView();
				break;
			case 3:
				// A success with no data is handled like an offline result: the network-disabled
				// layout when nothing is loaded, otherwise only a toast.
				if (((ApiResponse) msg.obj).data == null) {
					refreshView();
					break;
				}
				handleLoadResult(msg);
				break;
			}
			// Cleared after every message code, so the next pull, start or broadcast can call
			// loadData again.
			loading = false;
		};
	};
	
	/**
	 * Stops the refresh indicator. With no cards, the whole screen becomes the network-disabled
	 * layout and state 4 is recorded so a later success swaps back. With cards, they stay visible
	 * and only a toast appears.
	 */
	private void refreshView() {
		gridView.onRefreshComplete();
		if (memberCards.isEmpty()) {
			contentState = 4;
			setContentView(networkDisabledView);
		} else {
			showOfflineToast();
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug("MyCardPackageActivity", "onCreate");
		super.onCreate(savedInstanceState);
		inflateContentView();
		setContentView(contentView);
		initViewsAndData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reloads from page 1 on every start, including a return from the detail screen, unless a
	 * request is already running. Resetting page makes handleLoadResult clear the old list rather
	 * than append to it.
	 */
	@Override
	protected void onStart() {
		if (!loading) {
			page = 1;
			loadData();
		}
		super.onStart();
	}
	
	private void initViewsAndData() {
		initViews();
		initNoDataView();
		initTitle();
		bindBackListener();
		initNetworkDisabledView();
	}

	/**
	 * Inflated without a parent because it is set as the whole content view; state 5 marks the
	 * main layout as showing.
	 */
	private void inflateContentView() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.my_card_package, null);
		contentState = 5;
	}

	/**
	 * Load-more is offered only once some cards exist; an empty list allows only pull-down.
	 */
	private void updateRefreshMode() {
		if (memberCards.size() > 0) {
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			gridView.setEmptyView(noDataView);
			gridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
	}

	/**
	 * loading is set before the request starts and reset only by handler, so a second call made
	 * while the first is pending returns at once.
	 */
	private void loadData() {
		if (loading) {
			return;
		}
		loading = true;
		AsyncTaskRunner dataRequest = new AsyncTaskRunner(true);
		dataRequest.execute(this, true, new PushResultListener() {
			@Override
			public void onSuccess(ItemData result) {
				LogUtil.logDebug("MyCardPackageActivity", "RESULT_CODE_SUCCESS");
				Message msg = handler
						.obtainMessage(3, result);
				handler.sendMessage(msg);
			}

			@Override
			public ApiResponse onAsyncRun() {
				// Reads page when the callback runs, so it fetches whatever page number the field
				// holds at that moment.
				return DataManager.getInstance().getMemberCards(page);
			}

			@Override
			public void onError(ItemData result) {
				LogUtil.logDebug("MyCardPackageActivity", "RESULT_CODE_ERROR");
				Message msg = handler.obtainMessage(
						1, result);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 处理加载结果
	 */
	private void handleLoadResult(Message msg) {
		// The cast in the next line needs a message; a null one leaves loading to be reset by the
		// caller.
		if (null == msg) {
			return;
		}
		ApiResponse result = (ApiResponse) msg.obj;
		@SuppressWarnings("unchecked")
		List<MemberCardDataModel> list = (List<MemberCardDataModel>) result.data;
		DataProcessor.process(list);
		// 第一页时清空列表
		if (page == 1) {
			memberCards.clear();
			hasMore = true;
		}
		memberCards.addAll((List<MemberCardDataModel>) list);
		adapter.notifyDataSetChanged();

		// 是否需要刷新数据
		updateRefreshMode();

		// 刷新页面布局
		if (contentState == 4
				&& contentView != null) {
			contentState = 5;
			setContentView(contentView);
		}

		// 分页处理
		if ((null == list || list.size() < 10)) {
			hasMore = false;
			gridView.onRefreshComplete();
		}
		gridView.setHasMoreData(hasMore);
		// Advanced after every successful page. After page 1 loads, page becomes 2, and the next
		// onLoadMore requests page 2.
		page++;

		// The list still updates, but the user is told the network is gone.
		if (!NetworkUtil.isNetworkAvailable()) {
			showOfflineToast();
		}
	}

	private void showOfflineToast() {
		showToast(getResources().getString(
				R.string.off_line_toast));
	}

	private void bindBackListener() {
		backLayout.setOnClickListener(this);
	}

	private void initViews() {
		titleView = (TextView) contentView
				.findViewById(R.id.title_with_back_title_btn_mid);
		backLayout = (LinearLayout) contentView
				.findViewById(R.id.title_with_back_title_btn_left);
		gridView = (PullToRefreshGridView) contentView
				.findViewById(R.id.my_card_package_gv);
		// 设置刷新模式
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置刷新监听
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtil.logDebug("MyCardPackageActivity", "下拉刷新");
				if (!NetworkUtil.isNetworkAvailable()) {
					refreshView();
				} else {
					if (loading) {
						gridView.onRefreshComplete();
						return;
					}
					page = 1;
					loadData();
				}
			}

			@Override
			public void onLoadMore() {
				LogUtil.logDebug("MyCardPackageActivity", "上拉加载更多");
				if (!NetworkUtil.isNetworkAvailable()) {
					showOfflineToast();
					gridView.onRefreshComplete();
				} else {
					if (loading) {
						gridView.onRefreshComplete();
						return;
					}
					loadData();
				}
			}
		});
		this.initGridView();
	}

	private void initNoDataView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		noDataView = inflater.inflate(R.layout.no_data, null);
		TextView tvNoData = (TextView) noDataView.findViewById(R.id.tv_no_data);
		ImageView ivNoData = (ImageView) noDataView
				.findViewById(R.id.iv_no_data);
		// 隐藏图标
		ivNoData.setVisibility(View.GONE);
		tvNoData.setText(getString(R.string.my_card_no_data));
	}

	private void initTitle() {
		titleView.setText(getString(R.string.my_paidui_item_my_card_package));
		backLayout.setVisibility(View.VISIBLE);
	}

	private void initGridView() {
		// The wrapper holds the real GridView; the transparent selector removes the pressed
		// highlight.
		GridView realGridView = gridView.getRefreshableView();
		realGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is given memberCards itself, so changes to that list followed by
		// notifyDataSetChanged are what refresh the grid.
		adapter = new MemberCardListAdapter(this, memberCards, realGridView);
		realGridView.setAdapter(adapter);
		realGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LogUtil.logDebug("MyCardPackageActivity", "当前点击了第 " + (position - 1) + "个");
				if (position - 1 < memberCards.size()) {
					Intent intent = new Intent(MyCardPackageActivity.this,
							MemberCardDetailActivity.class);
					// The detail screen gets the card id under KEY_JUMP_MEMBERCARD_ID and the
					// merchant id under Merchant_Id.
					intent.putExtra("KEY_JUMP_MEMBERCARD_ID", memberCards.get(position).MemberCardId);
					intent.putExtra("Merchant_Id", memberCards.get(position).MerchantId);
					new AsyncTaskRunner()
							.startActivity(MyCardPackageActivity.this, intent, true);
				}

			}
		});
	}
	
	/**
	 * Builds the replacement layout with its own title bar, whose back button finishes the
	 * activity. The right button is INVISIBLE, so it still takes up its space.
	 */
	private void initNetworkDisabledView() {
		networkDisabledView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		LinearLayout leftBtnLl = (LinearLayout) networkDisabledView.findViewById(R.id.title_with_back_title_btn_left);
		TextView leftBtn = (TextView) networkDisabledView
				.findViewById(R.id.tv_title_with_back_left);
		leftBtn.setBackgroundResource(R.drawable.back_btn_bk);
		leftBtnLl.setVisibility(View.VISIBLE);
		leftBtnLl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTv = (TextView) networkDisabledView.findViewById(R.id.title_with_back_title_btn_mid);
		titleTv.setText(getResources().getString(R.string.my_paidui_item_my_card_package));
		titleTv.setVisibility(View.VISIBLE);
		
		networkDisabledView.findViewById(R.id.title_with_back_title_btn_right).setVisibility(View.INVISIBLE);
		Button refreshBtn = (Button) networkDisabledView.findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap's action goes through postDedupedMessage, keyed on the button id as a
				// string.
				postDedupedMessage(v.getId()+"", 6000, new PdwActivityBase.ClickAction() {

					@Override
					public void execute() {
						// Switches back to the main layout only when the network is up and no
						// request is running, then shows the grid header.
						if (NetworkUtil.isNetworkAvailable()) {
							if (!loading) {
								// 刷新页面布局
								setContentView(contentView);
								gridView.setHeaderVisible(true);
							}
						}
					}
				});				
			}
		});
	}

	@Override
	protected void onBroadcastReceived(String action, Object obj) {
		LogUtil.logDebug("MyCardPackageActivity", "BroadReceiver, " + action);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!loading && memberCards.size() <= 0) {
				if (NetworkUtil.isNetworkAvailable()) {
					gridView.setHeaderVisible(false);
					// Resets paging to page 1 before reloading.
					page = 1;
					loadData();
				}else {
					contentState = 4;
					setContentView(networkDisabledView);
				}
			}
			
		}else if (action.equals("DrawService.Draw_Success")) {
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键通过广播通知关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent broadIntent = new Intent("TestCustomBroadCast");
			broadIntent.putExtra("action", "DrawService.Draw_Success");
			sendBroadcast(broadIntent);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back layout is registered with this listener.
		switch (v.getId()) {
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		}

	}
}

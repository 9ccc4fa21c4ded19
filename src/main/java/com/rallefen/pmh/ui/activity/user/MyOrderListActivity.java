/*
 * Shows the user's queue/reservation and dish orders in a pull-to-refresh list, 30 at a time. A
 * refresh or load-more gesture calls loadData, which runs OrderUtils.loadOrderList through
 * AsyncTaskRunner and posts the ApiResponse to the handler as message 3 on success or message 1 on
 * failure. showOrderList then merges the page into orderList and updates the adapter. pageIndex
 * and isLoading are shared between the listeners and the callbacks, so pageIndex must be reset to
 * 1 before a full refresh. Tapping an order opens a detail screen chosen by OrderProperty, and
 * broadcasts either remove that order or clear the list, while setContentView swaps between
 * contentView and a network-disabled view.
 */
package com.rallefen.pmh.ui.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.order.DishListDetailActivity;
import com.rallefen.pmh.ui.activity.order.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.MyOrderListAdapter;
import unnamed.NetworkUtil;
import unnamed.OrderUtils;
import unnamed.PushResultListener;
import unnamed.UserManager;
import unnamed.TitleBarHelper;

/**
 * 我的预约和点菜列表
 * 
 */
@SuppressLint("HandlerLeak")
public class MyOrderListActivity extends ActivityBase implements View.OnClickListener {

	
	/**
	 * Built on the first network failure that finds orderList empty, then reused; it has its own
	 * title bar and a retry button.
	 */
	private View networkDisabledView;
	/**需要重新加载数据**/
	public static  boolean needReload = false;
	/**页面索引*/
	private int pageIndex = 1;
	/**加载中标识*/
	private boolean isLoading;
	/**
	 * Set as the list's empty view when orderList is still empty after a load; it is inflated once
	 * in init, before any load can finish.
	 */
	private View emptyView;
	/** 标题 */
	private TextView titleText;
	/** 标题返回参数 */
	private LinearLayout leftButtonLayout;
	/** 标题返回文字 */
	private TextView leftTitleText;
	/** 订单列表控件 */
	private PullToRefreshListView orderListView;
	/** 订单列表适配器 */
	private MyOrderListAdapter orderAdapter;
	/** 订单列表数据 */
	private List<OrderInfoDataModel> orderList = new ArrayList<OrderInfoDataModel>();
	/** 内容视图 */
	private View contentView;

	/**
	 * Read from the intent extra in initContentView, default false; it decides the title text,
	 * whether the back button is shown and wired, and how finish behaves.
	 */
	private boolean isFromCenter ;
	
	// 选中Item对应的订单
	private OrderInfoDataModel selectedOrder;

	/**
	 * 单击事件监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 进入订单详情
			Adapter adapter = parent.getAdapter();
			// Reads the item through the ListView's own adapter, so position is resolved by that
			// adapter rather than by an index into orderList; a null item is handled in
			// openOrderDetail.
			OrderInfoDataModel orderInfo = (OrderInfoDataModel) adapter.getItem(position);
			openOrderDetail(orderInfo);
		}
	};

	/**
	 * 监听事件处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the no-argument constructor while the activity is built,
			// so messages are handled on the main thread; what 1 carries a failed ApiResponse and
			// what 3 a successful one, both sent from the loadData callbacks.
			switch (msg.what) {
			case 1:
				
				Object obj = msg.obj;
				LogUtil.logErrorWithToast("MyOrderListActivity", "获取数据失败", false);
				// 加载数据失败的情况
				ApiResponse failResponse = (ApiResponse) obj;

				// 如果是网络异常的情况
				if ("100".equals(failResponse.status)) {
					// Status "100" marks a network failure; handleNetworkError also ends the
					// refresh animation, so stopRefresh is needed only on the other branch.
					handleNetworkError();
				} else {
					stopRefresh();
					// For any other failure status, showResultError gets the whole response.
					showResultError(failResponse);
				}
				break;

			case 3:

				showOrderList(msg);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化无数据视图
	 */
	private void initEmptyView() {
		emptyView = LayoutInflater.from(this).inflate(R.layout.no_data, null);
		TextView text = (TextView) emptyView.findViewById(R.id.tv_no_data);
		text.setTextColor(getResources().getColorStateList(R.color.text_color_other));
		text.setText(getString(R.string.my_order_no_data));
		emptyView.findViewById(R.id.iv_no_data).setVisibility(View.GONE);
	}

	private void stopRefresh() {
		orderListView.onRefreshComplete();
		

	}
	public void handleNetworkError() {
		// The refresh indicator is stopped first, so it does not keep running under the
		// network-disabled view.
		orderListView.onRefreshComplete();
		
		// 如果数据是空, 显示空界面, 否则显示Toast
		if (orderList.isEmpty()) {
			// With nothing loaded yet, the full-screen offline view replaces contentView; with
			// orders already shown, they stay visible and only a toast appears.
			showNetworkDisabledView();
		} else {
			showToast(getString(R.string.off_line_toast));
		}
	}
	
	/**
	 * 创建Activity 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug("MyOrderListActivity", "onCreate");

		// 处理框架要求的事情
		super.onCreate(savedInstanceState);

		// contentView must be inflated and isFromCenter read before setContentView and init, since
		// every findViewById in init runs against contentView.
		initContentView();
		setContentView(contentView);
		init();
	}

	/**
	 * 初始化界面、数据和监听
	 */
	private void init() {
		// initViews creates orderListView and the adapter, which initListeners needs, so this
		// order must be kept.
		initViews();
		initEmptyView();
		initTitleText();
		initListeners();
	}

	/**
	 * 初始化内容视图
	 */
	private void initContentView() {
		contentView = LayoutInflater.from(this).inflate(R.layout.my_order_list, null);
		isFromCenter = getIntent().getBooleanExtra("isFromCenter", false);
	}
	
	

	/**
	 * 加载数据
	 */
	private void loadData() {
		
		// Only one request runs at a time; a pull or load-more during a load is dropped, and
		// isLoading is cleared in both the success and the error callback.
		if (isLoading) {
			return;
		}
		isLoading = true;
		new AsyncTaskRunner(true).execute(this, true, new PushResultListener() {

			@Override
            public ItemData onAsyncRun() {
				return loadOrders();
            }

			@Override
            public void onError(ItemData response) {
	            onLoadError((ApiResponse) response);
	            
            }

			@Override
            public void onSuccess(ItemData response) {
				onLoadSuccess((ApiResponse)response);
            }

			/**
			 * 执行完成后发送
			 * 
			 * @param response
			 */
			public void onLoadSuccess(ApiResponse response) {
				isLoading = false;
				if (response != null) {
					// isLoading is reset even when response is null; in that case no message is
					// sent and the list stays as it was.
					Message msg = handler.obtainMessage(3, response);
					handler.sendMessage(msg);
				}
			}

			/**
			 * 执行异步操作
			 */
			public ApiResponse loadOrders() {
				// Requests the page at the current pageIndex, which showOrderList advances after
				// each full page.
				return OrderUtils.loadOrderList(pageIndex,0, true);
			}

		
			/**
			 * 执行有错
			 */
			public void onLoadError(ApiResponse response) {
				isLoading = false;
				if (response != null) {
					Message msg = handler.obtainMessage(1, response);
					handler.sendMessage(msg);
				}

			}			
		});

	}	

	/***
	 * 数据列表显示
	 */
	private void showOrderList(Message message) {
		ApiResponse response = (ApiResponse) message.obj;
		// response.data is expected to be a List of OrderInfoDataModel; a null list skips the
		// merge and goes straight to the empty check below.
		List<OrderInfoDataModel> list = (List<OrderInfoDataModel>) response.data;
		if (null != list) {
			int size = list.size();
			// Swaps back from the network-disabled view, if it was shown, before the list is
			// updated.
			setContentView(contentView);
			// 如果有网络的情况
			if (NetworkUtil.isNetworkAvailable()) {
				// Page 1 replaces the list and later pages are appended. With 30 orders on page 1,
				// pageIndex becomes 2 and more data is allowed; if page 2 then returns 12,
				// orderList holds 42 and load-more is turned off.
				if (pageIndex == 1) {
					orderList.clear();
				}
				orderList.addAll(list);

				orderAdapter.notifyDataSetChanged();
				// 不足一页(30条)时不再加载更多
				if (size < 30) {
					orderListView.setHasMoreData(false);
					orderListView.onRefreshComplete();					
				} else {
					pageIndex++;
					orderListView.setHasMoreData(true);
				}
				// 无网络的情况
			} else {
				// Without a network the result replaces the whole list instead of being appended,
				// and pageIndex does not advance.
				orderList.clear();
				orderList.addAll(list);
				orderAdapter.notifyDataSetChanged();
				orderListView.setHasMoreData(true);
			}
			// 如果是网络异常的情况
			if ("100".equals(response.status)) {
				// Status "100" can also arrive on the success path; the data is still shown, along
				// with a network toast.
				showToast(getString(R.string.network_is_not_available));
			}
		}

		// 如果是无数据, 则显示空页面
		if (orderList.isEmpty()) {
			// An empty list allows only pull-down refresh; once orders exist, both pull-down and
			// load-more are enabled.
			orderListView.setEmptyView(emptyView);
			orderListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	/**
	 * 响应用户事件
	 */
	private void initListeners() {
		
		// 标题返回
		if(isFromCenter){
		  // The back button is wired only when the screen was opened with isFromCenter.
		  leftButtonLayout.setOnClickListener(this);
		}
		
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// A full refresh restarts at page 1 so that showOrderList clears the old entries;
				// load-more keeps the current pageIndex.
				pageIndex = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
	}

	/***
	 * 初始化界面值
	 */
	private void initViews() {
		if(isFromCenter){
	    TitleBarHelper.setTitle(this, getResources().getString(R.string.my_order_list_activity_name_1));
		}else {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.my_order_list_activity_name));	
		}

		titleText = (TextView) contentView.findViewById(R.id.title_with_back_title_btn_mid);
		leftButtonLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_left);
		leftTitleText = (TextView) contentView.findViewById(R.id.tv_title_with_back_left);
		orderListView = (PullToRefreshListView) contentView.findViewById(R.id.my_order_listview);
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		initListView();
	}
	
	/** 
	 * 初始化值
	 */
	private void initTitleText() {

		// 标题设置
		titleText.setText(getString(R.string.my_paidui_item_my_order_list));
		
		if(isFromCenter){
		   leftTitleText.setVisibility(View.VISIBLE);
		}else{
			leftTitleText.setVisibility(View.GONE);
		}
	}

	/***
	 * 初始化订单列表
	 */
	private void initListView() {
		// orderList is passed to the adapter, and every later change to orderList is followed by
		// notifyDataSetChanged on this adapter.
		ListView listView = orderListView.getRefreshableView();
		// 设置adapter
		orderAdapter = new MyOrderListAdapter(this, orderList, listView);
		listView.setAdapter(orderAdapter);
		// 设置item事件
		listView.setOnItemClickListener(itemClickListener);

	}
	
	/**
	 * 进入订单详情界面
	 * 
	 * @param order
	 */
	private void openOrderDetail(OrderInfoDataModel order) {

		// Kept in selectedOrder so that the ACTION_UPDATE_ORDER_DETAIL_LIST broadcast can later
		// remove this order from the list.
		selectedOrder = order;
		if (selectedOrder == null) {
			showToast(getString(R.string.off_line_toast));
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_JUMP_ORDER_MODEL", selectedOrder);
		String str = "";
		// intent stays null unless OrderProperty matches a branch below; OrderStatus, parsed just
		// below, must be a numeric string or Integer.parseInt throws NumberFormatException.
		Intent intent = null;
		// 跳转到不同的订单类型界面
		int orderStatus = Integer.parseInt(selectedOrder.OrderStatus);
		// OrderProperty 0 or 1 opens OrderDetailActivity with the whole model in the bundle, and 4
		// opens DishListDetailActivity with only the id and shop fields; any other value leaves
		// intent null, so nothing opens. An unmatched status leaves str empty.
		if (selectedOrder.OrderProperty == 1 || selectedOrder.OrderProperty == 0) {

			// 跳转到排队详情
	         intent = new Intent(this, OrderDetailActivity.class);
		      intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 0);
		      intent.putExtras(bundle);
		      switch (orderStatus) {
					// 已支付
					case 35:
						str = getResources().getString(R.string.order_has_pay);
						break;
					// 退款审核中
					case 38:
						str = getResources().getString(R.string.order_exiting_pay);
						break;
					// 已退款
					case 41:
						str = getResources().getString(R.string.order_has_exit);
						break;
					// 已预约
					case 1:
						str = getResources().getString(R.string.order_success);										
						break;
					// 已入座
					case 2:
						str = getResources().getString(R.string.order_has_seat);
						break;
					// 已消费
					case 6:
						str = getResources().getString(R.string.order_has_consumed);
						break;
					case 11:
						str = getResources().getString(R.string.order_verify);
						break;
					// 待支付
					case 30:
						str = getResources().getString(R.string.order_no_pay);
						break;
					// 支付确认中
					case 32:
						str = getResources().getString(R.string.order_paying_verify);
						break;
					// 已完成
					case 99:
						str = getResources().getString(R.string.order_over);
						break;
					default:
						break;
		      	}
			
		} else if (selectedOrder.OrderProperty == 4) {

			// 跳转到点菜详情
			intent = new Intent(this, DishListDetailActivity.class);
			intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 0);
			intent.putExtra("KEY_ONLINE_ORDER_ID", selectedOrder.OnlineOrderId);
			intent.putExtra("jump_shop_id", selectedOrder.ShopId);
			intent.putExtra("jump_shop_name", selectedOrder.ShopName);
			// For dish orders, statuses 3 and 6 map to the same cancelled text, and the codes do
			// not carry the same meaning as in the queue branch above.
			switch (orderStatus) {
	          // 点菜成功
				case 1:
					str = getResources().getString(R.string.order_dish_success);
					break;
				// 已入座
				case 2:
					str = getResources().getString(R.string.order_dish_has_seat);
					break;
				// 点菜已取消
				case 3:
					str = getResources().getString(R.string.order_dish_has_cancel);
					break;				
				// 点菜已取消
				case 6:
					str = getResources().getString(R.string.order_dish_has_cancel);
					break;
				// 点菜已完成
				case 99:
					str = getResources().getString(R.string.order_dish_over);
					break;
				default:
					break;
			}
		}
		if (intent != null) {
			// str, which may be empty, is passed to showMessage only when a detail screen is
			// actually opened.
			showMessage(MyOrderListActivity.this, str);
			new AsyncTaskRunner().startActivity(this, intent, true);

	         }
    }
	
	/**
	 * 初始化无网络视图
	 */
	private void initNetworkDisabledView() {
		networkDisabledView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);

		// 标题返回参数
		LinearLayout leftButtonLayout = (LinearLayout) networkDisabledView.findViewById(R.id.title_with_back_title_btn_left);
		// 标题返回文字
		TextView leftTitleText = (TextView) networkDisabledView.findViewById(R.id.tv_title_with_back_left);
		
		// Re-reads the extra into local variables that shadow the fields, so this view's title bar
		// is set up without touching the controls in contentView.
		boolean isFromCenter = this.getIntent().getBooleanExtra("isFromCenter", false);
		if(isFromCenter){
			leftTitleText.setVisibility(View.VISIBLE);
			leftButtonLayout.setOnClickListener(this);
		}else {
			leftTitleText.setVisibility(View.GONE);
		}

		// 标题
		TextView title = (TextView) networkDisabledView.findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getResources().getString(R.string.my_paidui_item_my_order_list));
		title.setVisibility(View.VISIBLE);

		// 右边固定视图
		LinearLayout rightPanel = (LinearLayout) networkDisabledView.findViewById(R.id.title_with_back_title_btn_right);
		rightPanel.setVisibility(View.INVISIBLE);

		Button btnRetry = (Button) networkDisabledView.findViewById(R.id.btn_refresh);
		// Retry goes through onClick, which restores contentView and shows the list header.
		btnRetry.setOnClickListener(this);
	}

	private void showNetworkDisabledView() {
		// Inflated only on first use, so later network failures reuse the same view.
		if (networkDisabledView == null) {
			initNetworkDisabledView();
		}
		setContentView(networkDisabledView);
	}

	/**
	 * 广播事件处理
	 */
	@Override
	protected void onBroadcastReceived(String action, Object data) {
		if (action.equals("ACTION_UPDATE_ORDER_DETAIL_LIST")) {
			// Removes the order last opened, as recorded in openOrderDetail, then refreshes the
			// adapter.
			orderList.remove(selectedOrder);
			orderAdapter.notifyDataSetChanged();
			orderListView.setHeaderVisible(true);
		}
		// 如果是登出的情况，清空列表数据
	      if (action.equals("ACTION_USER_EXIT")) {
				if (orderList != null && orderAdapter != null) {
					orderList.clear();
					orderAdapter.notifyDataSetChanged();
				}
			}
	}

	/**
	 * 单击事件处理
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// id is captured as final so that the deferred ClickAction can read it.
		postDedupedMessage("MyOrderListActivity", 1000, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				String str = "";
				switch (id) {
					// 刷新按钮
					case R.id.btn_refresh:
						str = getResources().getString(R.string.btn_refresh_myorderlistActivity);
						// Retry puts the list back in place of the network-disabled view and shows
						// the refresh header.
						setContentView(contentView);
						orderListView.setHeaderVisible(true);
						break;
	
					// 返回按钮点击
					case R.id.title_with_back_title_btn_left:
						str = getResources().getString(R.string.title_with_back_title_btn_left_myorderlistActivity);
						// This calls the overridden finish, so back may switch MainActivity to the
						// home tab instead of closing.
						finish();
						break;
	
					default:
					break;
				}
				// str, which is empty for unknown ids, is passed to showMessage after every click.
				showMessage(MyOrderListActivity.this, str);
			}
		});

	}

	
	/***
	 * 恢复界面时刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//主界面监听
		MainActivity.instance.setBackClickListener(new MainActivity.ClickCallback() {
			@Override
			public void onClick() {
			    // A back press on the main screen first scrolls the list to the top; only when it
			    // is already at the top does it show the refresh header.
			    if(orderListView.getRefreshableView().getFirstVisiblePosition()!=0){
			    	orderListView.getRefreshableView().setSelection(0);
			    }else{
			    	orderListView.setHeaderVisible(true);
			    }
			}
		});
		
		// 是否需要重新加载数据
		if (UserManager.isLoggedIn() && needReload) {
			// needReload is static, so all instances share it; it is cleared only when the user is
			// logged in and the network is available, otherwise it stays set for the next resume.
			if (NetworkUtil.isNetworkAvailable()) {
				setContentView(contentView);
				orderListView.setHeaderVisible(true);
				needReload = false;
			} else {
				showToast(getString(R.string.off_line_toast));
			}
		}
		// 刷新从无网络到有网络的情况
		if (NetworkUtil.isNetworkAvailable()) {
			// Whenever the network is available again, contentView replaces the network-disabled
			// view if that view was showing.
			setContentView(contentView);
		}
		// 刷新没有数据的情况
		if (orderList == null || orderList.isEmpty()) {
			orderListView.setHeaderVisible(true);
		}
	}

	@Override
	public void finish() {
		// When opened from the center, finish always closes normally; otherwise a signed-out user
		// is moved to MainActivity's home tab and this activity is not finished.
		if (isFromCenter) {
			super.finish();
		} else {
			// 如果没有登录的话, 则切换到首页
			if (!UserManager.isLoggedIn()) {
				// isLoading is cleared so that a later refresh on this still-open activity is not
				// blocked.
				this.isLoading = false;	
				if (MainActivity.instance != null) {
					MainActivity.instance.switchToHomeTab();
				}
				
			} else {				
				super.finish();
			}
		}
	}

	
}

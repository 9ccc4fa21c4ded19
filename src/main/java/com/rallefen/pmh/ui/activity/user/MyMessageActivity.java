package com.rallefen.pmh.ui.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.MessageRouter;
import unnamed.MessageService;
import unnamed.MyMessageListAdapter;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 我的消息
 */
public class MyMessageActivity extends ActivityBase implements View.OnClickListener {

	/** 消息列表 */
	private PullToRefreshListView listView;

	/** 消息列表适配器 */
	private MyMessageListAdapter messageAdapter;

	/** 主页面显示区域 */
	private View contentView;

	/** 页面标题 */
	private TextView titleView;

	/** 回退按钮 */
	private LinearLayout backButton;

	/** 消息列表数据 */
	private List<MessageViewModel> messages;

	/** 没有消息时显示的布局 */
	private View noDataView;

	/** 断网布局 */
	private View offlineView;

	/** 是否正在加载消息中 */
	private boolean loading;

	/** 页码 - 初始值为1 */
	private int pageIndex = 1;

	/** 菜单对话框 */
	private Dialog menuDialog;

	/** 已选择的消息 */
	private MessageViewModel selectedMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
		setContentView(contentView);
		initViews();
	}

	/**
	 * 初始化加载数据
	 */
	private void initData() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.my_message_list, null);
		messages = new ArrayList<MessageViewModel>();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		setupList();
		createNoDataView();
		// 设置标题
		setupTitle();
		// 设置刷新
		setupRefresh();
	}

	/**
	 * 设置消息列表 !!RefrechListview 上提/下拉加载框架
	 */
	private void setupList() {
		TitleBarHelper.setTitle(MyMessageActivity.this, getResources()
				.getString(R.string.my_message_list_activity_name));
		titleView = (TextView) contentView
				.findViewById(R.id.title_with_back_title_btn_mid);
		backButton = (LinearLayout) contentView
				.findViewById(R.id.title_with_back_title_btn_left);
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.my_meaasge_listview);
		// BOTH lets pull-down reload page 1 and pull-up fetch the next page. handleMessageList
		// narrows this to pull-down only when the list ends up empty.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setupListView();

	}

	/**
	 * 设置页面标题
	 */
	private void setupTitle() {
		// 设置title
		titleView.setText(getString(R.string.my_paidui_item_my_message_list));
		// 显示titleLeft
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置下拉刷新
	 */
	private void setupListView() {
		ListView pullListView = listView.getRefreshableView();
		messageAdapter = new MyMessageListAdapter(this, messages);
		pullListView.setAdapter(messageAdapter);
		// 点击列表项
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				MessageViewModel message = (MessageViewModel) listView
						.getAdapter().getItem(position);
				MessageRouter messageRouter = new MessageRouter();

				Intent intent = messageRouter.buildClickIntent(
						MyMessageActivity.this, message);
				// When the router builds no intent, the click does nothing.
				if (intent != null) {
					MyMessageActivity.this.startActivity(intent);
					if (message.getAction() == MessageViewModel.ACTION_2_HOME || message.getAction() == MessageViewModel.ACTION_3_ORDER_LIST) {
						// 动作类型为2或3时关闭消息列表页面
						finish();
					}
				}

			}
		});

		// 长按删除消息
		pullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Long presses are ignored while a page is loading. The chosen message is kept for
				// the delete button in onClick.
				if (!loading) {
					selectedMessage = (MessageViewModel) listView.getAdapter()
							.getItem(position);
					if (selectedMessage != null) {
						// 显示一个删除消息的对话框
						showDialog(5);
					}
				}

				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});

	}

	/**
	 * 创建菜单视图
	 */
	private View createMenuView() {

		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_menu_layout, null);

		TextView title = (TextView) menuView
				.findViewById(R.id.tv_dialog_layout_title);
		title.setText(R.string.delete_message_title);

		Button btMenu = (Button) menuView.findViewById(R.id.btn_dialog_menu);
		btMenu.setText(R.string.delete_message);
		btMenu.setOnClickListener(this);

		return menuView;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 5:
			// The id matches showDialog(5). The activity creates a managed dialog once and reuses
			// it, so menuDialog holds the first instance.
			menuDialog = createViewDialog(MyMessageActivity.this,
					createMenuView()).create(id);

			menuDialog.setCancelable(true);
			menuDialog.setCanceledOnTouchOutside(true);
			return menuDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 创建没有消息的布局
	 */
	private void createNoDataView() {
		noDataView = LayoutInflater.from(this).inflate(R.layout.no_data, null);

		TextView noDataText = (TextView) noDataView
				.findViewById(R.id.tv_no_data);

		noDataText.setTextColor(getResources().getColorStateList(
				R.color.text_color_other));
		noDataText.setText(R.string.no_message);

		ImageView noDataIcon = (ImageView) noDataView
				.findViewById(R.id.iv_no_data);
		noDataIcon.setVisibility(View.GONE);
	}

	/**
	 * 设置刷新
	 */
	private void setupRefresh() {
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			/**
			 * 下拉刷新-刷新消息列表数据，置页码为1，加载消息数据
			 */
			@Override
			public void onRefresh() {
				// Resetting to 1 makes handleMessageList clear the old messages instead of
				// appending.
				pageIndex = 1;
				loadMessages();
			}

			/**
			 * 上拉加载-获取消息列表数据
			 */
			@Override
			public void onLoadMore() {
				// Uses the current pageIndex, which advances only after a full page arrives.
				loadMessages();
			}
		});
	}

	/**
	 * 显示创建断网页面
	 * */
	private void createOfflineView() {
		offlineView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disabled, null);

		LinearLayout backBtn = (LinearLayout) offlineView
				.findViewById(R.id.title_with_back_title_btn_left);
		TextView tvLeftTitle = (TextView) offlineView
				.findViewById(R.id.tv_title_with_back_left);
		tvLeftTitle.setBackgroundResource(R.drawable.back_btn_bk);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tv = (TextView) offlineView
				.findViewById(R.id.title_with_back_title_btn_mid);
		tv.setText(getString(R.string.my_paidui_item_my_message_list));
		tv.setVisibility(View.VISIBLE);

		LinearLayout searchBtn = (LinearLayout) offlineView
				.findViewById(R.id.title_with_back_title_btn_right);
		searchBtn.setVisibility(View.INVISIBLE);

		Button btnRefresh = (Button) offlineView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
	}

	/** 处理器 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every sender posts only a non-null ApiResponse, so obj is never null here.
			ApiResponse error = (ApiResponse) msg.obj;
			String resultCode = error.status;
			switch (msg.what) {

			// Codes: 0 is load failure, 1 is list loaded, 2 is delete failure, 3 is delete
			// success.
			case 0:
				LogUtil.logErrorWithToast("CreditShopActivity", "获取数据失败",
						false);
				if ("100".equals(resultCode)) {
					showOfflineOrToast();
				} else {
					listView.onRefreshComplete();
					showResultError(error);
				}
				break;
			case 1:
				handleMessageList(msg);
				break;
			case 2:
				LogUtil.logErrorWithToast("CreditShopActivity", "删除消息失败",
						false);
				if ("100".equals(resultCode)) {
					showOfflineOrToast();
				} else {
					showResultError(error);
				}
				break;
			case 3:
				// Removes by the selectedMessage reference, so this relies on it still being the
				// message whose delete just finished.
				messages.remove(selectedMessage);
				messageAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		listView.setHeaderVisible(true);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_refresh:
			// Switches from the offline layout back to the list. This branch starts no request
			// itself.
			setContentView(contentView);
			listView.setHeaderVisible(true);
			break;
		case R.id.btn_dialog_menu:
			// 删除消息
			deleteMessage(selectedMessage.getMessageId());
			if (menuDialog != null && menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			break;
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 处理消息列表数据
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleMessageList(Message msg) {
		ApiResponse response = (ApiResponse) msg.obj;

		listView.setEmptyView(noDataView);
		// 得到消息列表
		final List<MessageViewModel> messageList = (List<MessageViewModel>) response.data;

		if (messageList != null) {
			int size = messageList.size();
			setContentView(contentView);
			// 网络开启
			if (NetworkUtil.isNetworkAvailable()) {
				// Page 1 replaces the list. Later pages are appended.
				if (pageIndex == 1) {
					messages.clear();
				}
				messages.addAll(messageList);
				messageAdapter.notifyDataSetChanged();

				// 消息数小于每页数量，设置listview可加载项为false
				if (size < 15) {
					listView.setHasMoreData(false);
					listView.onRefreshComplete();
				} else {
					// 消息数大于每页数量时，页码自增
					pageIndex++;
					listView.setHasMoreData(true);
				}
			} else {
				// 断开网络，显示返回的消息
				messages.clear();
				messages.addAll(messageList);
				messageAdapter.notifyDataSetChanged();
				listView.setHasMoreData(true);
			}

			// Reports this page's unread IDs in the background. Success or failure is only logged.
			AsyncTaskRunner task = new AsyncTaskRunner();
			task.execute(this, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return loadData();
				}

				@Override
				public void onError(ItemData result) {
					onFailure((ApiResponse) result);
				}

				@Override
				public void onSuccess(ItemData result) {
					onResult((ApiResponse) result);
				}

				public void onResult(ApiResponse result) {
					LogUtil.logDebug("CreditShopActivity", "消息状态回调成功");
				}

				public void onFailure(ApiResponse result) {
					LogUtil.logDebug("CreditShopActivity", "消息状态回调失败");
				}

				public ApiResponse loadData() {
					String unreadIds = MessageRouter.joinUnreadIds(messageList);
					ApiResponse response = null;
					// Makes no request when the page has no unread IDs. The result is then null.
					if (!StringUtils.isEmpty(unreadIds)) {
						LogUtil.logDebug("CreditShopActivity", "需要更显的ids："
								+ unreadIds);
						response = MessageService
								.updateMessageStatus(unreadIds);
					}

					return response;
				}
			});

		}

		// When nothing is shown, only pull-down stays available, so pull-up cannot request a next
		// page.
		if (messages == null || messages.size() <= 0) {
			// 什么都没有加载显示，改为下拉
			listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		}
	}

	/**
	 * 显示离线或提示Toast
	 */
	public void showOfflineOrToast() {
		listView.onRefreshComplete();
		// The offline layout appears only when there are no messages to keep on screen.
		if (messages.isEmpty()) {
			showOfflineView();
		} else {
			showToast(getString(R.string.off_line_toast));
		}
	}

	/**
	 * 显示断网布局
	 * */
	private void showOfflineView() {
		if (offlineView == null) {
			createOfflineView();
		}
		setContentView(offlineView);
	}

	/**
	 * 后台加载消息列表数据 加载成功获取数据 失败提示错误信息
	 */
	private void loadMessages() {
		// The flag blocks overlapping page loads. Both callbacks clear it before posting to the
		// handler.
		if (!loading) {
			loading = true;

			AsyncTaskRunner task = new AsyncTaskRunner(true);
			task.execute(this, true, new PushResultListener() {
				@Override
				public ItemData onAsyncRun() {
					return loadData();
				}

				@Override
				public void onError(ItemData result) {
					onFailure((ApiResponse) result);
				}

				@Override
				public void onSuccess(ItemData result) {
					onResult((ApiResponse) result);
				}

				public void onResult(ApiResponse result) {
					loading = false;
					if (result != null) {
						Message msg = handler.obtainMessage(1, result);
						handler.sendMessage(msg);
					}
				}

				public ApiResponse loadData() {
					ApiResponse result = MessageService
							.getNewMessageList(pageIndex);
					return result;
				}

				public void onFailure(ApiResponse result) {
					loading = false;
					if (result != null) {
						Message msg = handler.obtainMessage(0, result);
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param messageId
	 */
	private void deleteMessage(final String messageId) {
		AsyncTaskRunner task = new AsyncTaskRunner();
		// Not guarded by the loading flag, so a delete can run alongside a page load.
		task.execute(this, false, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return loadData();
			}

			@Override
			public void onError(ItemData result) {
				onFailure((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onResult((ApiResponse) result);
			}

			public void onResult(ApiResponse result) {
				if (result != null) {
					Message msg = handler.obtainMessage(3, result);
					handler.sendMessage(msg);
				}
			}

			public ApiResponse loadData() {
				ApiResponse result = MessageService.removeMessage(messageId);
				return result;
			}

			public void onFailure(ApiResponse result) {
				if (result != null) {
					Message msg = handler.obtainMessage(2, result);
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}

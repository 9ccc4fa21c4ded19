/*
 * Shows the user's member cards in a list. onCreate inflates the list layout and wires its views,
 * and onResume fetches cards only while none are held. A background runner runs each network call
 * and posts its result as a Message to a main-thread Handler. The Handler swaps between the list
 * layout and an offline layout built on first use, and appends cards to the list the adapter
 * shares. After a list arrives it may send a first-card confirmation and a read-status update
 * keyed on that list's timestamp, and the requesting flag guards both the list fetch and the
 * read-status fetch.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.MemberCardDataModel;
import com.rallefen.pmh.model.viewmodel.MemberCardListViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.LoadingDialog;
import unnamed.MemberCardListAdapter;
import unnamed.MemberCardService;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.UserService;

public class MyMemberCardActivity extends ActivityBase implements View.OnClickListener {

	private static String TAG = "MyMemberCardActivity";

	/** title部分 **/
	private TextView titleView;

	/** 返回按钮 **/
	private LinearLayout backButton;

	/** 主内容部分 **/
	private View contentView;

	/** 网络断开布局 **/
	private View offlineView;

	/** 我的卡卷列表 **/
	private ListView cardListView;

	/** 适配器 **/
	private MemberCardListAdapter cardAdapter;

	/** 加载对话框 **/
	private LoadingDialog loadingDialog;

	/** 无数据布局 **/
	private TextView noDataView;

	/** 请求数据状态 **/
	private boolean requesting;

	/**
	 * Set only by handleCardList; refreshNewCards reads its Timestamp, so that call must come
	 * after a successful list response.
	 */
	private MemberCardListViewModel cardListModel;

	/** 卡列表 **/
	private List<MemberCardDataModel> cards = new ArrayList<MemberCardDataModel>();

	/** 点击的会员卡 **/
	private MemberCardDataModel selectedCard;

	/** 是否是第一次领卡 **/
	private Boolean confirmAddCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug(TAG, "onCreate");
		// initData must come first because it inflates contentView, which setContentView shows and
		// findViews searches.
		initData();
		setContentView(contentView);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching only when the list is empty stops a return from the detail screen from
		// loading the cards again.
		if (cards == null || cards.isEmpty()) {
			loadCards();
		}
	}

	private void initData() {
		loadingDialog = new LoadingDialog(this, true);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.my_membercard_list, null);

		// The launching intent must carry an extras bundle; if it lacks this key, getBoolean gives
		// false and no confirmation is sent.
		confirmAddCard = getIntent().getExtras().getBoolean("IsFromBandMembercard");
	}

	private void initViews() {
		// 找到各种view
		findViews();
		// 初始化title栏
		setupTitle();
		// 初始化返回按钮
		setupBackButton();
	}

	/**
	 * 找到各种view
	 */
	private void findViews() {
		titleView = (TextView) contentView
				.findViewById(R.id.title_with_back_title_btn_mid);
		backButton = (LinearLayout) contentView
				.findViewById(R.id.title_with_back_title_btn_left);
		cardListView = (ListView) contentView
				.findViewById(R.id.my_membercard_listview);

		// Needs cardListView to be found already, since the adapter and click listener attach to
		// it.
		setupListView();

		noDataView = (TextView) contentView
				.findViewById(R.id.tv_membercard_list_no_data);
	}

	private void setupListView() {

		cardAdapter = new MemberCardListAdapter(this, cards, cardListView);
		cardListView.setAdapter(cardAdapter);

		cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Network is checked at tap time; when offline the detail screen is not opened and
				// only a toast shows.
				if (NetworkUtil.isNetworkAvailable()) {
					MemberCardDataModel card = (MemberCardDataModel) parent
							.getAdapter().getItem(position);
					openCardDetail(card);
				} else {
					showToast(MyMemberCardActivity.this
							.getString(R.string.network_is_not_available));
				}
			}
		});
	}

	/**
	 * 打开卡券详情
	 * 
	 * @param card
	 *            :卡券
	 */
	private void openCardDetail(MemberCardDataModel card) {

		selectedCard = card;

		if (selectedCard == null) {
			showToast(getString(R.string.off_line_toast));
		} else {

			// If either id is null the tap does nothing, with no toast.
			if (selectedCard.MemberCardId != null
					&& selectedCard.MerchantId != null) {

				Bundle bundle = new Bundle();
				bundle.putString("KEY_JUMP_MEMBERCARD_ID",
						selectedCard.MemberCardId);
				bundle.putString("Merchant_Id", selectedCard.MerchantId);

				Intent intent = new Intent(MyMemberCardActivity.this,
						MemberCardDetailActivity.class);
				intent.putExtras(bundle);
				if (intent != null) {
					new AsyncTaskRunner().startActivity(this, intent, true);
				}
			}
		}
	}

	/**
	 * 初始化title部分
	 */
	private void setupTitle() {
		titleView.setText(getString(R.string.membercard_my));
	}

	/**
	 * 初始化返回按钮
	 */
	private void setupBackButton() {
		backButton.setOnClickListener(this);
	}

	/**
	 * 设置各个监听响应方法
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// The offline layout's back button uses the same id and this listener, so both layouts
		// close the screen the same way.
		postDedupedMessage(TAG, 1000, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (viewId) {
				case R.id.title_with_back_title_btn_left:
					// 返回
					finish();
					break;

				}
			}
		});
	}

	/**
	 * 加载会员卡列表
	 */
	private void loadCards() {
		// Taps and resumes made during a fetch are ignored, and the dialog is shown only if not
		// already up.
		if (!requesting) {
			requesting = true;

			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			AsyncTaskRunner runner = new AsyncTaskRunner(true);
			runner.execute(this, true, new PushResultListener() {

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
					// The flag is cleared before posting, so the handler's follow-up
					// refreshNewCards call is not blocked by this request.
					MyMemberCardActivity.this.requesting = false;
					if (result != null) {
						// Code 3 is the success case in the handler, and code 1 below is the
						// failure case.
						Message msg = handler.obtainMessage(3, result);
						handler.sendMessage(msg);
					}
				}

				public ApiResponse loadData() {
					MemberCardService service = MemberCardService.getInstance();
					return service.getMemberCardList();
				}

				public void onFailure(ApiResponse result) {
					MyMemberCardActivity.this.requesting = false;
					if (result != null) {
						Message msg = handler.obtainMessage(1, result);
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	private void refreshNewCards() {
		if (!requesting) {
			requesting = true;
			AsyncTaskRunner runner = new AsyncTaskRunner(true);
			runner.execute(this, true, new PushResultListener() {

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
					MyMemberCardActivity.this.requesting = false;
					if (result != null) {
						// The handler has no case for 5, so on arrival it only runs
						// dismissLoading.
						Message msg = handler.obtainMessage(5, result);
						handler.sendMessage(msg);
					}
				}

				public ApiResponse loadData() {
					ApiResponse response = MemberCardService.getInstance()
							.updateCardReadStatus(cardListModel.Timestamp);
					return response;
				}

				// A failed read-status update only clears the flag; nothing is shown to the user.
				public void onFailure(ApiResponse result) {
					MyMemberCardActivity.this.requesting = false;
				}
			});
		}
	}

	/** 处理器 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message, whatever its code, closes the loading dialog first.
			dismissLoading();
			switch (msg.what) {
			case 1:
				LogUtil.logErrorWithToast(TAG, "获取数据失败", false);
				ApiResponse error = (ApiResponse) msg.obj;
				// Status "100" is treated as offline: with no cards yet the offline layout
				// replaces the screen, otherwise the loaded cards stay visible behind a toast.
				if ("100".equals(error.status)) {
					showOfflineOrToast();
				} else {
					showResultError(error);
				}
				break;

			case 3:
				handleCardList(msg);

				// Cleared before the task starts so a later list response cannot send the
				// confirmation again.
				if (confirmAddCard) {
					confirmAddCard = false;
					showToast(getResources().getString(
							R.string.membercard_first_add));
					new ConfirmCardTask().execute();
				}

				// Runs after handleCardList so cardListModel is already set; for example
				// NewCardNum 2 triggers one read-status update, 0 triggers none.
				if (cardListModel.NewCardNum > 0) {
					refreshNewCards();
				}
				break;
			}
		}
	};

	public void showOfflineOrToast() {
		if (cards.isEmpty()) {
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
		// Replaces the whole screen; handleCardList switches back by setting contentView again.
		setContentView(offlineView);
	}

	/**
	 * 生成断网布局
	 * */
	private void createOfflineView() {

		offlineView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disabled, null);
		LinearLayout backBtn = (LinearLayout) offlineView
				.findViewById(R.id.title_with_back_title_btn_left);
		backBtn.setOnClickListener(this);

		Button btnRefresh = (Button) offlineView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A tap during a request, or with no network, does nothing.
				if (requesting) {
					return;
				}

				if (NetworkUtil.isNetworkAvailable()) {
					loadCards();
				}
			}
		});

		TextView tv = (TextView) offlineView
				.findViewById(R.id.title_with_back_title_btn_mid);
		tv.setText(getResources().getString(R.string.membercard_my));
	}

	private void handleCardList(Message msg) {
		setContentView(contentView);
		// The no-data text is shown by default and hidden only when the response has cards, so an
		// empty CardList leaves it visible and the list unchanged.
		noDataView.setVisibility(View.VISIBLE);
		ApiResponse response = (ApiResponse) msg.obj;
		cardListModel = (MemberCardListViewModel) response.data;
		if (cardListModel.CardList != null && !cardListModel.CardList.isEmpty()) {
			noDataView.setVisibility(View.GONE);
			cardListView.setVisibility(View.VISIBLE);
			cards.addAll(cardListModel.CardList);
			cardAdapter.notifyDataSetChanged();
			// A response can carry cards and status "100" together; the cards are shown and a
			// network toast is added.
			if ("100".equals(response.status)) {
				showToast(getString(R.string.network_is_not_available));
			}
		}
	}

	private void dismissLoading() {
		stopCallback(loadingDialog);
	}

	/**
	 * Runs the first-card confirmation on a background thread; onPostExecute runs on the main
	 * thread and only closes the loading dialog, so the result is just logged.
	 */
	class ConfirmCardTask extends AsyncTask<String, Integer, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(String... params) {
			return requestConfirm(params);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			handleResult(response);
		}

		protected ApiResponse requestConfirm(String... params) {
			UserService service = UserService.getInstance();
			ApiResponse result = service.confirmAddCard();
			LogUtil.logDebug(TAG, "AsyncConfirmCardMobile ResultCode: "
					+ result.status + " ResultObject:" + result.data);
			return result;
		}

		protected void handleResult(ApiResponse response) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}
	}

}

/*
 * Shows a paged list of gifts that can be bought with points, with the user's point balance above
 * the list, and carries out the exchange of a chosen gift. requestData fetches each page off the
 * UI thread. Its result holds both the balance, kept in currentPoint, and the gift list, which is
 * passed on through sendHandlerMessage; onDataLoaded then redraws the balance. Tapping a gift's
 * exchange button stores the gift's id from the view tag and opens confirm dialog 3. Confirming
 * calls exchangeGift, while cancelling, success and failure all clear the stored id.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.GiftJsonViewModel;
import com.rallefen.pmh.model.viewmodel.GiftListViewModel;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;
import com.rallefen.pmh.ui.activity.ListRefreshActivity;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.GiftExchangeService;
import unnamed.GiftListAdapter;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PointMallService;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

public class PointStoreActivity extends ListRefreshActivity<GiftListViewModel> implements View.OnClickListener{
	private PullToRefreshListView pullRefreshListView;
	private GiftListAdapter giftAdapter;
	private TextView currentPointView;
	private View currentPointLayout;
	/**
	 * Balance text from the last loaded page; it is null until then and is shown as "0" while null
	 * or empty.
	 */
	private String currentPoint;
	/**
	 * Set while an exchange request is in flight, so a second confirm is ignored until success or
	 * failure clears it.
	 */
	private boolean isExchanging;
	private LoadingDialog progressDialog;
	/**
	 * Id of the gift waiting for confirmation, read from the exchange button's tag; it is reset to
	 * "" on cancel and after either exchange outcome.
	 */
	private String selectedGiftId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.credit_shop);
		setListLayoutResId(R.layout.point_store_layout);
		// Without a network the list layout is not shown here, and the error view takes its place.
		if(NetworkUtil.isNetworkAvailable()) {
			showListLayout();
		} else {
			showNetworkError();
		}
		TitleBarHelper.setTitle(this, getString(R.string.my_credit_shop_activity_name));
		
        progressDialog = new LoadingDialog(this, true);
	}
		
	/**
	 * Shows the balance strip and writes the balance plus the point suffix: currentPoint "120"
	 * gives "120" followed by R.string.point, and null or "" gives "0".
	 */
	private void updateCurrentPoint(){
		currentPointLayout.setVisibility(View.VISIBLE);		
		currentPointView.setText((StringUtils.isEmpty(currentPoint)?"0":currentPoint) 
				+ getResources().getString(R.string.point));
	}
		
	@Override
	protected void createListView() {
		super.createListView();
		
		// These lookups need the layout set up by super.createListView(), and updateCurrentPoint
		// and initRefreshListener below need these views, so the order matters.
		currentPointLayout = getListLayoutView().findViewById(R.id.ll_current_point);
		currentPointView = (TextView) getListLayoutView().findViewById(R.id.tv_current_point);
		updateCurrentPoint();
		pullRefreshListView = getPullListView();
		giftAdapter = new GiftListAdapter(this, pullRefreshListView.getRefreshableView(), getDataList());
		setListAdapter(giftAdapter);
		
		initRefreshListener();
	}
	
	@Override
	protected void createNoDataView() {
		super.createNoDataView();
		((TextView)getNoDataView().findViewById(R.id.tv_no_data)).setText(R.string.no_gift);
	}
	
	@Override
	protected void initTitleBar(View titleView) {
		super.initTitleBar(titleView);
		// This is the right-hand title button container, whatever its variable name; its clicks go
		// to onClick, which opens the gift list.
		LinearLayout backButton = (LinearLayout) titleView.findViewById(R.id.title_with_back_title_btn_right);
		TextView giftsButton = (TextView) titleView.findViewById(R.id.tv_title_with_right);
		giftsButton.setBackgroundResource(R.drawable.my_gift_bg);
		giftsButton.setText(R.string.my_gift_list);
		giftsButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}
	
	@Override
	protected void showListLayout() {
		// This can run from onCreate before createListView has looked up the balance strip, hence
		// the null check; updateCurrentPoint shows the strip again once data arrives.
		if (currentPointLayout != null) {
			currentPointLayout.setVisibility(View.GONE);
		}
		super.showListLayout();
	}
	@Override
	protected void showNoData() {
		super.showNoData();
		if (currentPointLayout != null) {
			currentPointLayout.setVisibility(View.GONE);
		}
	}
	private void openMyGifts() {
		Intent i = new Intent(PointStoreActivity.this, MyGiftsActivity.class);
		showMessage(this, getString(R.string.my_gift_list));
		startActivity(i);
	}
	protected void initRefreshListener() {
		LogUtil.logDebug("PointStoreActivity", "setListener");
		giftAdapter.setExchangeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(3);
				selectedGiftId = (String) v.getTag();
			}
		});
		
		currentPointLayout.setOnClickListener(this);

	}
	@Override
	protected void onDataLoaded() {
		updateCurrentPoint();
		// Expanded rows are reset only when the page index is 0 or 1, so loads at later page
		// indexes keep them.
		if (giftAdapter != null
				&& (getPageIndex() == 0 
				|| getPageIndex() == 1)) {
			giftAdapter.clearExpandedStates();
		}
	}
	@Override
	protected synchronized void requestData() {
		// isHasMore serves as an in-flight flag here: while it is set, calls return without
		// starting a request, and it is set before the task starts.
		if (isHasMore()) {
			return;
		}
		setHasMore(true);
		new AsyncTaskRunner()
		.execute(this, true,
				new PushResultListener() {
					@Override
					public ItemData onAsyncRun() {
						return fetchGifts();
					}
					@Override
					public void onError(ItemData instance) {
						handleFailure((ApiResponse) instance);
					}

					@Override
					public void onSuccess(ItemData instance) {
						handleSuccess((ApiResponse) instance);
					}
					public void handleSuccess(ApiResponse apiResponse) {
						// On success the model's balance goes to currentPoint, and data is
						// replaced by the bare gift list before code 100 is sent; a null model is
						// sent as failure code -100.
						GiftJsonViewModel giftList = (GiftJsonViewModel)apiResponse.data;
						int what = 100;
						if(giftList!=null){
							currentPoint = giftList.getCurrentPoint();
							apiResponse.data = giftList.getGiftList();
						} else {
							what = -100;
						}
						sendHandlerMessage(what, apiResponse);
					}
					public void handleFailure(ApiResponse apiResponse) {
						sendHandlerMessage(-100, apiResponse);
					}
					public ApiResponse fetchGifts() {
						// Page numbers sent to the service are one above the index, so page index
						// 0 requests page 1.
						return PointMallService.getInstance()
								.getGiftList(getPageIndex()+1);
					}
				});
	}
	protected void exchangeGift(final String giftId) {
		if(isExchanging){
			return;
		}
		// The dialog starts before the flag is set, and both outcomes stop it and clear the flag,
		// so either reply unblocks the screen.
		startCallback(progressDialog);
		isExchanging = true;
		new AsyncTaskRunner().execute(this, true, true,
				new PushResultListener() {
					@Override
					public ItemData onAsyncRun() {
						return runExchange();
					}
					@Override
					public void onError(ItemData jsonData) {
						handleFailure((ApiResponse) jsonData);
					}

					@Override
					public void onSuccess(ItemData jsonData) {
						handleSuccess((ApiResponse) jsonData);
					}
					public void handleSuccess(ApiResponse apiResponse) {
						MyGiftJsonViewModel model = ((MyGiftJsonViewModel)apiResponse.data);
						isExchanging = false;
			    		stopCallback(progressDialog);
			    		showExchangeSuccess(model);
			    		selectedGiftId = "";
					}
					public void handleFailure(ApiResponse apiResponse) {
						isExchanging = false;
						stopCallback(progressDialog);
						showResultError(apiResponse);
						selectedGiftId = "";
					}
					public ApiResponse runExchange() {
						return GiftExchangeService.exchangeGift(giftId);
					}
				});
	}
	/**
	 * 显示兑换礼品成功
	 */
	private void showExchangeSuccess(MyGiftJsonViewModel model) {
		// 礼品兑换成功界面
		Intent showIntent = new Intent(this, GiftExchangeSuccessActivity.class);
		showIntent.putExtra("KEY_MY_GIFT_JSONVIEWMODEL", model);
		startActivityForResult(showIntent, 4);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh header is shown on resume only when the list is empty and the list view
		// already exists.
		if ((getDataList()!=null && !getDataList().isEmpty()) || pullRefreshListView==null) {
	    	return;
	    }
	    pullRefreshListView.setHeaderVisible(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so a RESULT_OK from any started screen, the exchange
		// success screen included, shows the refresh header.
		switch (resultCode) {
		case RESULT_OK: //返回，刷新列表
			pullRefreshListView.setHeaderVisible(true);
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
	    // Dialog 3 is the exchange confirmation; its buttons arrive in onPositiveClick and
	    // onNegativeClick under the same id.
	    if (3 == dialogId) {
	    	dialog = createDialog(PointStoreActivity.this, "", 
	    			getString(R.string.exchange_dialog_msg),
	    			getString(R.string.btn_text_ensure),
	    			getString(R.string.btn_text_cancel)).create(dialogId);
	    	dialog.setCancelable(true);
	    } else{
	    	dialog = super.onCreateDialog(dialogId);
	    }
	    return dialog;
	}
	@Override
	public void onPositiveClick(int dialogId, DialogInterface dialog, int which) {
		switch (dialogId) {
		case 3:
			// selectedGiftId was set from the tag right after showDialog(3), so when the user
			// confirms it holds the tapped gift.
			exchangeGift(selectedGiftId);
			break;
		}
	}
	@Override
	public void onNegativeClick(int dialogId, DialogInterface dialog, int which) {
		switch (dialogId) {
		case 3:
			selectedGiftId = "";
			break;
		}
	}

	@Override
	public void onClick(final View view) {
		// Both click targets go through postDedupedMessage under this tag with 1000, and the
		// switch on the view id runs inside its action.
		postDedupedMessage("PointStoreActivity", 1000, new PdwActivityBase.ClickAction() {
	    	@Override
	    	public void execute() {
	    		switch (view.getId()) {
	    		case R.id.ll_current_point:
	    			Intent goIntent = new Intent();
					goIntent.setClass(PointStoreActivity.this, MyPointActivity.class);
					
					new AsyncTaskRunner().startActivity(PointStoreActivity.this, goIntent, true);
					break;
	    		case R.id.title_with_back_title_btn_right:
	    			openMyGifts();
					break;
	    		}
	    	}
	    });
		
	}

}

/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that loads one page at a time.
 * loadCoupons fetches a page through CouponDataProvider on a background task and hands the result
 * to dataHandler as message 1 (success) or 2 (error). The handler then appends or replaces rows in
 * couponList and switches the content view between the list, the empty view and the network-error
 * view. pageIndex, the isGettingData guard and viewState are shared by these steps.
 * Favorite-change broadcasts remove the matching row and reload from page 1.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.datamodel.MyCouponDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CouponDataProvider;
import unnamed.CouponListAdapter;
import unnamed.PushResultListener;
import unnamed.ItemData;
import unnamed.AsyncTaskRunner;
import unnamed.LogUtil;
import unnamed.ApiResponse;
import unnamed.HttpClientUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

public class MyCouponLisActivity extends ActivityBase {

	private final static String LOG_TAG = "CouponListActivity";
	private List<MyCouponDataModel> couponList;
	private PullToRefreshListView couponListView;
	private CouponListAdapter couponAdapter;
	private View emptyView,networkErrorView,couponView;
	/**
	 * Page number passed to fetchCoupons. At 1 the next result replaces the list, and each
	 * appended page raises it by one.
	 */
	private int pageIndex;
	/**
	 * Static, so every instance of this activity shares it. It is true between onResume and
	 * onPause, and toastNetworkError checks it before showing the offline toast.
	 */
	private static boolean isPageShowing;
	/**
	 * Set by loadCoupons and cleared by stopRefresh or by the handler's error branch. While it is
	 * true, further loadCoupons calls are ignored.
	 */
	private boolean isGettingData;
	private ProgressDialog progressDialog;
	/**
	 * Set to 9 when showCouponList chooses the network-error view, 7 otherwise. appendCouponList
	 * and replaceCouponList put couponView back only when it is 9.
	 */
	private int viewState;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The init calls inflate couponView, networkErrorView and emptyView, so they must run
		// before couponView is set as the content.
		super.onCreate(savedInstanceState);
		LogUtil.logDebug(LOG_TAG, "onCreate...");
		initFields();
		initListView();
		initNetworkErrorView();
		initEmptyView();
		setContentView(couponView);
	}

	private void initFields() {
		pageIndex = 1;
		context = this;
		couponList = new ArrayList<MyCouponDataModel>();;
		viewState = 7;
	}
	
	private void initListView() {
		TitleBarHelper.setTitle(this,getResources().getString(R.string.coupon_list_activity_name));
		couponView = LayoutInflater.from(this).inflate(R.layout.favourite_my_coupon,null);
		couponListView = (PullToRefreshListView)couponView.findViewById(R.id.mrth_coupon_listview);
		// BOTH allows pull-down refresh and pull-up load-more. updateRefreshMode narrows this when
		// the list is empty.
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		final ListView listView = couponListView.getRefreshableView();
		// couponList is handed to the adapter, and every later change to couponList here is
		// followed by notifyDataSetChanged.
		couponAdapter = new CouponListAdapter(this,couponList,listView);
		listView.setAdapter(couponAdapter);
		//选择我的优惠券详细信息
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The item lookup and openCouponDetail run on a new thread, using the clicked
				// position.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MyCouponDataModel info = (MyCouponDataModel) listView.getAdapter().getItem(position);
						//根据couponId查询我单张优惠券的信息
						openCouponDetail(info.CouponId,info.VerifyCode);
					}
				}).start();
			}
		});

		couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Going back to page 1 makes appendCouponList clear the list before adding the
				// fetched page.
				pageIndex = 1;
				loadCoupons(true);
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps pageIndex, which appendCouponList already moved past the last
				// page it added.
				loadCoupons(false);
			}
		});

	}

	private void initNetworkErrorView() {
		networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled,null);
		LinearLayout backLayout = (LinearLayout) networkErrorView.findViewById(R.id.title_with_back_title_btn_left);
		View title = networkErrorView.findViewById(R.id.network_error_title);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessage(context, getString(R.string.title_with_back_title_btn_left_coupon_list));
				finish();
			}
		});
		// Only the back control is shown on the error layout; its title is hidden.
		title.setVisibility(View.GONE);
		Button btnRefresh = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list layout comes back only when a network is available; otherwise the click
				// does nothing.
				if(NetworkUtil.isNetworkAvailable())
				{
					setContentView(couponView);
					couponListView.setHeaderVisible(true);
				}
			}
		});
	}

	private void initEmptyView() {
		emptyView=LayoutInflater.from(this).inflate(R.layout.no_data,null);
		TextView textView = (TextView)emptyView.findViewById(R.id.tv_no_data);
		ImageView imageView = (ImageView)emptyView.findViewById(R.id.iv_no_data);
		imageView.setVisibility(View.GONE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(R.string.favorable_pocket_null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPageShowing = true;
	}
	
	@Override
	protected void onPause() {
		LogUtil.logDebug(LOG_TAG, "onPause");
		super.onPause();
		isPageShowing = false;
	}
	
	@Override
	protected void registerFilters(IntentFilter intFilter){
		intFilter.addAction("com.rallefen.pmr.ACTION_FAVORITE_CHANGED");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onBroadcastReceived(String action, Object data) {
		super.onBroadcastReceived(action, data);
		String type = null;
		CouponDataModel couponDataModel = null;
		// A favorite change restarts from page 1, so the loadCoupons(false) calls below replace
		// the list instead of appending to it.
		if (action.equals("com.rallefen.pmr.ACTION_FAVORITE_CHANGED")) {
			pageIndex = 1;
		}
		//网络状态发生改变
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && (couponList==null || couponList.size()<=0)) {
			// A connectivity change brings the list layout back only while no coupons are loaded.
			setContentView(couponView);
			couponListView.setHeaderVisible(true);
		}
		//数据发生改变
		if(action.equals("com.rallefen.pmr.ACTION_FAVORITE_CHANGED") && data != null){
			ArrayList<Object> paramList = (ArrayList<Object>)data; 
			// The payload is used only when it holds exactly two non-null entries, a String type
			// and a CouponDataModel. Any other shape leaves type null and nothing more happens.
			if (paramList.size() == 2) {
				if(paramList.get(0) == null || paramList.get(1) == null){
					return;
				}
				type = (String)paramList.get(0);
				couponDataModel = (CouponDataModel)paramList.get(1);
			}
			if(type != null && couponDataModel != null){
				LogUtil.logDebug(LOG_TAG, "ACTION_FAVORITE_CHANGED Type:" + type);
				// Type "1" reloads from page 1. Type "0" first drops the matching row locally,
				// then reloads.
				if("1".equals(type)){
					LogUtil.logDebug(LOG_TAG, "Add Collect couponName:" + couponDataModel.CouponName);
					//自动刷新数据
					loadCoupons(false);
				} else if("0".equals(type)){
					LogUtil.logDebug(LOG_TAG, "Delete Collect couponName:" + couponDataModel.CouponName);
					int position = findCouponPosition(couponDataModel);
					LogUtil.logDebug(LOG_TAG, "Delete Collect refresh...");
					//在显示界面中移除指定的优惠券
					removeCouponAt(position);
					//自动刷新数据
					loadCoupons(false);
				} 
			}
		}
	}
	
	//刷新模式
	private void updateRefreshMode() {
		// With no rows, the empty view is attached and only pull-down is allowed, since there is
		// nothing to load more after.
		if(couponList.size()<=0){
			couponListView.setEmptyView(emptyView);
			couponListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);//刷新模式
		} else {
			couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	//在我的优惠券列表中找到指定的优惠券
	private int findCouponPosition(CouponDataModel couponDataModel) {
		// Stays -1 when nothing matches or the model is null.
		int position = -1;
		
		if (couponDataModel != null) {
			String id = couponDataModel.CouponId;
			String verifyCode = couponDataModel.VerifyCode;
			Integer verifyFlag = couponDataModel.VerifyFlag;

			for (int i = 0; i < couponList.size(); i++) {
				MyCouponDataModel item = couponList.get(i);
				// The first row with the same CouponId wins, unless VerifyFlag is 1. Then the row
				// also needs a matching VerifyCode, or the incoming code must be null or empty.
				// Example: flag 1, code "A" skips a row with code "B" and takes a later row with
				// code "A".
				if (item.CouponId.equals(id)) {
					if(verifyFlag == 1){
						if(verifyCode == null || "".equals(verifyCode) || verifyCode.equals(item.VerifyCode)){
							position = i;
							break;
						}
					} else {
						position = i;
						break;
					}
				}
			}
		}
		
		return position;
	}
	
	//在我的优惠券列表中移除指定的优惠券
	private void removeCouponAt(int position){
		LogUtil.logDebug(LOG_TAG, "在我的优惠券列表中删除位置为 :  "+ position);
		// The -1 from findCouponPosition, or any index past the end, leaves the list untouched.
		if(position >-1 && position <couponList.size()){
			couponList.remove(position);
			couponAdapter.notifyDataSetChanged();
		}
	}
	
	//停止刷新动作
	private void stopRefresh(boolean hasMoreData) {
		// Clearing isGettingData is what lets the next loadCoupons call start a request.
		couponListView.setHasMoreData(hasMoreData);
		isGettingData = false;
	}
	
	//显示网络中断提示信息
	private void toastNetworkError() {
		if (isPageShowing) {
			LogUtil.logDebug(LOG_TAG, "toastNetWorkError mIsShowPage: " + isPageShowing);
			// Shown only while the page is in the foreground.
			showToast(getString(R.string.off_line_toast));
		}
	}
     //开启优惠券详情页面
	private void openCouponDetail(String couponID, String verifyCode) {
		// An empty coupon id opens nothing.
		if(!StringUtils.isEmpty(couponID)){
			Intent intent = new Intent(MyCouponLisActivity.this, CouponDetailActivity.class);
			intent.putExtra("jump", 2);
			intent.putExtra("conuponID", couponID);
			intent.putExtra("VerifyCode", verifyCode);
			startActivity(intent);
		}
	}
	
	//加载优惠券列表
	private void loadCoupons(final boolean isRefresh) {
		LogUtil.logDebug(LOG_TAG, "getAllShowdata, isRefresh: " + isRefresh + ", mIsGettingData: " + isGettingData);
		LogUtil.logDebug(LOG_TAG,"进入了下拉刷新数据的方法");
		// Drops the call while a request is in flight, so a refresh and a load-more never run at
		// the same time.
		if (!isGettingData) {
			isGettingData = true;
			// onAsyncRun fetches in the background and reads pageIndex at that moment. The
			// callbacks forward a non-null result to dataHandler as what 1 or 2; a null result
			// posts nothing.
			new AsyncTaskRunner(true).execute(this, true, new PushResultListener() {
				@Override
				public void onSuccess(ItemData result) {
					if (result == null) {
						return;
					}
					Message msg = dataHandler.obtainMessage(1, result);
					dataHandler.sendMessage(msg);
				}
				@Override
				public void onError(ItemData result) {
					if (result == null) {
						return;
					}
					Message msg = dataHandler.obtainMessage(2,result);
					dataHandler.sendMessage(msg);
				}
				@Override
				public ApiResponse onAsyncRun() {
					return CouponDataProvider.fetchCoupons(pageIndex, isRefresh);
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				ApiResponse result = (ApiResponse)msg.obj;
				List<MyCouponDataModel> list = (List<MyCouponDataModel>) result.data;
				//展示到界面的优惠券列表
				showCouponList(list);
				break;
			}
			case 2: {
				LogUtil.logDebug(LOG_TAG, "提交失败");
				ApiResponse result = (ApiResponse) msg.obj;
				String code = result.status;
				// Status "5" still carries a list, which replaces the current rows instead of
				// being appended.
				if(code.equals("5")){
					List<MyCouponDataModel> list = (List<MyCouponDataModel>) result.data;
					//替换新获取的优惠券列表，在未知网络情况下
					replaceCouponList(list);
				} else {
					isGettingData = false;
					if ("100".equals(code)) { //未知网络
						setContentView(networkErrorView);
					} else {
						couponAdapter.notifyDataSetChanged();
						// The server text is toasted unless it equals the generic error string.
						if (result.data != null && !result.data.equals(getString(R.string.error))) {
							//否则提示用户数据加载失败
							showToast(result.data.toString());
						} 
					}
				}
				break;
			}
			}
		}
	};

	//展示到界面的优惠券列表
	private void showCouponList(List<MyCouponDataModel> list) {
		if (list != null) {
			LogUtil.logDebug(LOG_TAG, "当前返回list的大小为:   " +list.size());
			//数据为空时
			if (list.isEmpty()) {
				LogUtil.logDebug(LOG_TAG, "getAllShowdata, getCouponShowDataList: null");
				clearCoupons();
				//加载出错的界面或者无数据的界面
				showLoadError();
			} else {
				LogUtil.logDebug(LOG_TAG, "getAllShowdata, getCouponShowDataList: " + list.size());
				//将获得的数据添加到视图
				appendCouponList(list);
				//未知网络
				if(!HttpClientUtil.enabled){
					LogUtil.logDebug(LOG_TAG, "当前网络不可用，进入处理");
					toastNetworkError();
				}
			}
		} else { //数据为空或请求数据失败或网络中断
			// A null list with network and HTTP both available shows the list or empty layout.
			// Otherwise it marks viewState 9 and shows the network error.
			if(NetworkUtil.isNetworkAvailable() && HttpClientUtil.enabled){
				showLoadError();
			} else {
				viewState = 9;
				showNetworkError();
			}
		}
	}
	
	private void clearCoupons() {
		// An empty result only wipes rows on page 1, so an empty later page keeps what is already
		// loaded.
		if (pageIndex == 1) {
			couponList.clear();
			couponAdapter.notifyDataSetChanged();
		}
	}
	
	private void appendCouponList(List<MyCouponDataModel> list) {
		LogUtil.logDebug(LOG_TAG, "showCouponDataList size:" + list.size() + " pageIndex:" + pageIndex);
		int size = list.size();
		if (pageIndex == 1) {
			couponList.clear();
		}
		couponList.addAll(list);
		couponAdapter.notifyDataSetChanged();
		if(viewState == 9 && couponView != null)
		{
			viewState = 7;
			setContentView(couponView);
		}
		// A full page is 15 rows. Example: 15 rows keeps load-more on, while 8 rows means the last
		// page was reached.
		boolean hasMoreData = size < 15 ? false : true;
		LogUtil.logDebug(LOG_TAG, "hasMoreData:" + hasMoreData);
		if (!hasMoreData) {
			couponListView.onRefreshComplete();
			stopRefresh(false);
		} else {
			stopRefresh(true);
		}
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Example: the first load of 15 rows leaves pageIndex at 2, so the next load-more asks for
		// page 2.
		pageIndex++;
	}

	@Override
	protected Dialog onCreateDialog(int id){
		switch (id) {
		case 3:
			// Dialog id 3 builds a non-cancelable "requesting" progress dialog.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.is_requesting));
			progressDialog.setCancelable(false);
			return progressDialog;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	
	//展示加载出错或无数据的界面
	private void showLoadError() {
		LogUtil.logDebug(LOG_TAG, "GetAllShowdata Error...!");
		setContentView(couponView);
		stopRefresh(false);
		couponListView.onRefreshComplete();
		// Runs after onRefreshComplete so an empty list gets the empty view and pull-down-only
		// mode.
		updateRefreshMode();
	}
	
	//展示我的优惠券列表
	private void replaceCouponList(List<MyCouponDataModel> list) {
		int size = list.size();
		couponList.clear();
		couponList.addAll(list);
		couponAdapter.notifyDataSetChanged();
		if(viewState == 9 && couponView !=null){
			viewState = 7;
			setContentView(couponView);
		}
		boolean hasMoreData = size < 15 ? false : true;
		if (!hasMoreData) {
			couponListView.onRefreshComplete();
			stopRefresh(false);
		} else {
			stopRefresh(true);
		}
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Back to page 1, so the next fetch replaces rows again. Example: a replaced list followed
		// by load-more fetches page 1 and clears before adding.
		pageIndex=1;
		showToast(getString(R.string.off_line_toast));
	}

	private void showNetworkError() {
		LogUtil.logDebug(LOG_TAG, "netWorkError...!");
		couponListView.setEmptyView(emptyView);
		stopRefresh(true);
		// With rows already shown, the list stays and only a toast appears; with none, the whole
		// error layout replaces it.
		if(couponList.size()<=0)
		{
			setContentView(networkErrorView);
		} else {
			toastNetworkError();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Shows the same message as the error layout's back control before leaving.
		showMessage(context,getString(R.string.title_with_back_title_btn_left_coupon_list));
		super.onBackPressed();
	}
}

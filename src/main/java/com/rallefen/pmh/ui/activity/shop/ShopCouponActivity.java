/*
 * Shows a shop's coupon list, loaded through ShopService with a string that comes from the
 * launching intent; the screen closes when that string is missing or empty. onResume starts a load
 * whenever the list is empty, and an isLoading flag stops a second request while one is running.
 * Both outcomes of the async runner go through sendResult to resultHandler, which closes the
 * loading dialog, refills the list the adapter was built on, and refreshes the view. Tapping an
 * item that can be obtained opens CouponDetailActivity.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.PreferentialInfoDataModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.PreferentialInfoAdapter;
import unnamed.PushResultListener;
import unnamed.ShopService;
import unnamed.StringUtils;

public class ShopCouponActivity extends ActivityBase {
	
	/**
	 * Message codes for the outcome of a load, used by sendResult and resultHandler.
	 */
	private static final int MSG_LOAD_DATA_SUCCESS = 100;
	private static final int MSG_LOAD_DATA_ERROR = -100;

	private static String TAG = "ShopCouponActivity";
	private LinearLayout noCouponLayout;
	private TextView titleView;
	private LinearLayout titleBackView;
	
	private View contentView;
	private ListView couponListView;
	private PreferentialInfoAdapter couponAdapter;
	/**
	 * This same list object is given to the adapter, so loads clear and refill it in place instead
	 * of replacing it.
	 */
	private List<PreferentialInfoDataModel> coupons = new ArrayList<PreferentialInfoDataModel>();
	private LoadingDialog loadingHelper;
	private String couponJumpData;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView runs first so setContentView happens before any early finish from
		// readIntentData; onResume runs after onCreate, so loadingHelper exists when loadCoupons
		// uses it.
		initView();
		readIntentData();
		initLoadingHelper();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A load is started only while the list is empty, so returning to a filled screen does not
		// fetch again.
		if(coupons.size() == 0)
		{
			loadCoupons();
		}
	}
	

	private void initLoadingHelper() {
		loadingHelper = new LoadingDialog(this, true);
	}
	
	final private Handler resultHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			ApiResponse resp = (ApiResponse)msg.obj;
			// The loading dialog is closed for both outcomes before the message is handled.
			if(loadingHelper != null && loadingHelper.isShowing()){
				loadingHelper.dismiss();
			}
			switch(msg.what)
			{
				case MSG_LOAD_DATA_SUCCESS:
				{
					
					// Null data keeps the previous list, which refreshList then shows again.
					if(resp.data != null)
					{
						coupons.clear();
						coupons.addAll((List<PreferentialInfoDataModel>) resp.data);
						
					}
					refreshList();
					break;
				}
				case MSG_LOAD_DATA_ERROR:
				{
					showResultError(resp);
					break;
				}
			}
		}
	};
	
	/**
	 * Every load outcome reaches resultHandler as a message, whichever thread called back.
	 */
	private void sendResult(int what,Object result)
	{
		Message msg = resultHandler.obtainMessage();
		msg.what=what;
		msg.obj=result;
		resultHandler.sendMessage(msg);
	}
	
	
	public void refreshList()
	{
		// The adapter is notified only in the non-empty branch; an empty result shows the
		// placeholder instead.
		if(coupons.size() == 0){
			noCouponLayout.setVisibility(View.VISIBLE);
		}
		else{
			noCouponLayout.setVisibility(View.GONE);
			if(couponAdapter != null){
				couponAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Set when a load starts and cleared in both callbacks, so a call made while a load is running
	 * only logs.
	 */
	private boolean isLoading = false;
	
	// 获取优惠券列表
	private void loadCoupons()
	{
		if(isLoading){			
			LogUtil.logDebug(TAG, "中断获取优惠列表数据......");
		}
		else{
			isLoading = true;
			// The dialog is shown here on the UI thread, not in onAsyncRun, which runs on a worker thread.
			if(loadingHelper != null && loadingHelper.isShowing()){
				// A dialog that is already showing is closed first, then shown again for this
				// load.
				loadingHelper.dismiss();
			}
			loadingHelper.show();
			new AsyncTaskRunner().execute(this, new PushResultListener(){

				@Override
				public ItemData onAsyncRun() {
					
					return loadCouponsRequest();
				}

				@Override
				public void onError(ItemData result) {
					handleError((ApiResponse)result);
				}

				@Override
				public void onSuccess(ItemData result) {
					handleSuccess((ApiResponse)result);
				}
				
				public void handleSuccess(ApiResponse result)
				{
					isLoading = false;
					sendResult(MSG_LOAD_DATA_SUCCESS, result);	
				}
				
				public void handleError(ApiResponse result)
				{
					isLoading = false;
					sendResult(MSG_LOAD_DATA_ERROR, result);
				}
				
				public ApiResponse loadCouponsRequest()
				{
					return ShopService.getInstance().getShopPreferential(couponJumpData);
				}
			});
		}
	}
	
	/**
	 * finish only schedules the close, so onCreate still goes on to initLoadingHelper after an
	 * empty value.
	 */
	private void readIntentData(){
		Intent it = getIntent();
		if(it != null){
			couponJumpData = it.getStringExtra("jumpviewdata");
		}
		if(StringUtils.isEmpty(couponJumpData)){
			this.finish();
		}
	}
	
	private void initView() {
		// The view tree is built only once, even if initView is called again.
		if (contentView == null) {
			contentView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.shop_detail_coupon, null);

			initTitleBar(contentView);
			bindCouponList();
		}
	}

	private void bindCouponList() {
		couponListView = (ListView) contentView.findViewById(R.id.lv_shop_detail_point_list);
		setContentView(contentView);
		noCouponLayout = (LinearLayout) contentView.findViewById(R.id.ll_no_coupon);
		// The no-coupon placeholder stays hidden until the first load result decides it.
		noCouponLayout.setVisibility(View.GONE);
		
		couponAdapter = new PreferentialInfoAdapter(this, coupons);
		couponListView.setAdapter(couponAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PreferentialInfoAdapter adapter = (PreferentialInfoAdapter)parent.getAdapter();
				//当前
				PreferentialInfoDataModel couponInfo = (PreferentialInfoDataModel) adapter.getItem(position);
				//可领取
				if (couponInfo.canObtain())
				{
					Intent it = new Intent(ShopCouponActivity.this,CouponDetailActivity.class);
					it.putExtra("conuponID", couponInfo.getCouponId());
					it.putExtra("obtainType", 1);
					startActivity(it);
				}
			}});
	}


	private void initTitleBar(View myView) 
	{
		titleView = (TextView) myView.findViewById(R.id.title_with_back_title_btn_mid);
		titleBackView = (LinearLayout) myView.findViewById(R.id.title_with_back_title_btn_left);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.coupon);
		titleBackView.setVisibility(View.VISIBLE);
		titleBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The title's back area closes the screen.
				finish();
			}
		});
	}

}

/*
 * Shows one saved dish menu, named by the "DishMenuId" extra, with its total price and dish list,
 * and lets the user delete it. loadDishDetail fetches the menu through DishMenuDataSource on a
 * background task. The task reports to handler as message 3 (success), 4 (error) or 5 (status
 * "100"), which fills the view or shows the network-error layout. The title bar's right button
 * opens confirm dialog 5, and confirming calls deleteDish, which on success broadcasts
 * "ACTION_DEL_MY_DISH" and finishes. finish() returns to MyDishMenuListActivity when the screen
 * was opened from a save.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishMenuJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.widget.MListView;

import java.util.List;

import unnamed.ApiResponse;
import unnamed.PushResultListener;
import unnamed.ItemData;
import unnamed.AsyncTaskRunner;
import unnamed.LogUtil;
import unnamed.DishListAdapter;
import unnamed.DishMenuDataSource;
import unnamed.NetworkUtil;
import unnamed.StringUtils;

/**
 * 我的菜谱的菜单详情界面
 */
public class MyDishDetailActivity extends ActivityBase implements View.OnClickListener {
	private MListView dishListView;
	private DishListAdapter dishAdapter;
	private TextView totalPriceText;
	private View dishDetailView;
	private View networkErrorView;
	private ProgressDialog progressDialog;
	/**
	 * Read from the "DishMenuId" extra and sent to both the detail and delete requests.
	 */
	private String dishMenuId;
	/**
	 * From the "IS_FROM_SAVE_DISH" extra; when true, finish() reopens the menu list.
	 */
	private boolean isFromSave;
	/**
	 * Keeps loadDishDetail from starting a second request while one is running.
	 */
	private boolean isLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadIntentExtras inflates dishDetailView, so it must run before setContentView.
		// initTitleBar looks views up on the activity, so it must run after.
		loadIntentExtras();
		setContentView(dishDetailView);
		initTitleBar();
		initNetworkErrorView();
		loadDishDetail();
	}

	public void showNetworkError() {
		setContentView(networkErrorView);
	}

	private void initTitleBar(){
		LinearLayout left = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftText = (TextView) findViewById(R.id.tv_title_with_back_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		leftText.setBackgroundResource(R.drawable.back_btn_bk);
    	//设置中间界面的标题
		TextView centerTitle = (TextView)findViewById(R.id.title_with_back_title_btn_mid);
		centerTitle.setText(R.string.my_dish_title);
		
		LinearLayout right = (LinearLayout)findViewById(R.id.title_with_back_title_btn_right);
		TextView rightText = (TextView) findViewById(R.id.tv_title_with_right);
		right.setVisibility(View.VISIBLE);
		rightText.setText(R.string.collect_delete);
		right.setOnClickListener(this);
		totalPriceText = (TextView) findViewById(R.id.tv_all_price);
		dishListView=(MListView)findViewById(R.id.listview_dishlist);
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void createProgressDialog() {
		// Built once and reused by both the load and the delete requests.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.ordering_order_getting_isonline));
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.logDebug("MyDishDetailActivity", "handleMessage, " + msg.what);
			// Every message first closes the progress dialog opened by loadDishDetail.
			dismissProgress();
			switch (msg.what) {
			case 3: {
				ApiResponse apiResult = (ApiResponse) msg.obj;
				
				// A success without data is treated like a lost network.
				if (apiResult.data == null) {
					showNetworkError();
				} else {
					setContentView(dishDetailView);
					showDishDetail(msg);
				}
				break;
			}
			case 4: {
				LogUtil.logErrorWithToast("MyDishDetailActivity", "获取数据失败", false);
				ApiResponse apiResult = (ApiResponse) msg.obj;
				if ("100".equals(apiResult.status)) {
					showNetworkError();
				}else if (apiResult.data != null && !apiResult.data.equals(getString(R.string.error))) {
					showNetworkError();
					showToast(apiResult.data.toString());
					finish();
				}
				break;
			}
			case 5:
				showNetworkError();
				break;
			}
		}
	};
	
	private void showDishDetail(Message msg){
		ApiResponse apiResult = (ApiResponse) msg.obj;
		DishMenuJsonViewModel model = (DishMenuJsonViewModel)apiResult.data;
		// formatNumber(1, ...) formats TotalAmount, and the currency text is appended after it.
		totalPriceText.setText(StringUtils.formatNumber(1,model.TotalAmount)+getString(R.string.rmb_yuan));
		OrderedInfoViewModel orderedInfo = new OrderedInfoViewModel();
		DishJsonViewModel dishModel = new DishJsonViewModel();
		List<DishViewModel> dishList =  model.DishViewModelList;
		// With no dish list, no adapter is set and the list stays empty.
		if(dishList != null){
			dishModel.DishList = dishList;
			dishModel.setSelectList(dishList);
			// The same list is stored as both the dish list and the selected list before the
			// adapter is built.
			orderedInfo.DishJsonModel = dishModel;
	        dishAdapter = new DishListAdapter(MyDishDetailActivity.this, orderedInfo);
	        dishAdapter.setEditable(true);
	        dishListView.setAdapter(dishAdapter);
		}
	}
	
	private void loadIntentExtras(){
		dishDetailView = LayoutInflater.from(this).inflate(
				R.layout.my_dish_detail_info, null);
		Intent intent = super.getIntent();
		dishMenuId = intent.getStringExtra("DishMenuId");
		isFromSave = intent.getBooleanExtra("IS_FROM_SAVE_DISH", false);
	}
	
	private void initNetworkErrorView() {
		networkErrorView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disabled, null);
		LinearLayout left = (LinearLayout) networkErrorView.findViewById(R.id.title_with_back_title_btn_left);
		TextView leftText = (TextView) networkErrorView.findViewById(R.id.tv_title_with_back_left);
		leftText.setBackgroundResource(R.drawable.back_btn_bk);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		
		TextView mid = (TextView) networkErrorView.findViewById(R.id.title_with_back_title_btn_mid);
		mid.setText(R.string.my_dish_title);
		mid.setVisibility(View.VISIBLE);
		LinearLayout right = (LinearLayout) networkErrorView.findViewById(R.id.title_with_back_title_btn_right);
		right.setVisibility(View.INVISIBLE);
		Button btnRefresh = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Passes the button id as a key and 6000 to postDedupedMessage. The action reloads
				// only when a network is available.
				postDedupedMessage(v.getId()+"",6000,new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {	
						if(NetworkUtil.isNetworkAvailable()){
							loadDishDetail();
						}
					}		
				});
			}
		});
	}

	private void loadDishDetail() {
		if(!isLoading){
			createProgressDialog();
			progressDialog.show();
			isLoading = true;
			new AsyncTaskRunner().execute(MyDishDetailActivity.this, true, new PushResultListener() {
				@Override
				public void onSuccess(ItemData result) {
					LogUtil.logDebug("MyDishDetailActivity", "RESULT_CODE_SUCCESS");
					Message msg = handler.obtainMessage(3, result);
					handler.sendMessage(msg);
				}

				@Override
				public ApiResponse onAsyncRun() {
					LogUtil.logDebug("MyDishDetailActivity", "RESULT_CODE_NOLOGIN");
					ApiResponse result = DishMenuDataSource.getInstance().getDishMenuDetail(dishMenuId);
					// Cleared in the background right after the fetch returns, before any callback
					// runs.
					isLoading = false;
					// Code "100" posts message 5 directly. The result is still returned to
					// AsyncTaskRunner.
					if("100".equals(result.status)){
						Message msg=handler.obtainMessage(5);
						msg.obj = result;
						handler.sendMessage(msg);
					}	
					return result;
				}
				@Override
				public void onError(ItemData result) {
					LogUtil.logDebug("MyDishDetailActivity", "RESULT_CODE_ERROR");
					Message msg = handler.obtainMessage(4,result);
					handler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Back goes through the overridden finish(), so the return-to-list step also applies.
			 finish();
	    	return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		if(dishAdapter!=null){
			// Redraws the rows when coming back to this screen, once an adapter exists.
			dishAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	private void deleteDish(){
		if(!NetworkUtil.isNetworkAvailable()){
			showToast(getString(R.string.network_is_not_available));
		}else{
			if (!isFinishing()) {
				// progressDialog already exists here, because onCreate always calls
				// loadDishDetail, which creates it.
				progressDialog.show();
			}
			new AsyncTaskRunner().execute(MyDishDetailActivity.this, true,new PushResultListener() {
				@Override
				public void onSuccess(ItemData result) {
					 // The UI steps are posted with runOnUiThread so they run on the main thread.
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							showToast(getResources().getString(R.string.delete_dish_succes));
							sendAction("ACTION_DEL_MY_DISH", null);
							finish();
						}
					});
				}
				@Override
				public ApiResponse onAsyncRun() {
					LogUtil.logDebug("MyDishDetailActivity", "RESULT_CODE_NOLOGIN");
					ApiResponse result = DishMenuDataSource.getInstance().deleteDish(dishMenuId);
					// Any status other than "1" or "0" becomes "0" with the network-unavailable
					// text, so onError always has a message to show.
					if (!result.status.equals("1") && !result.status.equals("0")) {
						result.status = "0";
						result.data = getString(R.string.network_is_not_available);
					}
					return result;
				}
				@Override
				public void onError(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							LogUtil.logDebug("MyDishDetailActivity", "RESULT_CODE_ERROR");
							if (result.data != null) {
								showToast(result.data.toString());
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case 5:
				// Dialog 5 asks to confirm the delete. Only the positive button acts, and touching
				// outside does not close it.
				dialog = new AlertDialog.Builder(this).setMessage(
						R.string.delete_dish_dialog_msg).setPositiveButton(R.string.btn_text_ensure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface, int i) {
								deleteDish();
							}
						}).setNegativeButton(R.string.btn_text_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,int i) {
							}
						}).create();
				dialog.setCanceledOnTouchOutside(false);
				break;
		}
		// Unknown ids fall back to the base class.
		return dialog==null?super.onCreateDialog(id):dialog;
	}

	@Override
	protected void onDestroy() {
		// Closes a still-showing progress dialog so it is not left on a destroyed activity.
		dismissProgress();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		if(isFromSave){
			// SINGLE_TOP reuses the menu list if it is already at the top, then the slide-out
			// animation plays.
			Intent intent = new Intent(this, MyDishMenuListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		case R.id.title_with_back_title_btn_right:
			// Opens the delete confirmation built in onCreateDialog.
			showDialog(5);
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the table types a shop offers for a given arrival time and returns the one the user picks
 * to the calling screen. Loads go through loadTableTypes, which fetches in the background and
 * posts the outcome to handler. Message 4 shows the refilled shared tableTypes list, and message 3
 * reports an error or shows networkErrorView. The page swaps its whole content between mainView
 * and networkErrorView with setContentView. Loads start from a connectivity broadcast while the
 * list is empty, from the two refresh buttons, and from picking a type with no free tables.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.TableTypeModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.ItemData;
import unnamed.TableService;
import unnamed.TableTypeAdapter;
import unnamed.PushResultListener;
import unnamed.TitleBarHelper;

/**
 * 选择桌型或自由人坐（没有餐位）列表功能
 *
 */
public class TableTypeListActivity extends ActivityBase 
	 implements View.OnClickListener{
	/** 主显示视图 */
	private View mainView;
	/** 网络不可用 */
	private View networkErrorView;
	/** 载入视图*/
	private LoadingDialog loadingDialog;
	/** 桌型数据列表 */
	private List<TableTypeModel> tableTypes;
	/** 桌型数据列表展示 */
	private ListView listView;
	/** 桌型数据Adapter */
	private TableTypeAdapter adapter;
	
	private String shopId;
	
	private String arriveTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// mainView is kept in a field so the page can switch back to it after networkErrorView has
		// replaced it.
		this.mainView = inflater.inflate(R.layout.book_table_type_list, null);
		this.setContentView(this.mainView);
		this.readIntent();
		this.initNetworkErrorView();
		this.initViews();
	}
	
	/**
	 * 读取传递参数中的信息
	 */
	private void readIntent(){
		Intent intent = getIntent();
		if( intent == null ) this.finish();
		// Both values are passed unchanged to TableService.getTableTypes on every load.
		this.shopId = intent.getStringExtra("jump_shop_id");
		this.arriveTime =  intent.getStringExtra("jump_shop_arrive_time");
	}
	
	/**
	 * 页面初始化
	 */
	private void initViews(){
		TitleBarHelper.setTitle(this, this.getResources().getString(R.string.book_table_activity_name));
		// This list is shared with the adapter; loads clear and refill this same instance, so
		// notifyDataSetChanged is enough to redraw, and the field must not be reassigned.
		this.tableTypes = new ArrayList<TableTypeModel>();
		this.loadingDialog = new LoadingDialog(this,true);
		// 标题部分栏目
		TextView tvMidTitle = (TextView)findViewById(R.id.title_with_back_title_btn_mid);
		tvMidTitle.setText(R.string.choose_table);
		LinearLayout leftBtn = (LinearLayout)findViewById(R.id.title_with_back_title_btn_left);
		LinearLayout rightBtn = (LinearLayout)findViewById(R.id.title_with_back_title_btn_right);
		TextView rightBtnTv=(TextView)TableTypeListActivity.this.findViewById(R.id.tv_title_with_right);
		leftBtn.setVisibility(View.VISIBLE);
		rightBtnTv.setBackgroundResource(R.drawable.btn_refreash_selector);
		rightBtn.setVisibility(View.VISIBLE);	
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// 桌型列表
		this.listView = (ListView)findViewById(R.id.listview_table_type);
		this.adapter = new TableTypeAdapter( this, this.tableTypes );
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this.itemClickListener );
	}
	
	/**
	 * 初始化网络不可用界面
	 */
	private void initNetworkErrorView(){
		// Built once and kept, with its own title bar and back button, because it replaces the
		// whole content view rather than overlaying mainView.
		this.networkErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		
		LinearLayout backbutton=(LinearLayout)this.networkErrorView.findViewById(R.id.title_with_back_title_btn_left);
		TextView backbtntv=(TextView)this.networkErrorView.findViewById(R.id.tv_title_with_back_left);
		
		backbtntv.setBackgroundResource(R.drawable.back_btn_bk);
		backbutton.setVisibility(View.VISIBLE);
		backbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				TableTypeListActivity.this.finish();
			}
			
		});
		
		TextView orderlistmid = (TextView)this.networkErrorView.findViewById(R.id.title_with_back_title_btn_mid);
		orderlistmid.setText(R.string.choose_table);
		orderlistmid.setVisibility(View.VISIBLE);
		
		Button btnRefresh = (Button) this.networkErrorView.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload is wrapped in postDedupedMessage keyed by this button's id; when it
				// runs, it does nothing unless the network is up, and then it reloads and restores
				// mainView.
				postDedupedMessage(String.valueOf(v.getId()), 2000, new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {
						if ( NetworkUtil.isNetworkAvailable() ) {
							TableTypeListActivity.this.loadTableTypes();
							TableTypeListActivity.this.setContentView(mainView);
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * Notify Receiver响应操作
	 * @param action 通知动作
	 * @param extra 附加数据
	 */
	@Override
	protected void onBroadcastReceived( String action, Object extra ){
		boolean networkConnectState = NetworkUtil.isNetworkAvailable();
		if( action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			// Connectivity changes matter only while nothing has been loaded; once a type list is
			// shown, losing or regaining the network leaves the page as it is.
			if( tableTypes == null || tableTypes.isEmpty() ){
				if( networkConnectState ){
					loadTableTypes();
				}else{
					setContentView(networkErrorView);
				}
			}
		}
	}
	
	/**
	 * 列表条目事件响应
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TableTypeModel tableTypeModel = adapter.getTableType(position);
			if( tableTypeModel == null ) return;
			// This toast appears for every non-null item, before its vacancy is checked.
			showToast(R.string.btn_table_slect);
			// 有选中餐桌类型，退出带返回参数
			String hasVacant = tableTypeModel.getHasVacant();
			// hasVacant "1" or "2" returns the model as a Serializable under
			// "jump_table_type_model" with RESULT_OK, and "0" reloads; any other value, including
			// null, only leaves the toast.
			if( "1".equals(hasVacant) || "2".equals(hasVacant) ){
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("jump_table_type_model", tableTypeModel);
				intent.putExtras(bundle);
				TableTypeListActivity.this.setResult(Activity.RESULT_OK, intent);
				TableTypeListActivity.this.finish();
				return ;
			}
			// 没有餐桌，刷新列表
			if( "0".equals(hasVacant) ){
				TableTypeListActivity.this.showToast(TableTypeListActivity.this.getString(R.string.has_not_table_type));
				loadTableTypes();
			}
		}
	};
	
	/**
	 * 更新桌数据
	 */
	private void loadTableTypes(){
		this.loadingDialog.show();
		new AsyncTaskRunner().execute(this, new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				return fetchTableTypes();
			}

			@Override
			public void onSuccess(ItemData result) {
				// The cast makes this call the ApiResponse overload below rather than itself;
				// onError does the same with onFailure.
				onSuccess((ApiResponse) result);
			}

			@Override
			public void onError(ItemData result) {
				onFailure((ApiResponse) result);
			}
			
			public ApiResponse fetchTableTypes(){
				TableService ts = TableService.getInstance();
				// An empty reservation count is always sent from this page.
				String reservationCount = "";
				return ts.getTableTypes(shopId, arriveTime, reservationCount);
			}
			
			public void onSuccess(ApiResponse apiResult) {
				if ( apiResult != null ) {
					// The list is cleared only when a response came back, so a null result keeps
					// the old rows; the dialog is hidden either way.
					TableTypeListActivity.this.tableTypes.clear();
					TableTypeListActivity.this.tableTypes.addAll((java.util.List<TableTypeModel>) apiResult.data);
					// Views are changed in handler, not here, so the update runs on the thread
					// whose looper the handler was created on.
					Message msg = handler.obtainMessage(4, apiResult);
					handler.sendMessage(msg);
				}
				loadingDialog.hide();
			}

			public void onFailure(ApiResponse apiResult) {
				Message msg = handler.obtainMessage(3, apiResult);
				handler.sendMessage(msg);
				loadingDialog.hide();
			}
			
		});
	}
	
	/**
	 * 处理消息Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 桌型获取失败
			case 3:
				ApiResponse apiResult = (ApiResponse) msg.obj;
				// Status "100" with nothing loaded yet shows networkErrorView and skips the error
				// message; with rows already shown, or with any other status, the error is
				// reported and the list stays.
				if("100".equals(apiResult.status)) {
					if( TableTypeListActivity.this.tableTypes == null 
							|| TableTypeListActivity.this.tableTypes.isEmpty() ){
						TableTypeListActivity.this.setContentView(networkErrorView);
						return ;
					}
				}
				showResultError(apiResult);
				break;
			// 获取桌型数据Result
			case 4:
				TableTypeListActivity.this.setContentView(mainView);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 返回事件响应
	 */
	private void goBack(){
		// Finishes without setting a result, so the caller gets RESULT_CANCELED and no table type.
		showToast(R.string.btn_table_back);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			   //如果点击的是back键
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					goBack();
					return true;
				}
			   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_with_back_title_btn_left:
			goBack();
			break;
			
		case R.id.title_with_back_title_btn_right:
			loadTableTypes();
			showToast(R.string.btn_table_fresh);
			break;
			
		default:
			break;
		}
	}
	
	
}

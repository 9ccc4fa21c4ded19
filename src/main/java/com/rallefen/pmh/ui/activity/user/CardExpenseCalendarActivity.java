/*
 * Shows a member card's trade records in a list, switching between a content layout and a
 * network-error layout. The card id comes from the "JUMP_MEMBERCARD_ID" extra; if it is missing or
 * empty, onCreate returns after picking the first layout and does no other setup. Loading runs
 * MemberCardService off the UI thread through AsyncTaskRunner and posts the ApiResponse to the
 * handler as message 1 (success) or 2 (error). The handler refills the trades list that the
 * adapter shares and sets the matching layout. The refresh button on the error layout runs the
 * load again.
 */
package com.rallefen.pmh.ui.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MemberCardTradeViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.MemberCardService;
import unnamed.MemberCardTradeAdapter;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;

public class CardExpenseCalendarActivity extends ActivityBase implements
		View.OnClickListener {
	/**
	 * 消费记录列表
	 */
	private ListView listView;

	/**
	 * 加载消费记录的等待对话框
	 */
	private LoadingDialog loadingDialog;

	/**
	 * 消费记录列表适配器
	 */
	private MemberCardTradeAdapter adapter;

	/**
	 * 消费记录数据
	 */
	private List<MemberCardTradeViewModel> trades = new ArrayList<MemberCardTradeViewModel>();

	/**
	 * UI线程处理器
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A null response shows the error layout. A non-empty list fills trades and shows the
			// list. An empty list shows the empty-text view.
			case 1:
				ApiResponse response = (ApiResponse) msg.obj;
				if (response != null) {
					@SuppressWarnings("unchecked")
					List<MemberCardTradeViewModel> tempTrades = (List<MemberCardTradeViewModel>) response.data;
					// Cleared first so a reload replaces the old records instead of appending to
					// them.
					trades.clear();
					if (tempTrades != null && tempTrades.size() > 0) {
						trades.addAll(tempTrades);

						emptyText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyText.setVisibility(View.VISIBLE);
					}

					// Re-applied because the error layout may be showing, for example after a
					// refresh from it.
					setContentView(contentView);
				} else {
					setContentView(errorView);
				}

				adapter.notifyDataSetChanged();

				if (!isFinishing()) {
					loadingDialog.dismiss();
				}
				break;
			case 2:
				if (!isFinishing()) {
					loadingDialog.dismiss();
				}

				setContentView(errorView);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 数据为空时提示消息控件
	 */
	private TextView emptyText;

	/**
	 * 要查询日历的会员卡
	 */
	private String memberCardId;

	/**
	 * 正常数据视图
	 */
	private View contentView;

	/**
	 * 异常视图
	 */
	private View errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//正常内容视图
		this.contentView = LayoutInflater.from(this).inflate(R.layout.my_membercard_expense_calendar, null);

		//网络错误异常视图
		this.errorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		
		//判断是否需要显示异常视图
		if(NetworkUtil.isNetworkAvailable()) {
			this.setContentView(this.contentView);
		} else {
			this.setContentView(this.errorView);
		}

		// On this return, loadingDialog and adapter stay null, and loadExpenseCalendar's null
		// check would then skip loading.
		if (!readMemberCardId()) {
			return;
		}

		//初始化加载远程数据使用的必要数据对象
		initData();

		//初始化正常内容视图
		initContentView();

		//初始化异常内容视图
		initErrorView();

		//加载远程数据
		loadExpenseCalendar(this.memberCardId);
	}

	/**
	 * 初始化正常内容视图
	 */
	private void initContentView() {
		LinearLayout contentTitleLeft = (LinearLayout) this.contentView.findViewById(R.id.title_with_back_title_btn_left);
		contentTitleLeft.setVisibility(View.VISIBLE);
		contentTitleLeft.setOnClickListener(this);

		TextView contentTitleMid = (TextView) this.contentView.findViewById(R.id.title_with_back_title_btn_mid);
		contentTitleMid.setText(this.getString(R.string.title_xiao_fei_ji_lu));

		this.emptyText = (TextView) this.contentView.findViewById(R.id.tv_my_membercard_no_data);

		this.listView = (ListView) this.contentView.findViewById(R.id.lv_my_membercard_expense_calendar);
		View listHeader = LayoutInflater.from(this).inflate(R.layout.my_membercard_expense_calendar_list_header, null);
		// The header is added before setAdapter; older ListView versions require that order.
		this.listView.addHeaderView(listHeader);
		this.listView.setAdapter(this.adapter);
		// Stays invisible until the handler receives a non-empty list.
		this.listView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化网络异常信息展示View
	 */
	private void initErrorView() {
		LinearLayout contentTitleLeft = (LinearLayout) this.errorView.findViewById(R.id.title_with_back_title_btn_left);
		contentTitleLeft.setVisibility(View.VISIBLE);
		contentTitleLeft.setOnClickListener(this);

		Button refresh = (Button) this.errorView.findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(this);

		TextView contentTitleMid = (TextView) this.errorView.findViewById(R.id.title_with_back_title_btn_mid);
		contentTitleMid.setText(this.getString(R.string.title_xiao_fei_ji_lu));
	}

	/**
	 * 读取要查询日历的会员卡的id
	 */
	private boolean readMemberCardId() {
		this.memberCardId = this.getIntent().getStringExtra("JUMP_MEMBERCARD_ID");
		if (StringUtils.isEmpty(this.memberCardId)) {
			return false;
		}

		return true;
	}

	/**
	 * 初始化加载远程数据使用的必要数据对象
	 */
	private void initData() {
		//初始化加载消费记录的等待对话框
		this.loadingDialog = new LoadingDialog(this);

		//初始化消费记录列表适配器
		this.adapter = new MemberCardTradeAdapter(this, this.trades);
	}

	protected synchronized void loadExpenseCalendar(final String memberCardId) {
		// The dialog doubles as an in-progress flag: while it is showing, a second refresh does
		// nothing, and nothing starts once the activity is finishing.
		if (this.loadingDialog != null
				&& !this.loadingDialog.isShowing()
				&& !this.isFinishing()) {
			this.loadingDialog.show();

			AsyncTaskRunner runner = new AsyncTaskRunner(false);
			runner.execute(this, new PushResultListener() {
				@Override
				public ItemData onAsyncRun() {
					return this.loadTrades();
				}

				@Override
				public void onError(ItemData result) {
					this.sendError((ApiResponse)result);
				}

				@Override
				public void onSuccess(ItemData result) {
					this.sendSuccess((ApiResponse)result);
				}

				public void sendSuccess(ApiResponse response) {
					// Results go through the handler, created when the activity was constructed,
					// so view changes run on that thread's looper, not the worker's.
					Message m = CardExpenseCalendarActivity.this.handler.obtainMessage(1, response);
					CardExpenseCalendarActivity.this.handler.sendMessage(m);
				}

				public void sendError(ApiResponse response) {
					Message m = CardExpenseCalendarActivity.this.handler.obtainMessage(2, response);
					CardExpenseCalendarActivity.this.handler.sendMessage(m);
				}

				public ApiResponse loadTrades() {
					return MemberCardService.getInstance().getMemberCardTradeList(memberCardId);
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_with_back_title_btn_left:
			this.finish();
			break;
		case R.id.btn_refresh:
			this.loadExpenseCalendar(this.memberCardId);
			break;
		default:
			break;
		}
	}
}

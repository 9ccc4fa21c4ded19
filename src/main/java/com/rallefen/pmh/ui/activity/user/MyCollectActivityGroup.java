/*
 * Shows the "my collect" screen as an ActivityGroup whose TabHost holds one tab,
 * MyShopListActivity, started with extra "jump" set to 2. onCreate sets the layout, binds the
 * title views, sets the title and back action, and then builds the tabs. initTabs also creates
 * pageTracker, so it must run before onResume and onPause use it.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.rallefen.pmh.R;

import unnamed.AnalyticsTracker;

/**
 * 我的收藏类
 */
public class MyCollectActivityGroup extends ActivityGroup {
	protected AnalyticsTracker pageTracker;
	
	private LinearLayout backLayout;

	private TextView titleView;
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);

		bindViews();
		initHeader();

		initTabs();
	}
		
	/**
	 * 初始化tab
	 */
	private void initTabs() {
		pageTracker = AnalyticsTracker.getInstance(this);
		// Reports one page view for each time the group is created.
		pageTracker.sendView(this, MyCollectActivityGroup.this
				.getResources().getString(R.string.my_collect_activity_group_activity_name));
		
		tabHost = (TabHost) findViewById(R.id.edit_item_tab_host);
		// Passing the local activity manager is needed for tabs whose content is an Intent;
		// without it, addTab cannot start the hosted activity.
		tabHost.setup(getLocalActivityManager());
		tabHost.getTabWidget().setBackgroundResource(R.color.white);
		View itemView1 = getLayoutInflater().inflate(
				R.layout.my_collect_tabhost_item, null);
		TextView tvTabMiny = (TextView) itemView1.findViewById(R.id.tv_tabhost_my_collect);
		tvTabMiny.setText(R.string.my_paidui_merchant);
		tvTabMiny.setBackgroundResource(R.drawable.tab_my_collected_merchant_bg);
		Intent myShopListIntent = new Intent(this,
				MyShopListActivity.class);
		myShopListIntent.putExtra("jump", 2);
		tabHost.addTab(buildTabSpec("MY_MERCHANT", itemView1, myShopListIntent));
		
		tabHost.setCurrentTab(0);
	}

	/**
	 * 创建一个tab
	 * @param tag tab的标签
	 * @param tabView tab的指示视图
	 * @param tabIntent tab的内容
	 * @return 创建的tab
	 */
	private TabHost.TabSpec buildTabSpec(String tag, View tabView, Intent tabIntent) {
		// Pairs a tag, a custom indicator view and an activity intent into one tab spec.
		return tabHost.newTabSpec(tag).setIndicator(tabView).setContent(tabIntent);
	}

	/**
	 * 初始化头部
	 */
	private void initHeader() {
		titleView.setText(getString(R.string.my_paidui_item_my_collect));
		backLayout.setOnClickListener(backClickListener);
		backLayout.setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
	}

	/**
	 * Only the back layout uses this listener, and a click on it closes the whole group, tab
	 * included.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_with_back_title_btn_left:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period of the group is tracked.
		pageTracker.onPageStart(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pageTracker.onPageEnd(this);
	}
}

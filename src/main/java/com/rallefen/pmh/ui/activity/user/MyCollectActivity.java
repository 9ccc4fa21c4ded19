/*
 * Builds the "my collections" screen as an ActivityGroup whose TabHost embeds two child activities
 * as tabs. One is the merchant list, opened with jump set to 2, and the other is the coupon list,
 * opened with KEY_LIST_TYPE set to 3. The title bar's back button finishes the group.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rallefen.pmh.R;

/**
 * 我的收藏，切换子页面
 *
 */
public class MyCollectActivity extends ActivityGroup {

	private LinearLayout backLayout;
	private TextView titleView;
	private TabHost tabHost;
	
/**
 * initViews must run before initTitleBar, which writes to the views it finds.
 */
public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect);
		
		initViews();
		initTitleBar();
		initTabs();
	}
	
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.edit_item_tab_host);
		// Passing the group's LocalActivityManager is what lets tabs take an Intent as their
		// content.
		tabHost.setup(getLocalActivityManager());
		TabWidget tabWidget = (TabWidget) tabHost.getTabWidget();
		tabWidget.setBackgroundResource(R.color.white);
			
		//获取子tab
		View labelView = getLayoutInflater().inflate(R.layout.my_collect_tabhost_item, null);
		TextView myMerchant = (TextView)labelView.findViewById(R.id.tv_tabhost_my_collect);
		myMerchant.setText(R.string.my_paidui_merchant);
		myMerchant.setBackgroundResource(R.drawable.tab_my_collected_merchant_bg);
		Intent consumptionIntent = new Intent(this,MyShopListActivity.class);
		consumptionIntent.putExtra("jump", 2);
		
		View labelView1 = getLayoutInflater().inflate(R.layout.my_collect_tabhost_item, null);
		TextView myTicket = (TextView)labelView1.findViewById(R.id.tv_tabhost_my_collect);
		myTicket.setText(R.string.my_paidui_ticket);
		myTicket.setBackgroundResource(R.drawable.tab_my_collected_coupon_bg);
		Intent myticketIntent = new Intent(this,MyCouponLisActivity.class);
		myticketIntent.putExtra("KEY_LIST_TYPE", 3);
		
		tabHost.addTab(createTabSpec("MY_MERCHANT", labelView,consumptionIntent));
		tabHost.addTab(createTabSpec("MY_TICKET", labelView1,myticketIntent));
		// Opens on the merchant tab.
		tabHost.setCurrentTab(0);
		
	}
	
	private TabHost.TabSpec createTabSpec(String tag ,View contentView,Intent intent) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(contentView);
		tabSpec.setContent(intent);
		return tabSpec;
	}

	private void initTitleBar() {
		titleView.setText(getString(R.string.my_paidui_item_my_collect));
		backLayout.setOnClickListener(clickListener);
		backLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Assigned during construction, so it already exists when onCreate reaches initTitleBar.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_with_back_title_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);

	}

}

/*
 * Builds the user-centre page of the My tab: onCreate sets the layout and title and makes this
 * activity the click listener of seven entries, and onClick turns the tapped entry's id into the
 * screen to open. The intent is launched through a new AsyncTaskRunner, so opening any entry goes
 * through the login check that runner applies.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.setting.AccountSettingActivity;

import unnamed.AsyncTaskRunner;

/**
 * The "My" tab: the entries of the user centre, each opening its screen.
 */
public class MyPaiduiActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Tab index MainActivity prepares again when it switches back to the home tab.
	 */
	public static final int EVENT_HOME_REFRESH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_paidui);

		TextView titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		titleText.setText(getString(R.string.home_my));

		// Every id registered here needs a case in onClick; an id without one falls to default and
		// the tap opens nothing.
		findViewById(R.id.my_paidui_item_account_setting).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_order_list).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_coupon).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_card_package).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_collect).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_dish_menu_list).setOnClickListener(this);
		findViewById(R.id.my_paidui_item_my_message_list).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.my_paidui_item_account_setting:
				intent.setClass(this, AccountSettingActivity.class);
				break;
			case R.id.my_paidui_item_my_order_list:
				intent.setClass(this, MyOrderListActivity.class);
				// Only the order list receives the isFromCenter extra; every other screen gets an
				// intent carrying just its class.
				intent.putExtra("isFromCenter", true);
				break;
			case R.id.my_paidui_item_my_coupon:
				intent.setClass(this, MyCouponActivity.class);
				break;
			case R.id.my_paidui_item_my_card_package:
				intent.setClass(this, MyCardPackageActivity.class);
				break;
			case R.id.my_paidui_item_my_collect:
				intent.setClass(this, MyCollectActivityGroup.class);
				break;
			case R.id.my_paidui_item_my_dish_menu_list:
				intent.setClass(this, MyDishMenuListActivity.class);
				break;
			case R.id.my_paidui_item_my_message_list:
				intent.setClass(this, MyMessageActivity.class);
				break;
			default:
				// Returning here keeps an intent with no target class from being launched.
				return;
		}
		// Every entry belongs to the user; the launcher opens the login page first when nobody is logged in.
		new AsyncTaskRunner().startActivity(this, intent);
	}
}

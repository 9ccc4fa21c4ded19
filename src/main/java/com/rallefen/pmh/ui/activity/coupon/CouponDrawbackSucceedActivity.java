/*
 * Confirms a refund and can send the user back to MainActivity with a message model that picks
 * which coupon list to open. Whether the refund was full comes from the "jump_is_drawback_all"
 * extra, and the Back key is consumed so it does not close the screen.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;

/**
 * 订单退款成功
 */
public class CouponDrawbackSucceedActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * True selects the coupon list action, false the my-coupon list action when returning home.
	 */
	private boolean isDrawbackAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_charge_back_success);

	    isDrawbackAll = getIntent().getBooleanExtra("jump_is_drawback_all", false);
	    
		initViews();
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		titleText.setText(R.string.order_detail_apply_for_exit_pay);
		TextView backText = (TextView) findViewById(R.id.tv_title_with_back_left);
		// Hides the back label in the title bar.
		backText.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Posted through postDedupedMessage under a fixed key with a 1500 ms interval.
		postDedupedMessage("CouponObtainSucceedActivity", 1500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch(viewId) {
					case R.id.btn_ok: { //返回首页
						Intent intent = new Intent(CouponDrawbackSucceedActivity.this, MainActivity.class);
						// CLEAR_TOP removes the activities above an existing MainActivity in the
						// task.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 用于清空所有Activity
						MessageViewModel msgModel = new MessageViewModel();
						if(isDrawbackAll) { //全额退款
							msgModel.setAction(MessageViewModel.ACTION_14_COUPON_LIST);
						}else {
							msgModel.setAction(MessageViewModel.ACTION_18_MY_COUPON_LIST);
						}
						intent.putExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA", msgModel);
						startActivity(intent);
						finish();
					}
				    break;
					default: 
						break;
				}
			}

		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the screen stays open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

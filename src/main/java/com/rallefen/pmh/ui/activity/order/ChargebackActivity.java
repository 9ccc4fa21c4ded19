/*
 * Lets the user pick how many unused coupons of an order to refund, then submits the request. The
 * name, unit price, order id and unused count come from the intent. The count starts at 1, and the
 * minus and plus buttons keep it between 1 and notUseCouponNum, with updateTotal redrawing the
 * total and button states after each change. Submitting calls PayService.applyRefund in the
 * background behind a submitting flag; success opens the success page and closes this screen,
 * while an error shows the result's error.
 */
package com.rallefen.pmh.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.coupon.CouponDrawbackSucceedActivity;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.PayService;
import unnamed.PushResultListener;
import unnamed.StringUtils;

/**
 * 退款
 * 
 */
public class ChargebackActivity extends ActivityBase implements View.OnClickListener {

	private TextView allPriceText;
	private TextView countText;
	private Button reduceButton;
	private Button addButton;
	private String couponName;
	private String orderId;
	private double couponPrice;
	/**
	 * Chosen coupon count, held as a double so it multiplies with couponPrice, and cast to int
	 * when it is submitted.
	 */
	private double refundCount;
	private LoadingDialog progressDialog;
	/** 是否在请求中 */
	private boolean submitting;
	/**
	 * Upper bound for refundCount; it is 0 when the extra is missing.
	 */
	private int notUseCouponNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_charge_back);
		Intent intent = getIntent();
		if (intent != null) {
			couponName = intent.getStringExtra("conuponName");
			orderId = intent.getStringExtra("orderId");
			// Defaults to 0 when the extra is absent, which makes every total 0.
			couponPrice = intent.getDoubleExtra("conuponPrice", 0);
			notUseCouponNum = intent.getIntExtra("notUseCouponNum", 0);
			bindViews();
			initCountControls();
		} else {
			finish();
		}
	}

	private void bindViews() {
		TextView couponNameText = (TextView) findViewById(R.id.tv_coupon_name);
		if (!StringUtils.isEmpty(couponName))
			couponNameText.setText(couponName);
		TextView priceText = (TextView) findViewById(R.id.tv_price);
		allPriceText = (TextView) findViewById(R.id.tv_all_price);
		countText = (TextView) findViewById(R.id.tv_num_dis);
		reduceButton = (Button) findViewById(R.id.btn_num_reduce);
		addButton = (Button) findViewById(R.id.btn_num_add);
		priceText.setText("¥" + couponPrice);

		TextView titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		titleText.setText(R.string.order_detail_apply_for_exit_pay);
		findViewById(R.id.title_with_back_title_btn_left).setOnClickListener(this);
	}

	private void initCountControls() {
		countText.setText("1");
		// Reads the count back from the text, so the display and the field both start at 1.
		refundCount = Double.valueOf(countText.getText().toString());
		this.updateTotal();
		reduceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (refundCount > 1) {
					refundCount--;
					countText.setText(StringUtils.formatNumber(String.valueOf(refundCount)));
					updateTotal();
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plus stops at the unused count: with 3 unused coupons the count goes 1, 2, 3 and
				// then stays.
				if (refundCount < notUseCouponNum) {
					refundCount++;
					countText.setText(StringUtils.formatNumber(String.valueOf(refundCount)));
					updateTotal();
				}
			}
		});
	}

	private void updateTotal() {
		// The total is count × unit price rounded to two decimals; for example, 2 × 9.99 gives
		// 19.98.
		allPriceText.setText("¥" + StringUtils.formatNumber(String.valueOf(StringUtils.round(2, Double.valueOf(refundCount * couponPrice)))));
		// At 1 minus is disabled, and plus is disabled as well when only one coupon is unused; at
		// the upper bound only plus is disabled.
		if (refundCount == 1) {
			reduceButton.setEnabled(false);
			if (refundCount == notUseCouponNum) {
				addButton.setEnabled(false);
			} else {
				addButton.setEnabled(true);
			}

		} else {
			if (refundCount == notUseCouponNum) {
				reduceButton.setEnabled(true);
				addButton.setEnabled(false);
			} else {
				reduceButton.setEnabled(true);
				addButton.setEnabled(true);
			}
		}
	}

	private void submitChargeback() {
		// Blocks repeat submissions until the success or error callback clears the flag.
		if (!submitting) {
			submitting = true;
			if (progressDialog == null)
				progressDialog = new LoadingDialog(this, true);
			startCallback(progressDialog);
			AsyncTaskRunner runner = new AsyncTaskRunner(true);
			runner.execute(ChargebackActivity.this, true, true, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return doRefund();
				}

				@Override
				public void onSuccess(ItemData result) {
					onRefundSuccess((ApiResponse) result);
				}
				
				public void onRefundSuccess(ApiResponse result) {
					submitting = false;
					stopCallback(progressDialog);
					openSucceedPage();
				}
				
				public ApiResponse doRefund() {
					// Sends the count as an integer string; for example, 2.0 becomes "2".
					ApiResponse response = PayService.getInstance().applyRefund(orderId, String.valueOf((int)refundCount), 1);
					return response;
				}
				
				public void onRefundError(ApiResponse result) {
					showResultError(result);
					submitting = false;
					stopCallback(progressDialog);
				}

				@Override
				public void onError(ItemData result) {
					onRefundError((ApiResponse) result);
				}

			});
		}
	}

	private void openSucceedPage() {
		Intent intent = new Intent(this, CouponDrawbackSucceedActivity.class);
		// Tells the success page that every unused coupon of the order was refunded.
		if(refundCount == notUseCouponNum){
			intent.putExtra("jump_is_drawback_all", true);
		}
		// CLEAR_TOP together with finish keeps this screen out of the back stack after a
		// successful refund.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// Every view in this screen shares one dedup key, so they all share one 1500 interval.
		postDedupedMessage("ChargebackActivity", 1500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (viewId) {
				case R.id.btn_charge_back:
					submitChargeback();
					break;
				case R.id.title_with_back_title_btn_left:
					finish();
					break;
				}
			}
		});

	}
}

/*
 * Confirms that coupons were obtained. It reads the coupon codes, the shop id and whether it was
 * opened after a payment from the starting intent, then shows the codes one per line and picks the
 * title from that flag. One button opens MainActivity with an action for the user's coupon list,
 * and the other returns to the shop's detail screen; both clear the activities above the target
 * and finish this one. The back key is consumed, so only the two buttons leave the screen.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;

import java.util.List;

/**
 * 优惠券获得成功界面

 */
public class CouponObtainSucceedActivity extends ActivityBase implements
		View.OnClickListener {
	/**
	 * 优惠券院内码
	 */
	private List<String> couponCodes;
	/**
	 * Passed back to ShopDetailActivity when the back button is pressed.
	 */
	private String shopId;
	private boolean fromPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_obtain_succeed_view);
		Intent intent = getIntent();
		// With no starting intent, the screen closes without building its views.
		if (intent != null) {
			couponCodes = intent
					.getStringArrayListExtra("KEY_COUPON_CODE");
			shopId = intent
					.getStringExtra("KEY_COUPON_SHOP_ID");
			fromPay = intent.getBooleanExtra(
					"KEY_IS_FROM_PAY", false);
			initViews();
		} else {
			finish();
		}

	}

	private void initViews() {
		Button btnCouponObtainSucceedBoDetailView = (Button) findViewById(R.id.btn_coupon_obtain_succeed_back);
		btnCouponObtainSucceedBoDetailView.setOnClickListener(this);
		Button btnCouponObtainSucceedCheckCouponList = (Button) findViewById(R.id.btn_coupon_obtain_succeed_check_out);
		btnCouponObtainSucceedCheckCouponList.setOnClickListener(this);
		TextView tvCouponObtainSucceedCouponCode = (TextView) findViewById(R.id.tv_coupon_obtain_succeed_code);
		// The codes are joined with <br> and read with Html.fromHtml, so each code shows on its
		// own line; for example two codes A and B become "A<br>B".
		if (couponCodes != null && !couponCodes.isEmpty()) {
			int size = couponCodes.size();
			String source = "";
			for (int i = 0; i < size; i++) {
				source += couponCodes.get(i);
				if (i != size - 1) {
					source += "<br>";
				}
			}
			tvCouponObtainSucceedCouponCode.setText(Html.fromHtml(source));
		}
		TextView tvTittle = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		if (fromPay) {
			tvTittle.setText(R.string.to_pay_succeed);
		} else {
			tvTittle.setText(R.string.obtain_succeed);
		}
		TextView titleLeft = (TextView) findViewById(R.id.tv_title_with_back_left);
		titleLeft.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The id is copied into a final local so the deferred action can switch on it.
		final int vId = v.getId();
		// The navigation runs through postDedupedMessage, keyed by this class name with 1500,
		// rather than directly in onClick.
		postDedupedMessage("CouponObtainSucceedActivity", 1500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (vId) {
				case R.id.btn_coupon_obtain_succeed_check_out:// 火速查看
					Intent intentMain = new Intent(
							CouponObtainSucceedActivity.this,
							MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity instance, and
					// the extra tells it to jump to the coupon list.
					intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MessageViewModel actionData = new MessageViewModel();
					actionData
							.setAction(MessageViewModel.ACTION_18_MY_COUPON_LIST);
					intentMain.putExtra(
							"MESSAGE_JUMP_TO_ACTIVITY_DATA",
							actionData);
					startActivity(intentMain);
					finish();
					break;
				case R.id.btn_coupon_obtain_succeed_back:// 返回
					Intent intent2 = new Intent(
							CouponObtainSucceedActivity.this,
							ShopDetailActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("jump_shop_id",
							shopId);
					startActivity(intent2);
					finish();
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
			// Returning true consumes the back key, so it does nothing here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows one purchased coupon order: it reads a coupon id and an order id from the intent, fetches
 * the order's detail in the background through CouponService, then fills the header, a list of
 * individual coupons and the price totals. A loading flag keeps requests from overlapping, and the
 * progress dialog is started before each request and stopped on both success and error. The refund
 * button stays visible only when the order was paid, at least one coupon is unused and none are
 * used; it opens ChargebackActivity with the unit price and the unused count. Tapping a coupon row
 * opens its refund detail, and the shop entry opens the coupon's own detail page.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CouponDetailModel;
import com.rallefen.pmh.model.viewmodel.CouponDetailViewModel;
import com.rallefen.pmh.ui.activity.ActivityNetBase;
import com.rallefen.pmh.ui.activity.order.ChargebackActivity;
import com.rallefen.pmh.ui.activity.order.OrderRefundDetailActivity;
import com.rallefen.pmh.widget.MListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.CachedImageLoader;
import unnamed.CouponCounter;
import unnamed.CouponDetailAdapter;
import unnamed.CouponService;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.PushResultListener;
import unnamed.StringUtils;

public class MyCouponDetailActivity extends ActivityNetBase implements
		View.OnClickListener {

	/**
	 * Set by showCouponDetail. It stays null until a load succeeds, and while null onResume
	 * requests again and both open methods do nothing.
	 */
	private CouponDetailModel couponDetail;
	private MListView couponListView;
	private View scrollContentView;
	private TextView nameText;
	private TextView priceText;
	private TextView dateText;
	private TextView tradeCodeText;
	private TextView orderDateText;
	private TextView quantityText;
	private TextView allPriceText;
	private List<CouponDetailViewModel> couponList;
	private CouponDetailAdapter adapter;

	private ImageView logoImage;
	/**
	 * Unit price from the last shown detail, kept so openChargeback can pass it on.
	 */
	private double price;
	private LoadingDialog progressDialog;
	private Handler handler;
	/**
	 * Unused-coupon count from CouponCounter, forwarded so the refund screen can cap how many may
	 * be refunded.
	 */
	private int notUseCouponNum;
	/** 是否在请求中 */
	private boolean loading;
	/** 主键 */
	private String couponId;
	/** 订单ID */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitleResId(R.string.title_coupon_detail);
		showContentView();
		Intent intent = getIntent();
		if (intent != null) {
			couponId = intent.getStringExtra("conuponID");
			orderId = intent.getStringExtra("orderId");
			bindViews();
		} else {
			finish();
		}
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while no detail is held, so coming back from another screen keeps the detail
		// already shown.
		if (couponDetail == null)
			loadData();
	}

	@Override
	protected void createContentView() {
		contentView = LayoutInflater.from(this).inflate(
				R.layout.coupon_order_detail, null);
	}

	/**
	 * 重试
	 */
	@Override
	protected void onRetry() {
		loadData();
	}

	/**
	 * 查找视图
	 */
	private void bindViews() {
		logoImage = (ImageView) contentView.findViewById(R.id.iv_logo);
		nameText = (TextView) contentView.findViewById(R.id.tv_name);
		priceText = (TextView) contentView.findViewById(R.id.tv_price);
		dateText = (TextView) contentView.findViewById(R.id.tv_date);
		tradeCodeText = (TextView) contentView.findViewById(R.id.tv_trade_code);
		orderDateText = (TextView) contentView.findViewById(R.id.tv_order_date);
		quantityText = (TextView) contentView
				.findViewById(R.id.tv_coupon_quantity);
		allPriceText = (TextView) contentView
				.findViewById(R.id.tv_coupon_all_price);
		couponListView = (MListView) contentView
				.findViewById(R.id.lv_coupon_list);
		scrollContentView = contentView.findViewById(R.id.sl_content);
		// Stays hidden until a detail arrives; showCouponDetail makes it visible.
		scrollContentView.setVisibility(View.GONE);
	}

	/**
	 * 加载图片
	 * 
	 * @param uri
	 */
	private void loadImage(final ImageView imageView, String uri) {
		// Created on the first call and bound to the calling thread's looper; the image callback
		// posts through it, so the bitmap is set on that thread.
		if (handler == null) {
			handler = new Handler();
		}
		// The cache tag joins the class name with couponId, so each coupon's thumbnail is tagged
		// separately.
		ImageLoader.getInstance(this).displayThumb(
				0,
				imageView,
				null,
				uri,
				R.drawable.youhuixiangqing_morentu,
				"MyCouponDetailActivity" + couponId,
				new CachedImageLoader.ImageCallback() {
					@Override
					public void onLoaded(String theUri, final Bitmap image) {
						MyCouponDetailActivity.this.handler
								.post(new Runnable() {
									@Override
									public void run() {
										// A null bitmap leaves the default drawable passed above
										// in place.
										if (image != null) {
											imageView.setImageBitmap(image);
											getWindow().getDecorView()
													.invalidate();
										}
									}
								});
					}
				});
	}

	/**
	 * 请求优惠券详情
	 */
	protected void requestCouponDetail() {
		// Ignores calls while a request is in flight; both the success and the error path clear
		// the flag again.
		if (!loading) {
			loading = true;
			if (progressDialog == null)
				progressDialog = new LoadingDialog(this, true);
			startCallback(progressDialog);
			new AsyncTaskRunner().execute(MyCouponDetailActivity.this, true, true,
					new PushResultListener() {
						@Override
						public ItemData onAsyncRun() {
							// The fetched ApiResponse is handed to onSuccess or onError, and each
							// of them casts it back to ApiResponse.
							return fetchDetail();
						}

						@Override
						public void onSuccess(ItemData result) {
							onDetailSuccess((ApiResponse) result);
						}

						@Override
						public void onError(ItemData result) {
							onDetailError((ApiResponse) result);
						}

						public ApiResponse fetchDetail() {
							ApiResponse response = CouponService
									.getInstance().getMyCouponDetail(couponId,
											orderId);
							return response;
						}

						public void onDetailSuccess(ApiResponse result) {
							loading = false;
							showCouponDetail(result);
							stopCallback(progressDialog);
						}

						public void onDetailError(ApiResponse result) {
							loading = false;
							showDisabledView();
							stopCallback(progressDialog);
						}
					});
		}
	}

	/**
	 * 展示优惠券详情
	 * 
	 * @param result
	 */
	private void showCouponDetail(ApiResponse result) {
		// Missing data shows the disabled view instead of an empty page.
		couponDetail = (CouponDetailModel) result.data;
		if (couponDetail == null) {
			showDisabledView();
			return;
		}
		showContentView();
		scrollContentView.setVisibility(View.VISIBLE);
		couponList = new ArrayList<CouponDetailViewModel>();
		// Copies the rows into a new list that the adapter owns.
		couponList.addAll(couponDetail.getCouponList());
		adapter = new CouponDetailAdapter(this, couponList);
		adapter.setActionListener(itemClickListener);
		couponListView.setAdapter(adapter);
		loadImage(logoImage, couponDetail.getCouponSourceImage());
		nameText.setText(couponDetail.getShopName() + "："
				+ couponDetail.getCouponName());
		double price = couponDetail.getPrice();
		priceText.setText("¥"
				+ StringUtils.formatNumber(String.valueOf(price)));
		// With no expiry date the "always effective" text is shown; otherwise only the first ten
		// characters of the date string are shown.
		dateText.setText(StringUtils.isEmpty(couponDetail.getExpireDate()) ? this
				.getString(R.string.always_effective) : getString(
				R.string.not_used_coupon_effective_date,
				couponDetail.getExpireDate().subSequence(0, 10)));
		tradeCodeText.setText(couponDetail.getTradeNo());
		orderDateText.setText(couponDetail.getOrderTime());
		// The quantity is the number of coupon rows, held as a double so it multiplies with price:
		// for example, 3 coupons at 12.5 give 37.5, rounded to two places.
		double num = couponList.size();
		quantityText.setText(StringUtils.formatNumber(String.valueOf(num)));
		allPriceText.setText("¥"
				+ StringUtils.formatNumber(StringUtils.round(2,
						String.valueOf(num * price))));
		// The pair's first value is the count of unused coupons and its second is the count of
		// used ones.
		Pair pair = CouponCounter.countCouponStatus(couponList);
		notUseCouponNum = (Integer) pair.first;
		int usedCouponNum = (Integer) pair.second;
		// Refunds are offered only when price > 0, unused > 0 and used == 0; for example, price 10
		// with 2 unused and 1 used hides the button.
		if (price <= 0 || notUseCouponNum <= 0 || usedCouponNum > 0) {
			contentView.findViewById(R.id.btn_drawback).setVisibility(View.GONE);
		}

		// For a free coupon the order-info block is hidden too.
		if (price <= 0) {
			contentView.findViewById(R.id.lv_coupon_order_info).setVisibility(View.GONE);
		}
		// Copies the local price into the field that openChargeback reads.
		this.price = price;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		requestCouponDetail();
	}

	/**
	 * 退款
	 */
	private void openChargeback() {
		if (couponDetail != null) {
			Intent intent = new Intent(this, ChargebackActivity.class);
			intent.putExtra("conuponName", couponDetail.getShopName()
					+ "：" + couponDetail.getCouponName());
			// This is the per-coupon price; ChargebackActivity multiplies it by the count the user
			// picks.
			intent.putExtra("conuponPrice", price);
			intent.putExtra("orderId", couponDetail.getOrderId());
			intent.putExtra("notUseCouponNum", notUseCouponNum);
			startActivity(intent);
		}
	}

	/**
	 * 查看优惠券详情
	 */
	private void openCouponDetail() {
		if (couponDetail != null) {
			Intent intent = new Intent(this, CouponDetailActivity.class);
			intent.putExtra("conuponID", couponDetail.getTicketId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// The dedup key includes the view id, so the 1500 interval applies per button.
		postDedupedMessage("MyCouponDetailActivity" + viewId, 1500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (viewId) {
				case R.id.enter_shop_detail:
					openCouponDetail();
					break;
				case R.id.btn_drawback:
					openChargeback();
					break;
				}
			}

		});
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Adapter rows carry their model under tag_second; a row without one is ignored.
			CouponDetailViewModel coupon = (CouponDetailViewModel) v
					.getTag(R.id.tag_second);
			if (coupon != null) {
				Intent intent = new Intent(MyCouponDetailActivity.this,
						OrderRefundDetailActivity.class);
				intent.putExtra("conuponID",
						coupon.getConponDetailId());
				startActivity(intent);
			}
		}
	};
}

/*
 * Shows one coupon's details, fetched by the id in the launching Intent, and lets the user claim a
 * free coupon or open a booking screen to buy one. onCreate inflates the layout and finds its
 * views, then loadCouponDetail runs the CouponService request through AsyncTaskRunner. Success
 * fills the views in showCouponDetail; failure goes to handleDetailResult, which may swap in an
 * error page built the first time it is needed. The isRequesting flag is shared by the detail load
 * and the claim request, so each refuses to start while either is in flight. A successful claim
 * sets obtained, and finish() turns that into a RESULT_OK reply carrying the coupon id.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CouponDetailModel;
import com.rallefen.pmh.model.viewmodel.CouponObtainSucceedModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.CachedImageLoader;
import unnamed.CouponService;
import unnamed.DensityUtil;
import unnamed.HtmlListBuilder;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 优惠券详情界面
 */
public class CouponDetailActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Price from the last detail response; onClick uses it to choose buying (above 0) or free
	 * claiming, and it is passed to the booking screen.
	 */
	private double couponPrice;
	/**
	 * Created in initData on the UI thread, so runnables posted by the image callback run on that
	 * thread.
	 */
	private Handler handler;
	/**
	 * Default display width in pixels, used to size the coupon image.
	 */
	private int screenWidth;
	/**
	 * One dialog shared by the detail and claim requests, shown with startCallback and hidden with
	 * stopCallback.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Sent with both requests and handed back to the caller in finish().
	 */
	private String couponId;

	/** 优惠券领取类型，为 1 时显示领取/购买按钮 */
	private int obtainType;

	/** 优惠券详情 */
	private CouponDetailModel couponDetail;

	/** 标识是否正在请求 */
	private boolean isRequesting;

	/** 内容区域 */
	private View contentRoot;
	/**
	 * Network-error page, built by createErrorView on first use and reused after that.
	 */
	private View errorView;
	/** 优惠券详情区域 */
	private View detailContentView;
	/**
	 * Back area in the title bar; clicking it finishes the screen.
	 */
	private LinearLayout backButtonLayout;

	/**
	 * Holds the generic detail title until a response replaces it with the coupon name.
	 */
	private TextView titleText;
	/** 店铺名称 */
	private TextView shopNameText;
	/** 优惠券价格 */
	private TextView priceText;
	/** 优惠券面额 */
	private TextView oldPriceText;
	/** 优惠券描述 */
	private TextView descriptionText;
	/** 优惠券图片 */
	private ImageView couponImage;
	/** 店铺地址 */
	private TextView addressText;
	/** 优惠券有效期 */
	private TextView validityText;
	/** 优惠券数量 */
	private TextView quantityText;
	/**
	 * Its label and enabled state come from the detail response and are changed again by claim
	 * errors.
	 */
	private Button obtainButton;

	/**
	 * Set by onObtainSuccess; finish() reports RESULT_OK only when this is true.
	 */
	private boolean obtained;

	/** 优惠券号码区域 */
	private LinearLayout couponCodeLayout;
	/** 优惠券号码 */
	private TextView couponCodeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // initData inflates contentRoot, so it must run before setContentView and setupViews use
	    // it.
	    initData();
	    setContentView(contentRoot);
	    TitleBarHelper.setTitle(this, getString(R.string.coupon_detail));
	    setupViews();
	    // First load; onResume runs after this but sees isRequesting already set, so no second
	    // load starts.
	    loadCouponDetail();
    }

	private void setupViews() {
		findViews();
		initTitleBar();
		bindListeners();
    }

	/**
	 * 从Intent中获取初始数据
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) { //意图为空直接退出
			finish();
		}
		// The extra key is spelled "conuponID", and the same key is used when opening the booking
		// screen and in the result from finish().
		couponId = intent.getStringExtra("conuponID");
		if (StringUtils.isEmpty(couponId)) {
			finish();
		}
		
		// Width in pixels; findViews sizes the image from it only when it is above 0.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		loadingDialog = new LoadingDialog(this, true);
		// Inflated without a parent so showCouponDetail can set it as the content view again after
		// the error page has replaced it.
		contentRoot = LayoutInflater.from(this).inflate(R.layout.coupon_detail_view, null);
		handler = new Handler();
    }
	

	private void bindListeners() {
		backButtonLayout.setOnClickListener(this);
		obtainButton.setOnClickListener(this);
	}

	private void findViews() {
		titleText = (TextView) contentRoot.findViewById(R.id.title_with_back_title_btn_mid);
		backButtonLayout = (LinearLayout) contentRoot.findViewById(R.id.title_with_back_title_btn_left);
		couponCodeText = (TextView) contentRoot.findViewById(R.id.tv_coupon_codenumber);
		couponImage = (ImageView) contentRoot.findViewById(R.id.iv_coupon);
		if (screenWidth > 0) {//重新调整优惠券图片的高度
			// Image fills the width at a 3:4 height ratio, dividing before multiplying: width 1080
			// gives 1080/4*3 = 810, and 1082 also gives 270*3 = 810.
			couponImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 4 * 3));
		}
		
		shopNameText = (TextView) contentRoot.findViewById(R.id.tv_shop_name);
		priceText = (TextView) contentRoot.findViewById(R.id.tv_coupon_price);
		oldPriceText = (TextView) contentRoot.findViewById(R.id.tv_coupon_old_price);
		addressText = (TextView) contentRoot.findViewById(R.id.tv_address);
		validityText = (TextView) contentRoot.findViewById(R.id.tv_coupon_detail_validity_date);
		descriptionText = (TextView) contentRoot.findViewById(R.id.tv_coun_desc);
		obtainButton = (Button) contentRoot.findViewById(R.id.btn_coupon_detai_obtain);
		quantityText = (TextView) contentRoot.findViewById(R.id.tv_coupon_detail_quantity);
		couponCodeLayout = (LinearLayout) contentRoot.findViewById(R.id.ll_coupon_code);
		detailContentView = contentRoot.findViewById(R.id.content_view);
		// Hidden until a detail response arrives, so only the title bar shows while loading.
		detailContentView.setVisibility(View.GONE);
	}

	/**
	 * 初始化标题栏文字
	 */
	private void initTitleBar() {
		titleText.setText(getString(R.string.title_coupon_detail));
		backButtonLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * 创建错误页面
	 */
	private void createErrorView() {
		// A separate layout with its own title bar, so the back button and title are wired again
		// here.
		errorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
		LinearLayout backBtn = (LinearLayout) errorView.findViewById(R.id.title_with_back_title_btn_left);
		TextView backBtnText = (TextView) errorView.findViewById(R.id.tv_title_with_back_left);
		backBtnText.setBackgroundResource(R.drawable.back_btn_bk); //设置后退按钮
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleView = (TextView) errorView.findViewById(R.id.title_with_back_title_btn_mid);
		titleView.setText(getResources().getString(R.string.coun_detail));
		titleView.setVisibility(View.VISIBLE);

		LinearLayout mapBtn = (LinearLayout) errorView.findViewById(R.id.title_with_back_title_btn_right);
		// INVISIBLE hides the right title-bar button but keeps its space.
		mapBtn.setVisibility(View.INVISIBLE);

		Button refreshButton = (Button) errorView.findViewById(R.id.btn_refresh);
		// Refresh goes through this activity's onClick, which reloads only when online and no
		// request is running.
		refreshButton.setOnClickListener(this);
    }

	/**
	 * 加载优惠券详细信息
	 */
	private void loadCouponDetail() {
		// Shared guard: while a detail or claim request is in flight, further calls are ignored.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		startCallback(loadingDialog);
		// The runner calls onAsyncRun for the request, then onError or onSuccess with its result;
		// both paths clear isRequesting and hide the dialog.
		new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchDetail();
			}

			public ApiResponse fetchDetail() {
				// obtainType is 0 for the first request and afterwards holds the value from the
				// last detail response.
				return CouponService.getInstance().getCouponDetail(couponId, obtainType);
			}

			@Override
			public void onError(ItemData result) {
				handleFailure((ApiResponse) result);
			}

			public void handleFailure(ApiResponse result) {
				handleDetailResult(result);
				// Clearing the flag lets refresh, onResume or a claim start a new request.
				isRequesting = false;
				stopCallback(loadingDialog);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleSuccess((ApiResponse) result);
			}

			public void handleSuccess(ApiResponse result) {
				showCouponDetail(result);
				isRequesting = false;
				stopCallback(loadingDialog);
			}
		});
	}

	/**
	 * 显示优惠券详细信息
	 * 
	 * @param result
	 */
	private void showCouponDetail(ApiResponse result) {
		// A null result leaves the screen as it is.
		if (result == null) {
			return;
		}

		couponDetail = (CouponDetailModel) result.data;
		if (couponDetail == null) { //对象不存在
			showErrorView();
			return;
		}

		// Restores the main layout in case an earlier failure put the error page in its place.
		setContentView(contentRoot);
		detailContentView.setVisibility(View.VISIBLE);
		shopNameText.setText(couponDetail.getShopName());
		titleText.setText(couponDetail.getCouponName());
		obtainType = couponDetail.getObtainType();
		couponPrice = couponDetail.getPrice();
		priceText.setText("\u00a5" + StringUtils.formatNumber(String.valueOf(couponPrice)));
		String oldPrice = "\u00a5" + StringUtils.formatNumber(String.valueOf(couponDetail.getDenomination()));
		oldPriceText.setText(oldPrice);
		// Strikes through the whole face-value string, from index 0 to its length.
		DensityUtil.setStrikeThrough(0, oldPrice.length(), oldPrice, oldPriceText);

		if (StringUtils.isEmpty(couponDetail.getShopAddress())) { //商家地址为空,地址不显示
			addressText.setVisibility(View.GONE);
		} else { //商家地址存在
			addressText.setVisibility(View.VISIBLE);
			addressText.setText(couponDetail.getShopAddress());
		}

		// No expiry date means permanently valid; otherwise both dates need at least 10 characters
		// and the first 10 of each are shown, and if either is shorter the text is left unchanged.
		if (StringUtils.isEmpty(couponDetail.getExpireDate())) {
			validityText.setText(getString(R.string.always_effective)); //永久有效
		} else if (couponDetail.getValidDate() != null && couponDetail.getExpireDate() != null && couponDetail.getValidDate().length() >= 10
		        && couponDetail.getExpireDate().length() >= 10) {
			validityText.setText(getString(R.string.validity_date, couponDetail.getValidDate().substring(0, 10), couponDetail.getExpireDate().substring(0, 10)));
		}

		// Detail lines are joined with line breaks and rendered as HTML.
		descriptionText.setText(Html.fromHtml(HtmlListBuilder.joinWithBreaks(couponDetail.getCouponDetail())));
		if (StringUtils.isEmpty(couponDetail.getCouponSourceImage())) { //优惠券图片为空不显示
			couponImage.setVisibility(View.GONE);
		} else { //有优惠券图片则加载
			couponImage.setVisibility(View.VISIBLE);
			loadCouponImage(couponImage, couponDetail.getCouponSourceImage());
		}

		// Only type 1 shows the button; a price above 0 means a paid coupon, otherwise a free one.
		if (obtainType == 1) {
			quantityText.setText(getString(R.string.coupon_quantity, couponDetail.getQuantity()));// 优惠券数量
			if (couponPrice > 0) { //购买优惠券
				// Sold out when noCoupon() is true or the quantity is 0 or less; the button is
				// then disabled and a message shown.
				if (!couponDetail.noCoupon() && couponDetail.getQuantity() > 0) { //优惠券未送完
					obtainButton.setText(R.string.coupon_receive_buy);
					obtainButton.setEnabled(true);
				} else { //优惠券已经没有
					obtainButton.setText(getString(R.string.coupon_end_buy));
					obtainButton.setEnabled(false);
					quantityText.setText(getString(R.string.coupon_quantity, "0"));
					showMessage(getString(R.string.buy_coupon_is_end_buy));
				}
				
				// For paid coupons the count is hidden in both branches and the flag area is shown
				// instead.
				quantityText.setVisibility(View.GONE);
				contentRoot.findViewById(R.id.ll_coupon_flag).setVisibility(View.VISIBLE);
			} else { //领用优惠券
				// A free coupon is still available when noCoupon() is false and either the obtain
				// status is 2 or the quantity is positive; canObtain() then decides whether this
				// user may still claim it.
				if (!couponDetail.noCoupon() && (couponDetail.getObtainStatus() == 2 || couponDetail.getQuantity() > 0)) { //优惠券未领用完
					if (couponDetail.canObtain()) { //可以领取
						obtainButton.setText(getString(R.string.coupon_receive_free));
						obtainButton.setEnabled(true);
					} else { //已经领取过，则不能领取了
						obtainButton.setText(getString(R.string.coupon_has_get));
						obtainButton.setEnabled(false);
					}
				} else { //优惠券已经没有
					obtainButton.setText(getString(R.string.coupon_is_end));
					obtainButton.setEnabled(false);
					showMessage(getString(R.string.do_coupon_is_end_buy));
				}
			}
		} else { // 其他类型不显示领取按钮
			obtainButton.setVisibility(View.GONE);
			quantityText.setVisibility(View.GONE);
			quantityText.setVisibility(View.GONE);
			contentRoot.findViewById(R.id.ll_coupon_flag).setVisibility(View.GONE);
		}
		
		//优惠券领取了，是否显示优惠券号码
		if(StringUtils.isEmpty(couponDetail.getCouponCode())) { //优惠券号码为空，则不显示优惠券
			// The code row and its divider show only when the response carries a coupon code.
			couponCodeLayout.setVisibility(View.GONE);
			contentRoot.findViewById(R.id.v_coupon_code_line).setVisibility(View.GONE);
		}else { //优惠券号码不为空，则显示优惠券
			couponCodeLayout.setVisibility(View.VISIBLE);
			contentRoot.findViewById(R.id.v_coupon_code_line).setVisibility(View.VISIBLE);
		}
		updateCouponCodeView();
	}
	
	/**
	 * 更新优惠券的礼券号码
	 */
	private void updateCouponCodeView() {
		// A missing code is shown as blank text.
		String text = StringUtils.isEmpty(couponDetail.getCouponCode()) ? "" : couponDetail.getCouponCode();
		couponCodeText.setText(text);
		
		// Status 1 shows the code bold at 27dip in the member-card color, any other status plain
		// at 16dip in gray; both branches set every property, so a reload never keeps the previous
		// style.
		if(couponDetail.getCouponStatus() == 1) {
			couponCodeText.getPaint().setFakeBoldText(true);
			couponCodeText.setTextColor(getResources().getColor(R.color.member_card_button_background));
			couponCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
		}else {
			couponCodeText.getPaint().setFakeBoldText(false);
			couponCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			couponCodeText.setTextColor(getResources().getColor(R.color.gray_text_1));
		}
    }

	/**
	 * 加载优惠券图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void loadCouponImage(final ImageView imageView, String url) {
		// Cache key joins the class name and coupon id; the placeholder drawable shows until the
		// bitmap arrives.
		ImageLoader.getInstance(context).displayThumb(1, imageView, null, url, R.drawable.youhuixiangqing_morentu, "CouponDetailActivity" + couponId, new CachedImageLoader.ImageCallback() {

			@Override
			public void onLoaded(String url, final Bitmap bitmap) {
				// Posted through the handler so the bitmap is set on the UI thread that created
				// it.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A null bitmap leaves the placeholder in place.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							getWindow().getDecorView().invalidate();
						}
					}
				});
			}
		});
	}

	/**
	 * 处理详细信息接口调用结果
	 * 
	 * @param result
	 */
	private void handleDetailResult(ApiResponse result) {
		if (result == null) {
			return;
		}

		// Status "100" replaces the screen with the error page and its refresh button; any other
		// failure is only reported through showResultError, keeping the current content.
		if ("100".equals(result.status)) { //显示错误页面
			showErrorView();
		} else { // 其他错误只提示错误信息
			showResultError(result);
		}
	}

	/**
	 * 领取优惠券
	 */
	private void obtainCoupon() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		startCallback(loadingDialog);
		// Toast shown immediately, before the request starts.
		showToast(R.string.coupon_docoupon);

		new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchObtain();
			}

			public ApiResponse fetchObtain() {
				return CouponService.getInstance().obtainCoupon(couponId);
			}

			@Override
			public void onError(ItemData result) {
				handleFailure((ApiResponse) result);
			}

			public void handleFailure(ApiResponse result) {
				onObtainError(result);
				isRequesting = false;
				stopCallback(loadingDialog);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleSuccess((ApiResponse) result);
			}

			public void handleSuccess(ApiResponse result) {
				// Cleared before onObtainSuccess, which may finish the activity.
				isRequesting = false;
				onObtainSuccess(result);
				stopCallback(loadingDialog);
			}
		});
	}

	/**
	 * 领券成功之后的回调
	 * 
	 * @param result
	 */
	private void onObtainSuccess(ApiResponse result) {
		// Set even when the response has no model, so finish() still returns RESULT_OK if the
		// detail had loaded.
		obtained = true;
		CouponObtainSucceedModel model = (CouponObtainSucceedModel) result.data;
		if (null != model) {
			Intent intent = new Intent(this, CouponObtainSucceedActivity.class);
			ArrayList<String> liststring = new ArrayList<String>();
			// The single code is wrapped in a list because it is passed as a string array-list
			// extra.
			liststring.add(model.getCouponCode());
			intent.putStringArrayListExtra("KEY_COUPON_CODE", liststring);//优惠券号码
			intent.putExtra("KEY_COUPON_SHOP_ID", model.getShopId());//店铺Id
			startActivity(intent);
			// Goes through finish() below, which returns RESULT_OK with the coupon id because
			// obtained is set.
			finish();
		}
	}

	/**
	 * 领券失败之后的回调
	 * 
	 * @param result
	 */
	private void onObtainError(ApiResponse result) {
		if (result == null) {
			return;
		}

		// A null code leaves the button unchanged and only reports the error; any other code
		// disables it, with "60002" labelled as already claimed and every other code treated as
		// sold out, setting the count to 0.
		if (null != result.code) {
			obtainButton.setEnabled(false);
			if (result.code.equals("60002")) { //已经领取
				obtainButton.setText(getString(R.string.coupon_has_get));
			} else { //其他错误按已领完处理
				quantityText.setText(getString(R.string.coupon_quantity, "0"));
				obtainButton.setText(getString(R.string.coupon_is_end));
			}
		}

		showResultError(result);
	}

	/**
	 * 显示错误页面
	 */
	private void showErrorView() {
		if (errorView == null) {
			createErrorView();
		}
		setContentView(errorView);
	}

	/**
	 * 打开礼券订堂订餐页面
	 */
	private void openCouponBook() {
		if (couponDetail != null) {
			Intent intent = new Intent(this, CouponBookActivity.class);
			// Shop name and coupon name are joined with a fullwidth colon.
			intent.putExtra("conuponName", couponDetail.getShopName() + "\uff1a" + couponDetail.getCouponName());
			intent.putExtra("conuponPrice", couponPrice);
			intent.putExtra("jump_shop_id", couponDetail.getShopId());
			intent.putExtra("conuponID", couponDetail.getCouponId());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// The action is posted through postDedupedMessage under a key made from the class name and
		// view id, with a 500 ms interval.
		postDedupedMessage("CouponDetailActivity" + viewId, 500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (viewId) {
					case R.id.btn_refresh: { //刷新错误页面按钮
						// Refresh is ignored while a request runs or when offline; the return also
						// skips the showMessage call below.
						if (!isRequesting && NetworkUtil.isNetworkAvailable()) {
							loadCouponDetail();
						} else {
							return;
						}
					}
						break;
					case R.id.btn_coupon_detai_obtain:
						// Same price test as showCouponDetail: paid coupons open the booking
						// screen instead of claiming here.
						if (couponPrice > 0) { //购买类型
							openCouponBook();
						} else { //领券类型
							obtainCoupon();
						}
						break;
					case R.id.tv_coupon_shopnameandaddress: { //打开商家详细信息
						openShopDetail();
					}
						break;
					case R.id.title_with_back_title_btn_left: {
						finish();
						break;
					}
					default:
						break;
				}
				// Runs after every case except the refresh branch that returns early.
				showMessage(CouponDetailActivity.this, "");
			}

		});
	}

	private void openShopDetail() { // 显示shop
		// When offline only a message is shown and no screen opens.
		if (!NetworkUtil.isNetworkAvailable()) { //网络没有打开
			showMessage(getString(R.string.network_is_not_available));
		} else {
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("jump_shop_id", couponDetail.getShopId());
			intent.putExtra("jump_shop_name", couponDetail.getShopName());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on resume only when no detail has been received yet, such as after a failed
		// first load.
		if (!isRequesting && NetworkUtil.isNetworkAvailable()) {
			if (couponDetail == null) {
				loadCouponDetail();
			} 
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly through finish(), so a claim result is still returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) { //直接退出
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// RESULT_OK with the coupon id is set only after a successful claim with a loaded detail;
		// otherwise no result is set here.
		if(obtained && couponDetail != null) { //优惠券被领取了
			Intent returnedIntent = new Intent();
			returnedIntent.putExtra("conuponID", couponId);
			setResult(RESULT_OK,returnedIntent);
		}
		super.finish();
	}
}

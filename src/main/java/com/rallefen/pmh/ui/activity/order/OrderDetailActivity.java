/*
 * Shows one table order's details and lets the user cancel, delete, rebook, collect the shop or
 * jump to related screens. Order identity and status come from the launching intent, and onResume
 * starts the first detail load. loadOrderData runs one service call in the background, chosen by
 * an action code (5 cancel, 7 delete, 8 detail, 10 ordered info, 11 shop open times), and posts
 * the result to messageHandler with the code in arg1. The handler updates shared fields such as
 * orderDetail and orderStatus, then rebinds the views. orderStatus decides which buttons, labels,
 * dialogs and shop-info actions apply, so every path that changes it re-runs updateStatusButtons.
 */
package com.rallefen.pmh.ui.activity.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.DiscountDataModelInfo;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.CouponSubViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeJsonViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivityGroup;
import com.rallefen.pmh.widget.MListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.CouponSubAdapter;
import unnamed.DateUtil;
import unnamed.DishOrderDetailAdapter;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OrderService;
import unnamed.OrderUtils;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ShopBookService;
import unnamed.ShopService;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.TitleBarHelper;

/**
 * messageHandler is an anonymous inner Handler; onDestroy clears its queued messages and
 * callbacks.
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends ActivityBase implements OnClickListener {
	/*
	 * 界面元素
	 */
	private Context context;
	/**
	 * Shown by loadOrderData and closed through dismissProgress on most result paths.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Inflated lazily the first time a detail load fails with status "100", then reused.
	 */
	private View networkDisabledView;

	/**
	 * The three bottom button containers, toggled by setButtonsVisibility and by the status-2
	 * branch of updateStatusButtons.
	 */
	private View operationView, applyExitPayView, mainActionView;

	// 标题
	private LinearLayout leftTitleLayout;
	private LinearLayout rightTitleLayout;
	private TextView titleText;
	private TextView serialText;
	private TextView onlineIdMarkText;
	private TextView statusText;
	private TextView rightTitleText;

	// 主体
	private View orderDetailView;
	/**
	 * These stay INVISIBLE from initView until bindOrderDetail calls setContentVisibility(true).
	 */
	private View clickOperationView, statusLayout, statusSplitLineView;
	private ScrollView scrollView;
	private LinearLayout discountLayout;

	// 优惠券子列表
	private LinearLayout couponLayout;
	private TextView couponInfoText;
	private TextView couponNoteText;
	private MListView couponListView;
	private CouponSubAdapter couponAdapter;
	/**
	 * Backs couponAdapter; updateCouponView refills this same list in place, so the adapter keeps
	 * its reference.
	 */
	private List<CouponSubViewModel> couponList = new ArrayList<CouponSubViewModel>();


	private TextView collectShopText;
	private TextView discountInfoText;
	private Button collectButton;
	private TextView dateText;
	private TextView timeText;
	private TextView peopleNumText;
	private TextView diningTypeText;
	private TextView phoneText;
	private TextView bookMoneyText;
	private View bookMoneyView;
	private TextView totalPriceText;
	private TextView dishNumText;
	private TextView totalPriceMarkText;
	private TextView remarkText;
	private TextView serviceFeeText;
	private View saveServiceView;
	private TextView saveServiceText;
	private TextView noDataText;
	private View serviceView;
	private View totalPriceView;
	private View backView;
	private View dishInfoView, dishListLineView, bottomLineView;
	private ListView dishListView;
	private DishOrderDetailAdapter dishAdapter;

	// 底部
	private Button cancelDelButton, applyShopPayButton, applyExitPayButton,
			mainActionButton;

	/*
	 * 数据模型
	 */
	private UserViewModel userInfo;

	// 菜品列表
	private ArrayList<DishViewModel> dishList = new ArrayList<DishViewModel>();
	/**
	 * Shared with dishAdapter; bindDishes adds the order's package dishes to it.
	 */
	private List<PackageDishViewModel> packageDishList = new ArrayList<PackageDishViewModel>();

	// 订单详情对象
	private OrderDetailViewModel orderDetail;
	// 选座需要的订单信息
	private OrderedInfoViewModel orderedInfo;

	// 营业时间对象
	private ShopOpenTimeJsonViewModel shopOpenTime;

	// 订单号
	private String orderNum = "";
	/**
	 * Set by updateStatusButtons and shown by bindHeaderText, so the buttons must be updated
	 * before the header.
	 */
	private String statusName;
	private String shopName, shopId;
	private String onlineOrderId;
	private String userMobile;
	/**
	 * Starts from the intent, is replaced by a positive status from the loaded detail, and is set
	 * to 6 or 99 after a cancel or delete succeeds; buttons, dialogs and shop-info actions all
	 * branch on it.
	 */
	private int orderStatus;
	/**
	 * True while a request runs; loadOrderData drops calls made meanwhile.
	 */
	private boolean isLoading;
	private String arriveDate, arriveClock;
	private double bookMoney;
	private double savedAmount;
	/**
	 * 0 by default; 1 switches the right title to the order list, makes back return to the shop
	 * detail and passes false to AsyncTaskRunner.
	 */
	private int jumpFromType;
	/**
	 * Set once the booking screen is opened after open times arrive; onResume then reloads the
	 * detail and flags the order list for reload.
	 */
	private boolean refreshOnResume;
	/**
	 * Holds the loadShopOpenTime argument until the action-11 result reaches openBookDining.
	 */
	private boolean reuseOrderedInfo;
	/**
	 * Set by the refresh button so that a successful detail load swaps the network-disabled view
	 * back to orderDetailView.
	 */
	private boolean needReloadView;
	/**
	 * Written by handleShopPay and read back by onClick as the event label.
	 */
	private String shopPayEventName = "";

	/**
	 * initData must run first: initView reads jumpFromType, orderStatus, userInfo and dishAdapter,
	 * and setListeners needs the views. No load starts here; onResume starts it because
	 * orderDetail is still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		setListeners();
		setContentView(orderDetailView);
	}

	// 初始化数据
	private void initData() {
		context = this;
		// Only the intent's extras are checked for presence here; the order model itself must be
		// present.
		if (null != getIntent()) {
			jumpFromType = getIntent().getIntExtra(
					"JUMP_FROM_ORDER_DETAIL_TYPE", 0);
			OrderInfoDataModel info = (OrderInfoDataModel) getIntent()
					.getSerializableExtra("KEY_JUMP_ORDER_MODEL");
			// 在线订单ID
			onlineOrderId = info.OnlineOrderId;
			orderNum = info.OrderNum;
			// OrderStatus must be a numeric string; Integer.parseInt throws otherwise.
			orderStatus = Integer.parseInt(info.OrderStatus);
			shopName = info.ShopName;
			shopId = info.ShopId;
		}

		loadingDialog = new LoadingDialog(this, true);

		// May be null; initView checks it before reading the mobile.
		userInfo = UserService.getInstance().getCurrentUser();
		// 初始化适配器
		dishAdapter = new DishOrderDetailAdapter(this, dishList, packageDishList,
				orderStatus, 1);
	}

	/** 关闭进度圈 */
	private void dismissProgress() {
		stopCallback(loadingDialog);
	}

	/** 初始化UI */
	private void initView() {
		// Title is set through the helper before the layout is inflated.
		TitleBarHelper.setTitle(context, getResources().getString(
				R.string.order_detail_activity_name));
		// Inflated with no parent; onCreate makes it the content view after initView and
		// setListeners.
		orderDetailView = LayoutInflater.from(this).inflate(
				R.layout.order_detail, null);

		// 标题
		leftTitleLayout = (LinearLayout) orderDetailView
				.findViewById(R.id.title_with_back_title_btn_left);
		rightTitleLayout = (LinearLayout) orderDetailView
				.findViewById(R.id.title_with_back_title_btn_right);

		couponLayout = (LinearLayout) orderDetailView
				.findViewById(R.id.ll_couponsub);
		couponListView = (MListView) orderDetailView
				.findViewById(R.id.mlv_couponsub_list);
		couponAdapter = new CouponSubAdapter(this, couponList);
		// Set once; updateCouponView later refills couponList and notifies the adapter.
		couponListView.setAdapter(couponAdapter);

		rightTitleText = (TextView) orderDetailView
				.findViewById(R.id.tv_title_with_right);
		// jumpFromType 1 labels the right title as the order list, otherwise as shop info,
		// matching the two branches of the right-title click.
		if (jumpFromType == 1) {
			rightTitleText
					.setBackgroundResource(R.drawable.dianpu_yuding_dingdanliebiao_selector);
			rightTitleText.setText(R.string.my_order_list_activity_name);
		} else {
			rightTitleText
					.setBackgroundResource(R.drawable.btn_order_detail_into_shop_detail_selector);
			rightTitleText.setText(R.string.view_order_detail_shop_info);
		}
		titleText = (TextView) orderDetailView
				.findViewById(R.id.title_with_back_title_btn_mid);
		serialText = (TextView) orderDetailView
				.findViewById(R.id.order_detail_serial);
		onlineIdMarkText = (TextView) orderDetailView
				.findViewById(R.id.order_detail_online_id_mark);
		statusText = (TextView) orderDetailView
				.findViewById(R.id.order_detail_status);
		// 优惠
		discountLayout = (LinearLayout) orderDetailView
				.findViewById(R.id.ll_discount_info);
		collectShopText = (TextView) orderDetailView
				.findViewById(R.id.tv_collect_shop);
		couponInfoText = (TextView) orderDetailView
				.findViewById(R.id.tv_coupon_info);
		couponNoteText = (TextView) orderDetailView
				.findViewById(R.id.tv_coupon_note);
		discountInfoText = (TextView) orderDetailView
				.findViewById(R.id.tv_discount_info);
		collectButton = (Button) orderDetailView.findViewById(R.id.btn_collect);
		dateText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_date);
		timeText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_time);
		peopleNumText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_people_num);
		diningTypeText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_dinning_type);
		phoneText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_phone);
		bookMoneyText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_bookmoney);
		bookMoneyView = orderDetailView.findViewById(R.id.view_book_money);
		remarkText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_mark);
		noDataText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_no_data);
		serviceFeeText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_service_price);
		dishInfoView = orderDetailView
				.findViewById(R.id.view_order_detail_dish_info);
		dishListLineView = orderDetailView.findViewById(R.id.view_dishlist_line);
		bottomLineView = orderDetailView.findViewById(R.id.view_bottom_line);
		serviceView = orderDetailView.findViewById(R.id.view_service);
		totalPriceView = orderDetailView.findViewById(R.id.view_total_price);
		backView = orderDetailView.findViewById(R.id.view_back);
		saveServiceText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_save_price_service);
		saveServiceView = orderDetailView
				.findViewById(R.id.view_save_service);
		dishListView = (ListView) orderDetailView
				.findViewById(R.id.lv_order_submit_dishlist);
		scrollView = (ScrollView) orderDetailView
				.findViewById(R.id.order_detail_scrollview);
		clickOperationView = orderDetailView
				.findViewById(R.id.view_click_operation);
		statusLayout = orderDetailView.findViewById(R.id.order_status_layout);
		statusSplitLineView = orderDetailView
				.findViewById(R.id.view_spit_line_status);
		totalPriceMarkText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_total_price_mark);
		totalPriceText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_submit_pricesum_all);
		dishNumText = (TextView) orderDetailView
				.findViewById(R.id.tv_order_detail_dish_num);

		cancelDelButton = (Button) orderDetailView
				.findViewById(R.id.btn_order_detail_cancel_del);
		applyShopPayButton = (Button) orderDetailView
				.findViewById(R.id.btn_order_detail_shop_pay);
		applyExitPayButton = (Button) orderDetailView
				.findViewById(R.id.btn_order_detail_apply_for_exit_pay);
		mainActionButton = (Button) orderDetailView
				.findViewById(R.id.btn_order_detail_btn_click);
		operationView = orderDetailView
				.findViewById(R.id.view_order_detail_btn_operation);
		applyExitPayView = orderDetailView
				.findViewById(R.id.view_order_detail_apply_for_exit_pay);
		mainActionView = orderDetailView
				.findViewById(R.id.view_order_detail_btn_click);

		// Both title sides are shown here, but setContentVisibility(false) at the end hides the
		// right side again until a detail is bound.
		leftTitleLayout.setVisibility(View.VISIBLE);
		rightTitleLayout.setVisibility(View.VISIBLE);

		// Starts with the signed-in user's mobile; bindUserMobile replaces it with the order's
		// mobile when that is non-empty.
		if (null != userInfo
				&& !StringUtils.isEmpty(userInfo.UserInfo.Mobile)) {
			phoneText.setText(userInfo.UserInfo.Mobile);
		}

		// 更新UI
		updateStatusButtons();
		// Runs after updateStatusButtons so statusName is already set.
		bindHeaderText();
		// 绑定Adapter
		dishListView.setAdapter(dishAdapter);
		// Body stays hidden until the first detail result arrives.
		setContentVisibility(false);
	}

	/**
	 * 根据订单状态更新按钮状态
	 */
	private void updateStatusButtons() {
		// Statuses not listed here (for example 3) change no button and leave statusName as it
		// was. Every listed case except 2 passes isSingleVisible true, so only mainActionView
		// shows; the labels on the other two buttons are still set.
		switch (orderStatus) {
		case 30: // 未付款
			setButtonsVisibility(true, false, true);
			statusName = getResources().getString(
					R.string.order_detai_status_no_pay);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_pay_right_now));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			// Category 3 paints serial and mark in the input color and the status in color 2.
			setStatusColor(3);
			break;
		case 32: // 付款审核中
			setButtonsVisibility(false, false, true);
			// With true, setRightTitleEnabled changes nothing; only false hides the right title.
			setRightTitleEnabled(true);
			statusName = getResources().getString(
					R.string.order_detai_status_paying_verify);
			setStatusColor(3);
			break;
		case 35: // 已付款
			setButtonsVisibility(true, false, true);
			setRightTitleEnabled(true);
			statusName = getResources().getString(
					R.string.order_detai_status_has_pay);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_shop_info));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			setStatusColor(3);
			break;
		case 12: // 失败
			setButtonsVisibility(true, false, true);

			setRightTitleEnabled(true);
			statusName = getResources().getString(
					R.string.order_detai_status_fail);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_shop_info));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_del));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_del));
			setStatusColor(3);
			break;
		case 38: // 退款中
			setButtonsVisibility(false, false, true);
			setRightTitleEnabled(true);
			statusName = getResources().getString(
					R.string.order_detai_status_exiting_pay);
			setStatusColor(3);
			break;
		case 11: // 待审核
			setButtonsVisibility(true, false, true);
			statusName = getResources().getString(
					R.string.order_detai_status_verify);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_shop_info));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			setStatusColor(2);
			break;
		case 1: // 成功
			setButtonsVisibility(true, false, true);
			statusName = getResources().getString(
					R.string.order_detai_status_success);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_shop_info));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_cancel));
			setStatusColor(3);
			break;
		case 2: // 已入座
			operationView.setVisibility(View.GONE);
			applyExitPayView.setVisibility(View.GONE);
			mainActionView.setVisibility(View.GONE);
			setRightTitleEnabled(true);
			statusName = getResources().getString(
					R.string.order_detai_status_has_seat);
			setStatusColor(3);
			break;
		case 6: // 已取消
		// Status 41 takes the same path as 6.
		case 41:
			setButtonsVisibility(true, false, true);
			statusName = getResources().getString(
					R.string.order_detai_status_cancel);
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_reordering));
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_del));
			setRightTitleEnabled(true);
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_del));
			setStatusColor(1);
			break;
		case 20: // 已取消（已付款）
			// isSingleVisible true takes precedence, so the exit-pay flag has no effect and only
			// the main action view shows.
			setButtonsVisibility(true, true, true);
			statusName = getResources().getString(
					R.string.order_detai_status_cancel);
			setRightTitleEnabled(true);
			// The toast appears only when the screen was opened with jumpFromType 1.
			if (jumpFromType == 1) {
				showToast(getString(R.string.order_detail_has_cancel_but_payed));
			}
			setStatusColor(3);
			break;
		case 99: // 已完结
			setButtonsVisibility(true, false, true);
			statusName = getResources().getString(
					R.string.order_detail_status_over);
			cancelDelButton.setText(getResources().getString(
					R.string.order_detail_del));
			applyShopPayButton.setText(getResources().getString(
					R.string.order_detail_shop_info));
			mainActionButton.setText(getResources().getString(
					R.string.order_detail_del));
			setRightTitleEnabled(true);
			setStatusColor(1);
			break;
		}
	}

	/**
	 * 更新收藏按钮
	 */
	private void updateCollectButton() {
		// 0 means not collected; any other value shows the collected text and background.
		if (orderDetail.getIsShopCollect() == 0) {
			collectShopText.setText(R.string.collect_shop);
			collectButton
					.setBackgroundResource(R.drawable.tongyong_guanzhu1_btn_bk);
		} else {
			collectShopText.setText(R.string.collected_shop);
			collectButton
					.setBackgroundResource(R.drawable.tongyong_guanzhu2_btn_bk);
		}
	}

	/**
	 * 设置按钮可见性
	 * 
	 * @param isTwoVisible
	 *            是否显示"取消订单或删除订单"和"到店信息"按钮
	 * @param isExitPayVisible
	 *            是否显示"申请退款" 按钮
	 * @param isSingleVisible
	 *            是否显示单一功能按钮
	 */
	private void setButtonsVisibility(boolean isTwoVisible,
			boolean isExitPayVisible, boolean isSingleVisible) {
		// Precedence is single, then exit pay, then the two-button pair. The else branches never
		// touch mainActionView, so it keeps its earlier visibility; for example (true, false,
		// false) shows operationView, hides applyExitPayView and leaves mainActionView as it was.
		if (isSingleVisible) { // 单一功能按钮
			operationView.setVisibility(View.GONE);
			applyExitPayView.setVisibility(View.GONE);
			mainActionView.setVisibility(View.VISIBLE);
		} else {
			if (isExitPayVisible) { // 申请退款
				operationView.setVisibility(View.GONE);
				applyExitPayView.setVisibility(View.VISIBLE);
			} else {
				applyExitPayView.setVisibility(View.GONE);
				if (isTwoVisible) { // 取消订单和到店信息
					operationView.setVisibility(View.VISIBLE);
				} else {
					operationView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置右标题是否可用
	 */
	private void setRightTitleEnabled(boolean enabled) {
		// Only false acts; with true, visibility is left to setContentVisibility.
		if(!enabled){
			rightTitleText.setTextColor(getResources().getColor(R.color.gray));
			rightTitleLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置内容可见性
	 */
	private void setContentVisibility(boolean visible){
		// INVISIBLE keeps the space in the layout, unlike GONE, so the screen does not reflow when
		// the content appears.
		if(visible){
			scrollView.setVisibility(View.VISIBLE);
			clickOperationView.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			statusSplitLineView.setVisibility(View.VISIBLE);
			rightTitleLayout.setVisibility(View.VISIBLE);
		}else{
			scrollView.setVisibility(View.INVISIBLE);
			clickOperationView.setVisibility(View.INVISIBLE);
			statusLayout.setVisibility(View.INVISIBLE);
			statusSplitLineView.setVisibility(View.INVISIBLE);
			rightTitleLayout.setVisibility(View.INVISIBLE);
		}
	}

	/** 设置点击事件 */
	private void setListeners() {
		// The btn_refresh listener is registered in initNetworkDisabledView, not here.
		leftTitleLayout.setOnClickListener(this);
		rightTitleLayout.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		cancelDelButton.setOnClickListener(this);
		applyShopPayButton.setOnClickListener(this);
		applyExitPayButton.setOnClickListener(this);
		mainActionButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// The id is captured as a final local because the click work runs later inside the
		// ClickAction.
		final int viewId = v.getId();
		// The click work runs inside a ClickAction passed to the base class's postDedupedMessage,
		// keyed by this class name with 1000.
		postDedupedMessage("OrderDetailActivity", 1000,new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				// Event label passed to showMessage at the end; early returns for no network skip
				// that call.
				String cnName = "";
				switch (viewId) {
				case R.id.title_with_back_title_btn_right: // 右标题，进入店铺详情或订单列表
					// Without network, a toast is shown and nothing else happens, not even
					// showMessage.
					if(!NetworkUtil.isNetworkAvailable()){
						showToast(getResources().getString(R.string.network_is_not_available));
						return;
					}
					// Before the detail has loaded this click does nothing, but the event label is
					// still reported.
					if (null != orderDetail) {
						if (jumpFromType == 1) {
							returnToMain(); // 进入订单列表
						} else {
							openShopDetail(); // 进入店铺详情
						}
					}
					cnName = getResources().getString(
							R.string.view_order_detail_shop_info);
					break;
				case R.id.title_with_back_title_btn_left: // 左标题，返回
					goBack();
					cnName = getResources().getString(
							R.string.title_with_back_title_btn_left_order_detail);
					break;
				// 选中取消订单或删除订单
				case R.id.btn_order_detail_cancel_del:
				case R.id.btn_order_detail_btn_click:
					if(!NetworkUtil.isNetworkAvailable()){
						showToast(getResources().getString(R.string.network_is_not_available));
						return;
					}
					// showCancelDialog chooses the cancel or delete dialog by orderStatus and
					// returns its label, or an empty label for other statuses.
					cnName = showCancelDialog();
					break;
				// 申请退款
				case R.id.btn_order_detail_apply_for_exit_pay:
					if(!NetworkUtil.isNetworkAvailable()){
						showToast(getResources().getString(R.string.network_is_not_available));
						return;
					}
					break;
				// 预订 到店信息
				case R.id.btn_order_detail_shop_pay:
					if(!NetworkUtil.isNetworkAvailable()){
						showToast(getResources().getString(R.string.network_is_not_available));
						return;
					}
					// The String argument is a copy, so handleShopPay hands its label back through
					// shopPayEventName, which the next line reads.
					handleShopPay(cnName);
					cnName = shopPayEventName;
					break;
				case R.id.btn_collect:
					cnName = getResources().getString(
							R.string.order_detail_collect_shop);
					toggleCollect();
					break;
				case R.id.btn_refresh:
					// Makes the detail result restore orderDetailView, replacing the
					// network-disabled view shown by showNetworkDisabled.
					needReloadView = true;
					loadOrderData(8);
					break;
				}
				// Reports the chosen label to the base class's showMessage; it is empty when no
				// branch set one.
				showMessage(OrderDetailActivity.this, cnName);
			}
		});
	}

	private void toggleCollect() {
		// The call runs in the background; success posts 101 and failure posts 105 with the
		// response, so the UI changes happen on the handler's thread.
		new AsyncTaskRunner().execute(this, true, new PushResultListener() {

			@Override
			public ApiResponse onAsyncRun() {
				LogUtil.logDebug("OrderDetailActivity", "开始收藏 ！");
				// Sends the current collect flag plus one, so 0 becomes 1 and 1 becomes 2.
				return ShopService.getInstance().doCollectShop(shopId, null,
						orderDetail.getIsShopCollect() + 1);
			}

			@Override
			public void onSuccess(ItemData data) {
				ApiResponse serviceResult = (ApiResponse) data;
				// 发射成功消息，通知UI
				LogUtil.logDebug("OrderDetailActivity", "成功！");
				// The local flag is flipped by case 101 in the handler, not here.
				messageHandler.sendEmptyMessage(101);
			}

			@Override
			public void onError(ItemData data) {
				ApiResponse serviceResult = (ApiResponse) data;
				LogUtil.logDebug("OrderDetailActivity", "失败！");
				Message msg = messageHandler.obtainMessage(
						105, serviceResult);
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 加载订单数据
	 */
	private void loadOrderData(final int action) {
		// With no online order id nothing is requested and the loading dialog is never shown.
		if (StringUtils.isEmpty(onlineOrderId)) {
			return;
		}
		// Only one request runs at a time; for example, a refresh tap during a cancel request is
		// dropped without feedback.
		if (!isLoading) {
			isLoading = true;
			// Shows the dialog only when it is not already on screen.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// Passes true unless jumpFromType is 1; the flag's effect belongs to AsyncTaskRunner.
			boolean enableCallback = jumpFromType != 1 ? true
					: false;

			new AsyncTaskRunner(enableCallback).execute(this, true,
					new PushResultListener() {

						@Override
						public void onSuccess(ItemData data) {
							ApiResponse serviceResult = (ApiResponse) data;
							// isLoading is cleared only for a non-null result; with null it stays
							// set, no message is posted, and later loadOrderData calls return
							// without work.
							if (serviceResult != null) {
								isLoading = false;
								Message msg = messageHandler.obtainMessage(
										1,
										serviceResult);
								// arg1 carries the action code so the handler knows which request
								// finished.
								msg.arg1 = action;
								messageHandler.sendMessage(msg);
							}
						}

						@Override
						public void onError(ItemData data) {
							ApiResponse serviceResult = (ApiResponse) data;
							if (serviceResult != null) {
								isLoading = false;
								Message msg = messageHandler.obtainMessage(
										2,
										serviceResult);
								msg.arg1 = action;
								messageHandler.sendMessage(msg);
							}
						}

						@Override
						public ApiResponse onAsyncRun() {
							ApiResponse serviceResult = null;
							// Action codes: 5 cancel, 7 delete, 8 load detail, 10 ordered info, 11
							// shop open times; any other code returns null.
							switch (action) {
							// 取消订单
							case 5:
								serviceResult = OrderService.getInstance()
										.cancelOrder(onlineOrderId);
								break;
							// 加载订单详情
							case 8:
								serviceResult = OrderUtils.loadOrderDetail(
										onlineOrderId, true);
								break;
							// 删除订单
							case 7:
								serviceResult = OrderService.getInstance()
										.deleteOrder(onlineOrderId);
								break;
							case 10:
								serviceResult = OrderService.getInstance()
										.getOrderInfoJson(onlineOrderId);
								break;
							case 11:
								serviceResult = ShopBookService.getInstance()
										.getShopOpenTimes(shopId);
								break;
							}

							return serviceResult;
						}
					});
		}
	}

	/** 更新标题部标签 */
	private void bindHeaderText() {
		// 标题
		if (!StringUtils.isEmpty(shopName)) {
			// An empty shop name falls back to the generic order-detail title.
			titleText.setText(shopName);
		} else {
			titleText.setText(getString(R.string.order_detail_title));
		}
		// 订单号
		serialText.setText(orderNum);
		// 状态
		statusText.setText(statusName);
	}

	/**
	 * 设置订单状态的颜色
	 * 
	 * @param status
	 *            状态颜色类别
	 */
	private void setStatusColor(final int status) {
		// Three color categories: 1, 3 and everything else (status 11 passes 2).
		if (status == 1) {
			serialText
					.setTextColor(context.getResources().getColor(
							R.color.my_order_status_color_1));
			statusText
					.setTextColor(context.getResources().getColor(
							R.color.my_order_status_color_1));
			onlineIdMarkText
					.setTextColor(context.getResources().getColor(
							R.color.my_order_status_color_1));

		} else if (status == 3) {
			serialText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
			statusText
					.setTextColor(context.getResources().getColor(
							R.color.my_order_status_color_2));
			onlineIdMarkText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
		} else {
			serialText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
			statusText
					.setTextColor(context.getResources().getColor(
							R.color.my_order_status_color_3));
			onlineIdMarkText.setTextColor(context.getResources().getColor(
					R.color.text_input_color));
		}
	}

	/**
	 * 绑定订单详情
	 * 
	 * @param o
	 *            订单详情
	 */
	private void bindOrderDetail(final OrderDetailViewModel o) {
		// Reveals the body hidden since initView.
		setContentVisibility(true);
		String os = o.getOrderStatus();
		// Only a positive server status replaces the local one, so "0" keeps the intent's or last
		// known status; non-numeric text throws.
		if (Integer.parseInt(os) > 0) {
			orderStatus = Integer.parseInt(os);
			// 加载菜品前确定模式
			dishAdapter.setDisplayMode(orderStatus);
		}
		// 预定金
		bindBookMoney(o);
		// 优惠
		bindDiscount(o);
		// 备注
		bindRemark(o);
		// 用户手机号码
		bindUserMobile(o);
		// 到店时间
		bindArriveTime(o);
		// 优惠券子列表
		updateCouponView(o);
		// 收藏按钮
		updateCollectButton();
		// The dish list, total and separator lines appear only for status 99.
		if (orderStatus == 99) {
			// 加载菜品
			bindDishes(o);
			// 加载合计
			bindTotalPrice(dishList, o);
			dishInfoView.setVisibility(View.VISIBLE);
			dishListLineView.setVisibility(View.VISIBLE);
			bottomLineView.setVisibility(View.VISIBLE);
		} else {
			dishInfoView.setVisibility(View.GONE);
			dishListLineView.setVisibility(View.GONE);
			bottomLineView.setVisibility(View.GONE);
		}
		// 滚动到上部
		statusText.requestFocus();
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 10);
	}

	
	/**
	 * 更新优惠券子列表
	 */
	private void updateCouponView(OrderDetailViewModel o){
		// Hidden when there are no coupons; otherwise the list is refilled from getCouponSubList,
		// a different getter from the one checked here.
		if(o == null || o.getCouponList() == null || o.getCouponList().size() <= 0){
			couponLayout.setVisibility(View.GONE);
			return;
		}
		couponLayout.setVisibility(View.VISIBLE);
		couponList.clear();
		couponList.addAll(o.getCouponSubList());
		// Status is compared as text: "99" shows the used-coupon label with counts, "3" or "6"
		// hides the section, and any other status shows the use-coupon label and note.
		if(o != null && o.getOrderStatus() != null && o.getOrderStatus().equals(String.valueOf(99))){
			couponInfoText.setText(R.string.used_coupon_lable);
			couponNoteText.setVisibility(View.GONE);
			couponAdapter.setShowUsedNum(true);
		}else if(o.getOrderStatus().equals(String.valueOf(3)) || o.getOrderStatus().equals(String.valueOf(6))){
			couponLayout.setVisibility(View.GONE);
		}else{
			couponInfoText.setText(R.string.use_coupon_lable);
			couponNoteText.setVisibility(View.VISIBLE);
			couponAdapter.setShowUsedNum(false);
		}
		// The adapter is notified after the refill even when the section ends up hidden.
		couponAdapter.notifyDataSetChanged();
	}

	
	/**
	 * 绑定用户手机号码
	 * 
	 * @param o
	 *            订单详情对象
	 */
	private void bindUserMobile(OrderDetailViewModel o) {
		// userMobile is overwritten even with an empty value, while phoneText then keeps its
		// earlier text.
		userMobile = o.getUserMobile();
		if (!StringUtils.isEmpty(userMobile)) {
			phoneText.setText(userMobile);
		}
	}

	/**
	 * 绑定备注内容
	 * 
	 * @param o
	 *            订单详情对象
	 */
	private void bindRemark(OrderDetailViewModel o) {
		String remark = o.getRemark();
		// A null or whitespace-only remark shows the no-data text.
		if (remark == null || StringUtils.isEmpty(remark.trim())) {
			remarkText.setText(getString(R.string.order_detail_no_data));
		} else {
			remarkText.setText(remark);
		}
	}

	/**
	 * 绑定预定金
	 * 
	 * @param o
	 *            订单详情对象
	 */
	private void bindBookMoney(OrderDetailViewModel o) {
		String bookMoneyStr = o.getBookMoney();
		// An empty string leaves bookMoney and the view as they were; otherwise the number is
		// parsed (and throws if not numeric), while the raw string is what gets displayed, so
		// "20.00" shows as "20.00".
		if (!StringUtils.isEmpty(bookMoneyStr)) {
			bookMoney = Double.parseDouble(bookMoneyStr);
			if (bookMoney > 0) {
				bookMoneyView.setVisibility(View.VISIBLE);
				bookMoneyText.setText(String.format(
						getString(R.string.order_detail_book_money),
						bookMoneyStr));
			} else {
				bookMoneyView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 绑定到店时间
	 * @param o 订单详情对象
	 */
	private void bindArriveTime(OrderDetailViewModel o) {
		String arriveTime = o.getArriveTime();
		// Date and time are set only for a non-empty arrive time; the people count is always set.
		if (!StringUtils.isEmpty(arriveTime)) {
			arriveClock = DateUtil.getTimePart(arriveTime);
			arriveDate = DateUtil.getDatePart(arriveTime);
			dateText.setText(arriveDate + " "
					+ DateUtil.getWeekdayName(arriveTime, this));
			timeText.setText(arriveClock);
		}

		// The count is followed directly by the unit string, for example 4 gives "4" plus that
		// string.
		peopleNumText.setText(o.getPeopleNum() + getString(R.string.the_people));

		if (o.isNeedRoom()) {
			diningTypeText.setText(getResources().getString(
					R.string.order_detail_need_room));
			diningTypeText.setVisibility(View.VISIBLE);
		} else {
			diningTypeText.setText("");
			// INVISIBLE keeps the row's space even when no room is needed.
			diningTypeText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 绑定优惠信息
	 * 
	 * @param o
	 *            订单详情对象
	 */
	private void bindDiscount(OrderDetailViewModel o) {
		DiscountDataModelInfo di = o.getDiscountInfo();
		// Shown only when discount info exists and reports that it holds a discount.
		if (di != null && di.isHolderDiscountInfo()) {
			discountLayout.setVisibility(View.VISIBLE);
			String discountDescStr = di.getDiscountDesc();
			discountInfoText.setText(discountDescStr);
		} else {
			discountLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定菜品列表
	 * 
	 * @param o
	 *            订单详情对象
	 */
	private void bindDishes(OrderDetailViewModel o) {
		if (o == null) {
			return;
		}

		// dishList is replaced with the order's dishes.
		dishList.clear();
		dishList.addAll(o.getOrderDishList());

		packageDishList.addAll(o.getPackageDishList());

		// 服务费
		serviceFeeText.setText(getString(R.string.rmb_yuan_mark)
				+ o.getDiningTableFee());

		// With no dishes, the no-data text replaces the service, total, back and saving rows.
		if (dishList.size() <= 0) {
			noDataText.setVisibility(View.VISIBLE);
			serviceView.setVisibility(View.GONE);
			totalPriceView.setVisibility(View.GONE);
			backView.setVisibility(View.GONE);
			saveServiceView.setVisibility(View.GONE);
		} else {
			noDataText.setVisibility(View.GONE);
			// bindDishes is only reached from the status-99 branch of bindOrderDetail, so this
			// normally shows the service row.
			if (99 == orderStatus) {
				serviceView.setVisibility(View.VISIBLE);
			} else {
				serviceView.setVisibility(View.GONE);
			}
			totalPriceView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.VISIBLE);
			// An empty string keeps the savedAmount from an earlier bind.
			String savedAmountStr = o.getSavedAmount();
			if (!StringUtils.isEmpty(savedAmountStr)) {
				savedAmount = Double.parseDouble(savedAmountStr);
			}

			if (savedAmount > 0) {
				saveServiceView.setVisibility(View.VISIBLE);
				// "#0.##" drops trailing zeros and rounds to two places: 12.0 shows "-¥12", 12.5
				// shows "-¥12.5", 3.456 shows "-¥3.46".
				DecimalFormat df = new DecimalFormat("#0.##");
				saveServiceText.setText("-" + "¥" + df.format(savedAmount));
			} else {
				saveServiceView.setVisibility(View.GONE);
			}
			dishAdapter.notifyDataSetChanged();
		}
	}

	// MessageQueue
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		// what 1 is success and 2 failure for loadOrderData (action in arg1); 101 and 105 are
		// collect success and failure.
		public void handleMessage(Message msg) {
			/* 获得服务线程返回的结果 */
			ApiResponse serviceResult = (ApiResponse) msg.obj;

			switch (msg.what) {
			// 请求成功
			case 1:
				LogUtil.logDebug("OrderDetailActivity", "通过在线订单ID操作详情成功");

				switch (msg.arg1) {
				case 8: // 加载订单详情
					// A detail result always closes the loading dialog, including results that
					// leave the chain for 10 or 5.
					dismissProgress();
					// Puts the normal layout back after the network-disabled screen when the user
					// pressed refresh.
					if (needReloadView) {
						setContentView(orderDetailView);
						needReloadView = false;
					}
					orderDetail = (OrderDetailViewModel) serviceResult.data;
					// Code "100" on success only adds a toast; any data returned is still bound.
					if ("100".equals(serviceResult.code)) { // 网络不可用
						showToast(getString(R.string.network_is_not_available));
					}
					// dishList is created with the field and never reassigned, so this check turns
					// on orderDetail.
					if (orderDetail != null && dishList != null) {
						bindOrderDetail(orderDetail);
						// Re-runs status buttons and header with the status taken from the detail.
						refreshAfterAction(false);
					}
					break;
				// 获取营业时间
				case 11:
					dismissProgress();
					// Last step of the rebooking chain: a non-null result opens the booking screen
					// and sets refreshOnResume, so returning here reloads the detail.
					shopOpenTime = (ShopOpenTimeJsonViewModel) serviceResult.data;

					if (shopOpenTime != null) {
						refreshOnResume = true;
						openBookDining(reuseOrderedInfo);
					}

					break;
				// 通过在线订单返回用户选座订单详细信息
				case 10:

					// Does not close the dialog; loadShopOpenTime(true) starts action 11 only when
					// orderedInfo is non-null, and isLoading was already cleared by the callback.
					orderedInfo = (OrderedInfoViewModel) serviceResult.data;
					loadShopOpenTime(true);

					break;
				// 取消订单
				case 5:
					// The local status becomes 6 at once so the buttons show the canceled state,
					// the list is flagged for reload, and the detail reload closes the dialog when
					// it finishes.
					orderStatus = 6;
					MyOrderListActivity.needReload = true;
					refreshAfterAction(false);
					loadOrderData(8);
					break;
				// 删除订单
				case 7:
					dismissProgress();
					// Delete ends the screen: status 99, then a broadcast for the list and goBack.
					orderStatus = 99;
					refreshAfterAction(true);
					break;
				}
				break;

			// 请求失败
			case 2:
				dismissProgress();
				LogUtil.logDebug("OrderDetailActivity", "提交失败");
				int serviceType = msg.arg1;
				// Failure handling reads the status field; "3" with jumpFromType 1 opens the queue
				// screen and finishes, and the checks below still run.
				String code = serviceResult.status;
				if ("3".equals(serviceResult.status) && jumpFromType==1) { // 跳转到我的排队
					Intent intent = new Intent();
					intent.setClass(OrderDetailActivity.this, MyPaiduiActivityGroup.class);
					 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				// Status "100" on a detail load shows the network-disabled screen; for 5, 7, 10
				// and 11 it shows the error; for other actions it shows nothing.
				if ("100".equals(code)) {
					if (serviceType == 8) {
						showNetworkDisabled();
					} else if (serviceType == 5
							|| serviceType == 7
							|| serviceType == 10
							|| serviceType == 11) {
						showResultError(serviceResult);
					}
				} else {
					// Any other status shows the error; an error code of "40010" also flags the
					// order list for reload and goes back.
					showResultError(serviceResult);
					String errCode = serviceResult.code;
					if (!StringUtils.isEmpty(errCode)) {
						if (errCode.equals("40010")) {

							// 将needReload = true，返回时刷新
							MyOrderListActivity.needReload = true;
							goBack();

						}
					}

				}
				break;

			// 收藏成功
			case 101:
				// 从未收藏 变为 收藏
				if (orderDetail.getIsShopCollect() == 0) {
					orderDetail.setIsShopCollect(1);
					showToast(getString(R.string.collect_success));
				} else if (1 == orderDetail.getIsShopCollect()) {
					orderDetail.setIsShopCollect(0);
					showToast(getString(R.string.collect_cancel_success));
				}
				updateCollectButton();
				break;

			// 收藏失败
			case 105:

				// With no response or no data, the toast depends on the current flag; otherwise
				// the response's own error is shown.
				if (null == serviceResult || null == serviceResult.data) {
					if (1 == orderDetail.getIsShopCollect()) {
						showToast(getString(R.string.shop_detail_cancel_shop_fail));
					} else if (orderDetail.getIsShopCollect() == 0) {
						showToast(getString(R.string.shop_detail_collect_shop_fail));
					}
					break;
				} else {
					showResultError((ApiResponse) msg.obj);
				}
				break;
			}
		}
	};

	/** 显示断网界面 */
	private void showNetworkDisabled() {
		// Inflated once and reused on later failures.
		if (networkDisabledView == null) {
			initNetworkDisabledView();
		}
		setContentView(networkDisabledView);
	}

	/** 初始化无网络页面 */
	private void initNetworkDisabledView() {
		networkDisabledView = LayoutInflater.from(this).inflate(
				R.layout.network_is_disabled, null);
		LinearLayout leftTitleLayout = (LinearLayout) networkDisabledView
				.findViewById(R.id.title_with_back_title_btn_left);
		TextView leftTitleText = (TextView) networkDisabledView
				.findViewById(R.id.tv_title_with_back_left);
		// The back control on this view calls goBack, so jumpFromType decides where it leads.
		leftTitleText.setBackgroundResource(R.drawable.back_btn_bk);
		leftTitleLayout.setVisibility(View.VISIBLE);
		leftTitleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView titleText = (TextView) networkDisabledView
				.findViewById(R.id.title_with_back_title_btn_mid);
		if (!StringUtils.isEmpty(shopName)) {
			titleText.setText(shopName);
		} else {
			titleText.setText(getResources().getString(
					R.string.order_detail_title));
		}
		titleText.setVisibility(View.VISIBLE);

		// The refresh button uses this activity's onClick, reaching the btn_refresh case, which
		// reloads the detail.
		networkDisabledView.findViewById(R.id.btn_refresh).setOnClickListener(
				this);
	}

	/**
	 * 处理到店信息的操作
	 */
	private void handleShopPay(String cnName) {
		// Statuses 35, 11, 30, 1 and 99 open the shop detail; 6 fetches open times and opens
		// booking prefilled from this order (reuse false); any other status does nothing and keeps
		// the label passed in.
		switch (orderStatus) {
		case 35: // 已付款
		case 11: // 待审核
		case 30:
		case 1:
		case 99: // 已完结
			openShopDetail(); // 进入店铺详情
			cnName = getResources().getString(
					R.string.title_with_back_title_btn_right_order_detail);
			break;
		case 6:
			if (orderDetail != null) {
				loadShopOpenTime(false);
			}
			cnName = getResources().getString(
					R.string.view_order_detail_shop_info);
			break;
		}
		// Returned through the field because the parameter change is not seen by the caller.
		shopPayEventName = cnName;
	}

	/**
	 * 显示业务操作确认框
	 * 
	 * @return 操作名称
	 */
	private String showCancelDialog() {
		String cnName = "";
		// Statuses 1, 11, 30 and 35 ask to cancel (dialog 3); 6 and 99 ask to delete (dialog 4);
		// any other status shows nothing and returns an empty label.
		switch (orderStatus) {
		case 1:
		case 11: // 待审核
		case 30:
		case 35:
			// Activity.showDialog builds the dialog through onCreateDialog the first time an id is
			// used and reuses it afterwards.
			showDialog(3);
			cnName = getResources().getString(
					R.string.view_order_detail_canel);
			break;
		case 6: // 已取消
		case 99: // 已完结
			showDialog(4);
			cnName = getResources().getString(
					R.string.view_order_detail_del);
			break;
		}
		return cnName;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After returning from the booking screen the detail is reloaded. On the first resume
		// after onCreate orderDetail is null, so the layout is set and loaded; later resumes with
		// a loaded detail do nothing.
		if (refreshOnResume) {
			refreshOnResume = false;
			// 通知订单列表刷新一次
			MyOrderListActivity.needReload = true;
			loadOrderData(8);
		} else if (orderDetail == null) {
			setContentView(orderDetailView);
			loadOrderData(8);
		}
	}

	/**
	 * 加载营业时间
	 * 
	 * @param reuse
	 *            是否重用订单信息
	 */
	private void loadShopOpenTime(boolean reuse) {
		reuseOrderedInfo = reuse;
		// With reuse true the open times are fetched only when orderedInfo exists; with false they
		// are always fetched.
		if (!reuse || orderedInfo != null) {
			loadOrderData(11);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// The back key is consumed here so it follows goBack's jumpFromType rules instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showMessage(this, getResources().getString(
					R.string.title_with_back_title_btn_left_order_detail));
			goBack();
			rv = true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}

	// 后退
	private void goBack() {
		// jumpFromType 0 finishes, 1 returns to the shop detail; any other value makes back do
		// nothing.
		if (jumpFromType == 0) {
			finish();
		}else if(jumpFromType == 1){
			//从店铺跳入，再返回到该店铺
			goToShopDetail();
		}
	}

	/**
	 * 跳转到店铺详情
	 */
	private void goToShopDetail(){
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("jump_shop_id", shopId);
			// CLEAR_TOP removes activities above an existing shop detail instance in the task
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending result messages and the delayed scroll runnable so none run against a
		// destroyed screen.
		messageHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 计算合计
	 * 
	 * @param dishes
	 *            菜品列表
	 * @param o
	 *            订单
	 */
	private void bindTotalPrice(ArrayList<DishViewModel> dishes,
			OrderDetailViewModel o) {
		// The count comes from OrderUtils and the total from the order amount, not from summing
		// dishes; the mark label is added only when status is not 99, so on the status-99 path it
		// stays empty.
		if (dishes != null) {
			int dishNum = OrderUtils.countDishes(dishes);
			String cnName = "";
			if (orderStatus != 99) {
				cnName += getString(R.string.order_detail_total_price_mark);
				totalPriceMarkText.setVisibility(View.VISIBLE);
			}
			totalPriceText.setText(getString(R.string.rmb_yuan_mark)
						+ StringUtils.formatNumber((o.getOrderAmount())));
			dishNumText.setText(dishNum + "");
			totalPriceMarkText.setText(cnName);
		}
	}

	/**
	 * 操作后刷新
	 * 
	 * @param onlyBackToList
	 *            为true，仅消息通知订单列表返回，不刷新当前
	 */
	private void refreshAfterAction(boolean onlyBackToList) {
		// true broadcasts an update action for the order list and leaves via goBack; false only
		// redraws status buttons and header from the current orderStatus.
		if (onlyBackToList) {
			Intent intent = new Intent("TestCustomBroadCast");
			intent.putExtra("action",
					"ACTION_UPDATE_ORDER_DETAIL_LIST");
			sendBroadcast(intent);
			goBack();
		} else {
			updateStatusButtons();
			bindHeaderText();
		}
	}

	/**
	 * 返回主窗体
	 */
	protected void returnToMain() {
		// Switches the main screen to its order tab when that static instance exists, then closes
		// this screen either way.
		if (MainActivity.instance != null) {
			MainActivity.instance.resetToOrderTab();
		}
		finish();
	}

	/**
	 * 打开预订选座窗体
	 * 
	 * @param reuse
	 *            是否重用订单信息
	 */
	private void openBookDining(boolean reuse) {
		Intent intent = new Intent();
		intent.setClass(this, BookDiningActivity.class);
		// With reuse, the ordered info from action 10 gets this order's id, the order's mobile
		// and, only when a mobile is present, its discount program id. Without reuse, a new object
		// is filled from orderDetail.
		if (reuse) {
			if (orderedInfo != null) {
				orderedInfo.setOnlineOrderId(onlineOrderId);
				if (orderDetail != null
						&& !StringUtils.isEmpty(orderDetail.getUserMobile())) {
					orderedInfo.setUserTel(orderDetail.getUserMobile());
					if (orderDetail.getDiscountInfo() != null
							&& !StringUtils.isEmpty(orderDetail.getDiscountInfo()
									.getDiscProgramId())) {
						orderedInfo.setDiscProgramId(orderDetail
								.getDiscountInfo().getDiscProgramId());
					}
				}
			}
		} else {
			orderedInfo = new OrderedInfoViewModel();
			OrderUtils.copyOrderFields(orderedInfo, orderDetail);
		}

		intent.putExtra("jump_ordered_info_viewmodel", orderedInfo);
		intent.putExtra("jump_shop_name", shopName);
		intent.putExtra("jump_shop_opentime_jsonviewmodel",
				shopOpenTime);
		// The booking screen is started through the AsyncTaskRunner helper, the same way
		// openShopDetail starts its screen.
		new AsyncTaskRunner().startActivity(this, intent, true);
	}

	/**
	 * 跳转到店铺详情界面
	 */
	private void openShopDetail() {
		Intent intent = new Intent();
		// Extras read by ShopDetailActivity: a jump code of 13, the shop id and the shop name.
		intent.putExtra("jump", 13);
		intent.putExtra("jump_shop_id", shopId);
		intent.putExtra("jump_shop_name", shopName);
		intent.setClass(this, ShopDetailActivity.class);
		new AsyncTaskRunner().startActivity(this, intent, true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Ids 3 and 4 match those chosen in showCancelDialog; other ids go to the base class.
		case 3: // 取消订单公用确认框
			dialog = createDialog(
					this, getString(R.string.dialog_title),
					getString(R.string.cancel_order_dialog_msg),
					getString(R.string.btn_txt_yes), getString(R.string.btn_txt_no))
					.create(id);
			break;
		case 4: // 删除订单公用确认框
			dialog = createDialog(
					this, getString(R.string.dialog_title),
					getString(R.string.order_detail_del_msg),
					getString(R.string.btn_txt_yes), getString(R.string.btn_txt_no))
					.create(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onPositiveClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case 3: // 取消订单公用确认框
			// For status 35 confirming the cancel dialog sends no request.
			switch (orderStatus) {
			// 已付款
			case 35:
				return;
			}
			loadOrderData(5);

			break;
		case 4: // 删除订单公用确认框
			// Confirming delete starts action 7; its success sets status 99 and leaves the screen.
			loadOrderData(7);
			break;
		default:
			break;
		}
	}
}

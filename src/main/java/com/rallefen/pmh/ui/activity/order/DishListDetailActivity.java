/*
 * Shows one already-submitted dish order identified by an online order ID passed in the Intent.
 * The screen can delete the order, reopen it for editing, toggle the shop's favourite state and go
 * to the shop or the order list. Every server call runs through AsyncTaskRunner, and its listener
 * posts a Message to the single handler, whose what code picks the outcome (1 success, 2 error,
 * 101/105 favourite result, 106 close the ordering group). For loads and deletes, arg1 carries the
 * request type (8 load, 7 delete). A successful load stores orderDetail, and bindOrder then fills
 * the views from it, reading and updating statusCode on the way. The shared requesting flag keeps
 * the detail, delete and edit-order requests from overlapping.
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.DishCouponListModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.PackageDishViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivityGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.DateUtil;
import unnamed.DishCouponAdapter;
import unnamed.DishOrderDetailAdapter;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OrderService;
import unnamed.OrderUtils;
import unnamed.PushResultListener;
import unnamed.ShopService;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 查看已提交订单详细信息Activity类
 */
@SuppressLint("HandlerLeak")
public class DishListDetailActivity extends ActivityBase implements OnClickListener {

	/** 上下文Context对象 */
	private Context context;

	/** 装载对话框 */
	private LoadingDialog loadingHelper;

	/** 菜品信息列表Adapter */
	private DishOrderDetailAdapter dishAdapter;

	/** 优惠券列表Adapter */
	private DishCouponAdapter couponAdapter;

	/**
	 * Most recently created instance of this screen, kept so that a new instance opened for a
	 * change can finish the earlier one; onDestroy clears it only if it still points to the
	 * instance being destroyed.
	 */
	private static DishListDetailActivity currentActivity;

	/** 返回按钮布局 */
	private LinearLayout leftTitleLayout;

	/** 右侧按钮布局 */
	private LinearLayout rightTitleLayout;

	/** 标题栏标题 */
	private TextView midTitleText;

	/** 标题栏右侧按钮 */
	private TextView rightTitleText;

	/** 总价容器布局 */
	private View totalPriceView;

	/** 删除订单按钮 */
	private Button deleteButton;

	/** 修改订单按钮 */
	private Button updateButton;

	/** 菜品列表 */
	private ListView submitDishListView;

	/** 优惠券列表 */
	private ListView couponListView;

	/** 菜品说明文本 */
	private TextView dishMarkText;

	/** 在线订单号说名Text */
	private TextView onlineIdMarkText;

	/** 状态显示 */
	private TextView statusTextView;

	/** 状态栏布局容器 */
	private View orderStatusLayout;

	/** 状态栏底部分割线 */
	private View statusSplitLineView;
	/** 菜品信息布局 */
	private View dishInfoView;

	/** 优惠券信息的XML包装 */
	private LinearLayout couponInfoLayout;

	/** 优惠券信息显示 */
	private TextView couponInfoText;

	/** 优惠券说明显示 */
	private TextView couponNoteText;

	/** 下单日期文本框 */
	private TextView dateText;

	/** 下单时间文本框 */
	private TextView timeText;

	/** 序号显示 */
	private TextView serialText;

	/** 收藏 按钮 */
	private Button collectButton;

	/** 收藏 文字框 */
	private TextView collectShopText;

	/** 菜品列表ScrollView */
	private ScrollView scrollView;

	/** 时间显示文本 */
	private String orderDate;

	/** 状态描述 */
	private String statusText;

	/** 活动名称 */
	private TextView activityInfoText;

	/**
	 * Price hint under the status bar; updateHeader shows it only while statusCode is 1.
	 */
	private TextView priceHintText;
	/** 日期显示文本 */
	private String orderTime;

	/** 商户名称 */
	private String shopName;

	/** 商户ID */
	private String shopId;

	/** 订单状态 */
	private int statusCode;

	/** 是否需要切回内容页 */
	private boolean needRefresh;

	/** 菜品列表 */
	private final ArrayList<DishViewModel> dishes = new ArrayList<DishViewModel>();

	/** 套餐列表数据 */
	private final List<PackageDishViewModel> packageDishes = new ArrayList<PackageDishViewModel>();

	/** 优惠券 */
	private final ArrayList<DishCouponListModel> coupons = new ArrayList<DishCouponListModel>();

	/** 在线订单ID */
	private String onlineOrderId;

	/**
	 * Null until the first successful load; onResume uses null as the signal to fetch the details
	 * again, and handler case 8 overwrites it with each new result.
	 */
	private OrderDetailViewModel orderDetail;

	/** 无数据显示 */
	private TextView noDataText;

	/** 无数据显示 */
	private ImageView noDataImage;

	/** 服务费布局 */
	private View serviceView;

	/** 服务费View */
	private TextView servicePriceText;

	/** 总价说明 */
	private TextView totalPriceMarkText;

	/** 已点菜品数量 */
	private TextView dishCountText;

	/** 订单总金额 */
	private TextView submitTotalPriceText;

	/**
	 * Row holding the total-price hint; bindTotalPrice makes it visible for every status except
	 * 99.
	 */
	private LinearLayout priceHintLayout;

	/**
	 * Hint shown only when the order's dishes include a promotion and the status is not 99.
	 */
	private TextView totalPriceHintText;

	/**
	 * True from the start of a detail, delete or edit-order request until its callback resets it;
	 * while set, requestOrderDetail and refreshOrder return without sending anything.
	 */
	private boolean requesting;

	/** 优惠金额容器 */
	private View saveServiceView;

	/** 优惠金额 */
	private TextView saveServicePriceText;

	/** 优惠金额 */
	private double savedAmount;

	/** 网络不可用 View */
	private View networkErrorView;

	/** View容器 */
	private View contentView;

	/** ActivityView相关 */
	private View activityInfoView;
	
	/**
	 * Read from JUMP_FROM_ORDER_DETAIL_TYPE, default 0; any non-zero value broadcasts the
	 * new-order action in onCreate, and 1 also turns the right title button into a return to the
	 * main screen's order tab and enables the status "3" redirect on errors.
	 */
	private int jumpType;
	
	/**
	 * When true alongside a non-zero jumpType, onCreate closes the ordering group after a delay
	 * and finishes the previous instance of this screen.
	 */
	private boolean forChange;

	/**
	 * The order matters: readIntent must run before initViews, because initViews chooses the right
	 * title button from jumpType and the network error view shows shopName. Adapters are built
	 * first, while statusCode is still 0; bindOrder later switches their display mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
		// 读取intent传递参数
		readIntent();
		// 读取参数后，初始化VIew
		initViews();
		bindClickListeners();
		setContentView(contentView);
		// Message 106 is delayed by 600 ms and finishes DishListActivityGroup.instance if it
		// exists. The old instance of this screen is finished before currentActivity is replaced,
		// so only one opened-for-change copy remains.
		if (jumpType != 0) {
			PMHApplication.getInstance().sendAction("ACTION_NEW_DISH_ORDER", null);
			if(forChange){
				handler.sendEmptyMessageDelayed(106, 600);
				if(currentActivity != null){
					currentActivity.finish();
				}
			}
		}
		currentActivity = this;
	}

	/**
	 * 读取Intent方法
	 */
	private void readIntent() {
		// Any of the order ID, shop name or shop ID being empty, or a missing Intent, finishes the
		// screen. finish only schedules the close, so onCreate still runs its remaining setup.
		Intent intent = this.getIntent();
		if (intent != null) {
			jumpType = intent.getIntExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 0);
			onlineOrderId = intent.getStringExtra("KEY_ONLINE_ORDER_ID");
			shopName = intent.getStringExtra("jump_shop_name");
			shopId = intent.getStringExtra("jump_shop_id");
			forChange = intent.getBooleanExtra("JUMP_FROM_IS_FOR_CHANGE", false);
			if (StringUtils.isEmpty(onlineOrderId) || StringUtils.isEmpty(shopName) || StringUtils.isEmpty(shopId)) {
				finish();
				return;
			}
		} else {
			finish();
		}
	}

	/**
	 * 初始化各种组件:Context/适配器/进度条
	 */
	private void initComponents() {
		// statusCode is still 0 here, so both adapters start in that display mode until bindOrder
		// calls setDisplayMode.
		context = this;
		loadingHelper = new LoadingDialog(this, true);
		dishAdapter = new DishOrderDetailAdapter(DishListDetailActivity.this, dishes, packageDishes, statusCode, 2);
		couponAdapter = new DishCouponAdapter(this, coupons, statusCode);
		TitleBarHelper.setTitle(context, getResources().getString(R.string.dish_list_detail_activity_name));
	}

	/**
	 * The content view may have been replaced by the network error view, so it is set back before
	 * each reload. Once details have loaded, resuming does not fetch them again.
	 */
	@Override
	protected void onResume() {
		if (orderDetail == null) {
			setContentView(contentView);
			requestOrderDetail(8);
		}
		super.onResume();
	}

	private void hideLoading() {
		stopCallback(loadingHelper);
	}

	/**
	 * 初始化View方法
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The layout is inflated into a field and not set through a layout ID, so the handler can
		// swap between it and networkErrorView with setContentView.
		contentView = inflater.inflate(R.layout.dish_list_detail, null);
		// 头部布局
		leftTitleLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_left);
		rightTitleLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_right);
		rightTitleText = (TextView) contentView.findViewById(R.id.tv_title_with_right);
		midTitleText = (TextView) contentView.findViewById(R.id.title_with_back_title_btn_mid);

		// 状态栏
		orderStatusLayout = contentView.findViewById(R.id.order_status_layout);
		statusSplitLineView = contentView.findViewById(R.id.view_spit_line_status);
		onlineIdMarkText = (TextView) contentView.findViewById(R.id.order_detail_online_id_mark);
		serialText = (TextView) contentView.findViewById(R.id.tv_dish_list_serial);
		statusTextView = (TextView) contentView.findViewById(R.id.tv_dish_list_status);
		priceHintText = (TextView) contentView.findViewById(R.id.tv_price_hint);

		// 活动
		activityInfoView = contentView.findViewById(R.id.view_dish_list_activity_info);
		activityInfoText = (TextView) contentView.findViewById(R.id.tv_activity_info);

		// 点单信息
		dateText = (TextView) contentView.findViewById(R.id.tv_dish_list_date);
		timeText = (TextView) contentView.findViewById(R.id.tv_dish_list_time);
		dishMarkText = (TextView) contentView.findViewById(R.id.tv_dish_list_dish_mark);
		scrollView = (ScrollView) contentView.findViewById(R.id.dish_list_scrollview);

		couponInfoLayout = (LinearLayout) contentView.findViewById(R.id.view_dish_list_coupon_info);
		couponInfoText = (TextView) contentView.findViewById(R.id.tv_coupon_info);
		couponNoteText = (TextView) contentView.findViewById(R.id.tv_coupon_note);
		noDataText = (TextView) contentView.findViewById(R.id.tv_dish_list_no_data);
		servicePriceText = (TextView) contentView.findViewById(R.id.tv_dish_list_service_price);
		noDataImage = (ImageView) contentView.findViewById(R.id.iv_dish_list_no_dish_data);
		// 菜品列表
		dishInfoView = contentView.findViewById(R.id.view_dish_list_dish_info);
		serviceView = contentView.findViewById(R.id.view_dish_list_service);
		totalPriceView = contentView.findViewById(R.id.view_dish_list_total_price);
		saveServicePriceText = (TextView) contentView.findViewById(R.id.tv_dish_list_save_price_service);
		saveServiceView = contentView.findViewById(R.id.view_dish_list_save_service);

		submitDishListView = (ListView) contentView.findViewById(R.id.lv_dish_list_submit_dishlist);
		couponListView = (ListView) contentView.findViewById(R.id.lv_coupon_list);
		totalPriceMarkText = (TextView) contentView.findViewById(R.id.tv_dish_list_total_price_mark);
		totalPriceHintText = (TextView) contentView.findViewById(R.id.tv_dish_list_total_price_hint);
		priceHintLayout = (LinearLayout) contentView.findViewById(R.id.ll_dish_list_price_hint);
		submitTotalPriceText = (TextView) contentView.findViewById(R.id.tv_dish_list_submit_pricesum_all);
		dishCountText = (TextView) contentView.findViewById(R.id.tv_dish_list_dish_num);

		// 操作按钮
		deleteButton = (Button) contentView.findViewById(R.id.btn_dish_list_btn_click);
		updateButton = (Button) contentView.findViewById(R.id.btn_update);
		collectButton = (Button) contentView.findViewById(R.id.btn_dish_list_collect);
		collectShopText = (TextView) contentView.findViewById(R.id.tv_collect_shop);

		leftTitleLayout.setVisibility(View.VISIBLE);
		rightTitleLayout.setVisibility(View.VISIBLE);
		// jumpType 1 shows the order-list label, matching the backToMain branch in onClick; any
		// other value shows the shop-info label that opens ShopDetailActivity.
		if(jumpType == 1){
			rightTitleText.setBackgroundResource(R.drawable.dianpu_yuding_dingdanliebiao_selector);
			rightTitleText.setText(R.string.my_order_list_activity_name);
		} else {
			rightTitleText.setBackgroundResource(R.drawable.btn_order_detail_into_shop_detail_selector);
			rightTitleText.setText(R.string.view_dish_list_detail_shop_info);
		}
		// 网络不可用View
		initNetworkErrorView();
		updateHeader();
		// The body stays invisible until bindOrder shows it after the first successful load, so an
		// empty form is never shown.
		setContentVisible(false);
		submitDishListView.setAdapter(dishAdapter);
		couponListView.setAdapter(couponAdapter);
	}

	/**
	 * The update button is hidden first and reappears only for status 1 with isSupportModify.
	 * Codes other than 1, 6, 7 and 99 leave statusText and the colours as they were. The header is
	 * refreshed afterwards by onOrderChanged, which reads statusText.
	 */
	private void updateStatusView() {
		updateButton.setVisibility(View.GONE);
		switch (statusCode) {
		case 1:
			statusText = getResources().getString(R.string.submit_order_list_status_success);
			if(orderDetail != null && orderDetail.isSupportModify()){
				updateButton.setVisibility(View.VISIBLE);
			}
			setStatusColors(false);
			break;
		case 6:
			statusText = getResources().getString(R.string.order_detai_status_cancel);
			setStatusColors(true);
			break;
		case 99:
			statusText = getResources().getString(R.string.order_detail_status_over);
			setStatusColors(true);
			break;
		case 7:
			statusText = getResources().getString(R.string.order_detail_status_ordered);
			setStatusColors(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置内容容器是否可见
	 * 
	 * @param visable
	 *            是否可见
	 */
	private void setContentVisible(boolean visable) {
		// INVISIBLE rather than GONE keeps the hidden views' space in the layout, so showing them
		// after loading does not shift the title bar.
		if (visable) {
			scrollView.setVisibility(View.VISIBLE);
			orderStatusLayout.setVisibility(View.VISIBLE);
			statusSplitLineView.setVisibility(View.VISIBLE);
			rightTitleLayout.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.INVISIBLE);
			orderStatusLayout.setVisibility(View.INVISIBLE);
			statusSplitLineView.setVisibility(View.INVISIBLE);
			rightTitleLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 绑定点击事件
	 */
	private void bindClickListeners() {
		// 左返回按钮
		leftTitleLayout.setOnClickListener(this);
		// 右侧按钮
		rightTitleLayout.setOnClickListener(this);
		// 删除订单Button
		deleteButton.setOnClickListener(this);
		// 修改订单Button
		updateButton.setOnClickListener(this);
		// 收藏 商家
		collectButton.setOnClickListener(this);
	}

	/**
	 * 处理页面按钮点击事件
	 * 
	 * @param view
	 *            触发事件的控件所属类型：View
	 */
	@Override
	public void onClick(View view) {
		// The id is copied into a final local because the anonymous ClickAction reads it later.
		final int viewId = view.getId();

		// The click work is handed to postDedupedMessage with a fixed key and 1000. After the
		// switch, showMessage receives the button label; it stays empty for the update and refresh
		// buttons, and the early returns on a missing network skip it.
		postDedupedMessage("DishListDetailActivity", 1000, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				// 按钮上的标题
				String btntext = "";
				switch (viewId) {
				case R.id.btn_dish_list_collect:
					btntext = getResources().getString(R.string.dish_list_detail_collect_shop);
					// 切换收藏状态
					collectShop();
					break;
				case R.id.btn_update:
					// 更新订单信息，调用指定商户点菜接口，带着服务器端订单ID参数
					refreshOrder();
					break;
				case R.id.btn_dish_list_btn_click:
					// 网络不可用时提示
					if (!NetworkUtil.isNetworkAvailable()) {
						showToast(getString(R.string.network_is_not_available));
						return;
					}
					// Dialog 4 is built in onCreateDialog; the delete request itself is sent only
					// from onPositiveClick.
					showDialog(4);
					btntext = getResources().getString(R.string.view_dish_list_detail_del);
					break;
				case R.id.title_with_back_title_btn_left:
					btntext = getResources().getString(R.string.title_with_back_title_btn_left_dish_list_detail);
					goBack();
					break;

				case R.id.title_with_back_title_btn_right:
					btntext = getResources().getString(R.string.view_dish_list_detail_shop_info);
					// 网络不可用时提示
					if (!NetworkUtil.isNetworkAvailable()) {
						showToast(getResources().getString(R.string.network_is_not_available));
						return;
					}
					// The right button does nothing until the details have loaded.
					if (orderDetail != null) {
						if(jumpType == 1){
							backToMain();
						} else {
							openShopDetail();
						}
					}
					break;
				// btn_refresh lives in networkErrorView, whose refresh button is bound to this
				// same listener. needRefresh tells handler case 8 to put contentView back once the
				// reload succeeds.
				case R.id.btn_refresh:
					needRefresh = true;
					requestOrderDetail(8);
					break;
				default:
					break;
				}
				showMessage(DishListDetailActivity.this, btntext);
			}
		});

	}

	/**
	 * 请求订单详细信息或删除订单
	 * 
	 * @param requestType
	 *            请求类型
	 */
	private void requestOrderDetail(final int requestType) {
		// 服务器端订单编号不可为空
		if (StringUtils.isEmpty(onlineOrderId)) {
			return;
		}
		// One request at a time: a second call while requesting is true is dropped, not queued.
		if (requesting) {
			return;
		}
		requesting = true;
		if (loadingHelper != null && !loadingHelper.isShowing()) {
			loadingHelper.show();
		}
		// jumpType 1 gives false here; any other value gives true. The flag goes to
		// AsyncTaskRunner's constructor.
		boolean isDisplayOrder = jumpType != 1;
		new AsyncTaskRunner(isDisplayOrder).execute(DishListDetailActivity.this, true, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return loadDetail();
			}

			@Override
			public void onError(ItemData result) {
				handleLoadError((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleLoadSuccess((ApiResponse) result);
			}

			// A null result returns before requesting is reset or a message is sent.
			public void handleLoadSuccess(ApiResponse result) {
				if (result == null) {
					return;
				}
				requesting = false;
				Message msg = handler.obtainMessage(1, result);
				// arg1 carries the request type so the handler can tell a load (8) from a delete
				// (7).
				msg.arg1 = requestType;
				handler.sendMessage(msg);
			}

			public void handleLoadError(ApiResponse result) {
				if (result == null) {
					return;
				}
				requesting = false;
				Message msg = handler.obtainMessage(2, result);
				msg.arg1 = requestType;
				handler.sendMessage(msg);
			}

			public ApiResponse loadDetail() {
				ApiResponse result = null;
				// Only 7 and 8 produce a request; any other type returns null.
				switch (requestType) {
				case 7:// 删除订单
					result = OrderService.getInstance().deleteOrder(onlineOrderId);
					break;
				case 8:// 获取数据
					result = OrderUtils.loadOrderDetail(onlineOrderId, true);
					break;
				default:
					break;
				}
				return result;
			}
		});
	}

	/**
	 * The shop name falls back to a generic title. Serial number and status text are written only
	 * when present, so stale text stays when they are missing.
	 */
	private void updateHeader() {
		if (midTitleText != null && !StringUtils.isEmpty(shopName)) {
			midTitleText.setText(shopName);
		} else {
			midTitleText.setText(getString(R.string.order_detail_title));
		}
		if (serialText != null && orderDetail != null
				&& !StringUtils.isEmpty(orderDetail.OrderNum)) {
			serialText.setText(orderDetail.OrderNum);
		}
		if (statusTextView != null && !StringUtils.isEmpty(statusText)) {
			statusTextView.setText(statusText);
		}
		// Status 1 shows the price hint and uses margin_2 as the bottom padding; every other
		// status hides the hint and uses the smaller margin_1.
		if(priceHintText!= null && statusCode == 1){
			priceHintText.setVisibility(View.VISIBLE);
			int left = (int) getResources().getDimension(R.dimen.margin_5);
			int top = (int) getResources().getDimension(R.dimen.margin_2);
			int right = (int) getResources().getDimension(R.dimen.margin_5);
			int bottom = (int) getResources().getDimension(R.dimen.margin_2);
			orderStatusLayout.setPadding(left, top, right, bottom);
		} else { 
			priceHintText.setVisibility(View.GONE);
			int left = (int) getResources().getDimension(R.dimen.margin_5);
			int top = (int) getResources().getDimension(R.dimen.margin_2);
			int right = (int) getResources().getDimension(R.dimen.margin_5);
			int bottom = (int) getResources().getDimension(R.dimen.margin_1);
			orderStatusLayout.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * 设置绑定状态下的显示色彩
	 * 
	 * @param isFinish
	 *            是否完成状态
	 */
	private void setStatusColors(boolean isFinish) {
		// Finished states (6, 7, 99 from updateStatusView) use colour 1 and shrink the serial to
		// 16dip with 12 pixels of top padding. The active state 1 uses input colour and 27dip with
		// no padding.
		if (isFinish) {
			serialText.setTextColor(context.getResources().getColor(R.color.my_order_status_color_1));
			statusTextView.setTextColor(context.getResources().getColor(R.color.my_order_status_color_1));
			onlineIdMarkText.setTextColor(context.getResources().getColor(R.color.my_order_status_color_1));
			// 序号显示
			serialText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			serialText.setPadding(0, 12, 0, 0);
		} else {
			serialText.setTextColor(context.getResources().getColor(R.color.text_input_color));
			statusTextView.setTextColor(context.getResources().getColor(R.color.my_order_status_color_2));
			onlineIdMarkText.setTextColor(context.getResources().getColor(R.color.text_input_color));
			serialText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
			serialText.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * A status of zero or less keeps the previous statusCode and adapter modes. Each later bind
	 * step reads statusCode, so it has to be updated before them.
	 */
	private void bindOrder(OrderDetailViewModel orderDetailViewModel) {
		setContentVisible(true);
		String status = orderDetailViewModel.getOrderStatus();
		if (Integer.parseInt(status) > 0) {
			statusCode = Integer.parseInt(status);
			dishAdapter.setDisplayMode(statusCode);
			couponAdapter.setDisplayMode(statusCode);
		}


		// 刷新日期、时间
		bindDateTime(orderDetailViewModel);

		// 刷新菜品列表
		bindDishes(orderDetailViewModel);

		// 点评活动
		bindPointActivity(orderDetailViewModel);

		// 总价
		bindTotalPrice(dishes, orderDetailViewModel);

		updateCollectState();

		dishInfoView.setVisibility(View.VISIBLE);
		statusTextView.requestFocus();
		// The scroll to the top is posted with a 10 ms delay rather than run immediately, so it
		// happens after this binding pass has returned.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 10);
	}

	/**
	 * A favourite flag of 0 shows the "collect" style and text; any other value shows the
	 * collected style.
	 */
	private void updateCollectState() {
		if (orderDetail.getIsShopCollect() == 0) {
			collectButton.setBackgroundResource(R.drawable.tongyong_guanzhu1_btn_bk);
			collectShopText.setText(getString(R.string.collect_shop));
		} else {
			collectButton.setBackgroundResource(R.drawable.tongyong_guanzhu2_btn_bk);
			collectShopText.setText(getString(R.string.collected_shop));
		}
	}

	/**
	 * 刷新日期、时间
	 * 
	 * @param orderDetailViewModel
	 *            订单详细信息数据模型
	 */
	private void bindDateTime(OrderDetailViewModel orderDetailViewModel) {
		// orderDate receives the time part and orderTime the date part. dateText shows the date
		// part plus the weekday name, and timeText shows the time part. An empty CreatedOn leaves
		// both views unchanged.
		String date = orderDetailViewModel.CreatedOn;
		if (!StringUtils.isEmpty(date)) {
			orderDate = DateUtil.getTimePart(date);
			orderTime = DateUtil.getDatePart(date);
			dateText.setText(orderTime + " " + DateUtil.getWeekdayName(date, this));
			timeText.setText(orderDate);
		}
	}

	/**
	 * 刷新菜品列表
	 * 
	 * @param orderDetailViewModel
	 *            订单详细信息数据模型
	 */
	private void bindDishes(OrderDetailViewModel orderDetailViewModel) {
		if (orderDetailViewModel != null) {
			List<DishViewModel> _dishes = orderDetailViewModel.getOrderDishList();
			List<PackageDishViewModel> _packageDishes = orderDetailViewModel.getPackageDishList();
			List<DishCouponListModel> _coupons = orderDetailViewModel.getCouponList();
			// The three lists are refilled in place and never replaced, so the field references
			// given to the adapters at construction stay the same. A null list from the model
			// leaves its list empty.
			dishes.clear();
			packageDishes.clear();
			coupons.clear();
			if (_dishes != null) {
				dishes.addAll(_dishes);
			}
			if (_packageDishes != null) {
				packageDishes.addAll(_packageDishes);
			}
			if (_coupons != null) {
				coupons.addAll(_coupons);
			}
			// Coupons are hidden for status 6 or when there are none. Status 99 labels them as
			// used and hides the note; other statuses label them usable and show the note.
			if (6 != statusCode && coupons != null && !coupons.isEmpty()) {
				couponInfoLayout.setVisibility(View.VISIBLE);
				if (99 == statusCode) {
					couponInfoText.setText(getString(R.string.used_coupon));
					couponNoteText.setVisibility(View.GONE);
				} else {
					couponInfoText.setText(getString(R.string.usable_coupon));
					couponNoteText.setVisibility(View.VISIBLE);
				}
			} else {
				couponInfoLayout.setVisibility(View.GONE);
			}
			// With no dishes, the service fee, total and saved-amount rows are hidden and the
			// no-data text is shown; dishAdapter is not notified in this branch.
			if (dishes.isEmpty()) {
				noDataText.setVisibility(View.VISIBLE);
				noDataImage.setVisibility(View.GONE);
				serviceView.setVisibility(View.GONE);
				totalPriceView.setVisibility(View.GONE);
				saveServiceView.setVisibility(View.GONE);
			} else {
				noDataText.setVisibility(View.GONE);
				if (99 == statusCode) {
					noDataImage.setVisibility(View.VISIBLE);
					serviceView.setVisibility(View.VISIBLE);
				} else {
					noDataImage.setVisibility(View.VISIBLE);
					serviceView.setVisibility(View.GONE);
				}
				totalPriceView.setVisibility(View.VISIBLE);

				// An empty saved amount keeps the value from the previous bind, because
				// savedAmount is a field.
				String savedValue = orderDetailViewModel.getSavedAmount();
				if (!StringUtils.isEmpty(savedValue)) {
					savedAmount = Double.parseDouble(savedValue);
				}
				// The saving row appears only for status 99 with a positive amount. The "#0.##"
				// pattern keeps a leading zero and drops trailing zeros: 12.5 gives "-¥12.5", 3.0
				// gives "-¥3", 0.456 gives "-¥0.46".
				if (savedAmount > 0 && statusCode == 99) {
					saveServiceView.setVisibility(View.VISIBLE);
					DecimalFormat df = new DecimalFormat("#0.##");
					saveServicePriceText.setText("-" + "¥" + df.format(savedAmount));
				} else {
					saveServiceView.setVisibility(View.GONE);
				}
				dishAdapter.notifyDataSetChanged();
			}
			if (couponAdapter != null) {
				couponAdapter.notifyDataSetChanged();
			}
			// The table fee text is set for every status, even when serviceView is hidden.
			servicePriceText.setText(getString(R.string.rmb_yuan_mark) + orderDetailViewModel.getDiningTableFee());
		}
	}

	/**
	 * 网络不可用VIew
	 */
	private void initNetworkErrorView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// A separate layout swapped in with setContentView when a detail load fails with status
		// "100"; it has its own back button and title.
		networkErrorView = inflater.inflate(R.layout.network_is_disabled, null);

		LinearLayout leftlayout = (LinearLayout) networkErrorView.findViewById(R.id.title_with_back_title_btn_left);
		TextView leftTextView = (TextView) networkErrorView.findViewById(R.id.tv_title_with_back_left);
		leftTextView.setBackgroundResource(R.drawable.back_btn_bk);
		leftlayout.setVisibility(View.VISIBLE);
		leftlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		TextView midTextView = (TextView) networkErrorView.findViewById(R.id.title_with_back_title_btn_mid);
		if (!StringUtils.isEmpty(shopName)) {
			midTextView.setText(shopName);
		} else {
			midTextView.setText(getResources().getString(R.string.order_detail_title));
		}
		midTextView.setVisibility(View.VISIBLE);
		Button refreshBtn = (Button) networkErrorView.findViewById(R.id.btn_refresh);
		// Shares this screen's onClick, where the btn_refresh case handles it.
		refreshBtn.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through the same label logging as the title back button
		// before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showMessage(this, this.getResources().getString(R.string.title_with_back_title_btn_left_dish_list_detail));
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 后退方法
	 */
	private void goBack() {
		finish();
	}

	/**
	 * 点餐金额总计方法
	 * 
	 * @param dishesDetail
	 *            菜品信息列表对象
	 * @param orderDetailViewModel
	 *            订单信息容器数据模型
	 */
	private void bindTotalPrice(ArrayList<DishViewModel> dishesDetail, OrderDetailViewModel orderDetailViewModel) {
		// For statuses other than 99, the mark and hint texts are filled and the hint row is
		// shown. For 99 the texts stay empty, but the visibility set by an earlier bind is left as
		// it was.
		if (dishesDetail != null) {
			int totalCount = OrderUtils.countDishes(dishesDetail);

			String markTemp = "";
			String hintTemp = "";
			if (statusCode != 99) {
				markTemp = markTemp + getString(R.string.order_detail_total_price_mark);
				hintTemp = hintTemp + getString(R.string.order_detail_total_price_hint);
				priceHintLayout.setVisibility(View.VISIBLE);
				if (OrderUtils.hasPromotion(dishesDetail)) {
					totalPriceHintText.setVisibility(View.VISIBLE);
				} else {
					totalPriceHintText.setVisibility(View.GONE);
				}
				totalPriceMarkText.setVisibility(View.VISIBLE);
			}
			if (orderDetailViewModel.getOrderAmount() != null) {
				// 小数处理
				DecimalFormat df = new DecimalFormat("#.##");
				submitTotalPriceText.setText(getString(R.string.rmb_yuan_mark)
						+ df.format(Double.valueOf(orderDetailViewModel.getOrderAmount())));
			}
			// The dish count comes from OrderUtils.countDishes over the dish list.
			dishCountText.setText(totalCount + "");
			totalPriceMarkText.setText(markTemp);
			totalPriceHintText.setText(hintTemp);
		}
	}

	/**
	 * Runs the UI updates for every asynchronous callback in this screen. Its pending messages are
	 * cleared in onDestroy.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ApiResponse result = (ApiResponse) msg.obj;
			switch (msg.what) {
			case 1:
				LogUtil.logDebug("DishListDetailActivity", "通过在线订单ID操作详情成功");

				switch (msg.arg1) {
				case 8:
					if (needRefresh) {
						setContentView(contentView);
						needRefresh = false;
					}
					// A response code of "100" shows the network toast but still binds any data it
					// carries. bindOrder runs before onOrderChanged, because updateStatusView
					// relies on the statusCode that bindOrder sets.
					if (result != null) {
						orderDetail = (OrderDetailViewModel) result.data;
						if ("100".equals(result.code)) {
							showToast(getString(R.string.network_is_not_available));
						}
						if (orderDetail != null && dishes != null) {
							bindOrder(orderDetail);
							onOrderChanged(false);
						}
					}
					hideLoading();
					break;

				// A successful delete broadcasts a list refresh and closes the screen.
				case 7:
					hideLoading();
					onOrderChanged(true);
					break;
				default:
					break;
				}
				break;

			case 2:
				hideLoading();
				LogUtil.logDebug("DishListDetailActivity", "提交失败");
				int type = msg.arg1;
				String status = result.status;
				// Status "3" only redirects when jumpType is 1: it clears the task back to
				// MyPaiduiActivityGroup and finishes. The checks below still run afterwards.
				if ("3".equals(result.status) && jumpType == 1) {
					Intent intent = new Intent();
					intent.setClass(DishListDetailActivity.this, MyPaiduiActivityGroup.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				// For status "100", a failed load swaps in the network error view and a failed
				// delete shows the error. Any other status shows the error, and codes 40024, 40025
				// and 40010 mark the order list for reload and close this screen.
				if ("100".equals(status)) {
					if (type == 8) {
						setContentView(networkErrorView);
					} else if (type == 5 || type == 7) {
						showResultError(result);
					}
				} else {
					showResultError(result);
					String error_code = result.code;
					if ("40024".equals(error_code) || "40025".equals(error_code) || "40010".equals(error_code)) {
						MyOrderListActivity.needReload = true;
						goBack();
					}
				}
				break;

			// The local favourite flag is flipped (0 to 1, 1 to 0) before the reload, so the
			// button updates at once. Any other flag value only triggers the reload.
			case 101:
				if (orderDetail.getIsShopCollect() == 0) {
					orderDetail.setIsShopCollect(1);
					showToast(getString(R.string.collect_success));
				} else if (1 == orderDetail.getIsShopCollect()) {
					orderDetail.setIsShopCollect(0);
					showToast(getString(R.string.collect_cancel_success));
				}
				updateCollectState();
				requestOrderDetail(8);
				break;

			// Failed favourite request: the details are reloaded. When the result carries data,
			// the error is shown and the case ends; otherwise it falls into 106.
			case 105:
				requestOrderDetail(8);
				if (result != null && result.data != null) {
					showResultError((ApiResponse) msg.obj);
					break;
				}
				// 无错误数据时继续执行下一分支
			case 106:
				if (DishListActivityGroup.instance != null) {
					DishListActivityGroup.instance.finish();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 订单操作（删除/加载）后的UI变化
	 * 
	 * @param isFinish
	 *            是否结束当前页面
	 */
	private void onOrderChanged(boolean isFinish) {
		// true is used after a delete: a broadcast with action extra
		// ACTION_UPDATE_ORDER_DETAIL_LIST, then finish. false is used after a load: status text,
		// colours and header are refreshed.
		if (isFinish) {
			// 更新列表
			Intent i = new Intent("TestCustomBroadCast");
			i.putExtra("action", "ACTION_UPDATE_ORDER_DETAIL_LIST");
			sendBroadcast(i);
			goBack();
		} else {
			updateStatusView();
			updateHeader();
		}
	}

	/**
	 * 加载商家详细信息页面
	 */
	private void openShopDetail() {
		final Intent intent = new Intent();
		intent.putExtra("jump", 13);
		intent.putExtra("jump_shop_id", shopId);
		intent.putExtra("jump_shop_name", shopName);
		intent.setClass(DishListDetailActivity.this, ShopDetailActivity.class);
		// Passes jump code 13 with the shop ID and name, and starts the activity through
		// AsyncTaskRunner rather than directly.
		new AsyncTaskRunner().startActivity(DishListDetailActivity.this, intent, true);
	}

	/**
	 * 打开点菜group页面
	 */
	private void openDishListGroup(OrderDetailViewModel orderDetailViewModel) {

		// The online order ID is copied into the model before it travels in the Intent, so the
		// ordering group knows which order it is changing.
		if (orderDetailViewModel == null || StringUtils.isEmpty(shopName) || StringUtils.isEmpty(shopId)) {
			return;
		}
		orderDetailViewModel.setOnlineOrderId(onlineOrderId);
		final Intent intent = new Intent(DishListDetailActivity.this, DishListActivityGroup.class);
		intent.putExtra("jump", 13);
		intent.putExtra("jump_order_detail", orderDetailViewModel);
		intent.putExtra("jump_shop_id", shopId);
		intent.putExtra("jump_shop_name", shopName);
		startActivity(intent);

	}
	
	/**
	 * Switches the main screen to its order tab when an instance exists, then closes this screen
	 * in any case.
	 */
	protected void backToMain() {
		if (MainActivity.instance != null) {
			MainActivity.instance.resetToOrderTab();
		}
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Dialog 4 is the delete confirmation; its positive button arrives in onPositiveClick with
		// the same id.
		case 4:
			dialog = createDialog(this, getString(R.string.dialog_title), getString(R.string.order_list_del_msg),
					getString(R.string.btn_txt_yes), getString(R.string.btn_txt_no)).create(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onPositiveClick(int templateId, DialogInterface dialog, int which) {
		switch (templateId) {
		case 4:// 删除订单
			// Type 7 routes to deleteOrder in loadDetail and to the delete branch in the handler.
			requestOrderDetail(7);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing all callbacks drops the delayed 106 message and the scroll runnable, so neither
		// runs after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		if (currentActivity == this) {
			currentActivity = null;
		}
	}

	@Override
	protected void onBroadcastReceived(String action, Object data) {
		// When an order state changes elsewhere, the order list is marked for reload and these
		// details are fetched again.
		if ("ACTION_DISH_ORDER_STATE_CHANGED".equals(action)) {
			MyOrderListActivity.needReload = true;
			requestOrderDetail(8);
		}
	}

	private void bindPointActivity(OrderDetailViewModel orderDetailViewModel) {
		String activityInfo = orderDetailViewModel.getPointActivityDesc();
		// Writes the activity description when status is 1 and the text is present. Both branches
		// set the view and text to GONE.
		if (!StringUtils.isEmpty(activityInfo) && 1 == statusCode) {
			activityInfoText.setText(activityInfo);
			activityInfoView.setVisibility(View.GONE);
			activityInfoText.setVisibility(View.GONE);
		} else {
			activityInfoView.setVisibility(View.GONE);
			activityInfoText.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏商家
	 */
	private void collectShop() {
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
		} else {
			new AsyncTaskRunner().execute(this, true, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					LogUtil.logDebug("DishListDetailActivity", "开始收藏 ！");
					// The request sends the current flag plus one: 1 when not yet collected, 2
					// when already collected. orderDetail must therefore be loaded before this
					// runs.
					ApiResponse result = ShopService.getInstance().doCollectShop(shopId, null,
							orderDetail.getIsShopCollect() + 1);
					return result;
				}

				@Override
				public void onError(ItemData result) {
					LogUtil.logDebug("DishListDetailActivity", "失败！");
					// The failure result goes into the message so case 105 can decide between
					// showing the error and closing the ordering group.
					Message msg = handler.obtainMessage(105, result);
					handler.sendMessage(msg);
				}

				@Override
				public void onSuccess(ItemData result) {
					LogUtil.logDebug("DishListDetailActivity", "成功！");
					handler.sendEmptyMessage(101);
				}

			});
		}
	}

	/**
	 * 获取可修改的订单信息并打开点菜页面
	 */
	private void refreshOrder() {
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
		} else if (!requesting) {
			requesting = true;
			startCallback(loadingHelper);
			new AsyncTaskRunner().execute(DishListDetailActivity.this, true, true, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return loadOrderForChange();
				}

				@Override
				public void onError(ItemData result) {
					handleError((ApiResponse) result);
				}

				@Override
				public void onSuccess(ItemData result) {
					handleSuccess((ApiResponse) result);
				}

				public ApiResponse loadOrderForChange() {
					return OrderService.getInstance().getOrderInfoForChange(onlineOrderId);
				}

				// On success the order data opens DishListActivityGroup; a null result only clears
				// the loading state.
				public void handleSuccess(ApiResponse result) {
					requesting = false;
					stopCallback(loadingHelper);
					if (result != null) {
						OrderDetailViewModel orderDetailViewModel = (OrderDetailViewModel) result.data;
						openDishListGroup(orderDetailViewModel);
					}
				}

				public void handleError(ApiResponse result) {
					// requesting is cleared before requestOrderDetail(8) is called, since that
					// method returns early while the flag is set. A reload happens only when the
					// error carries a non-empty code.
					requesting = false;
					stopCallback(loadingHelper);
					showResultError(result);
					if (result != null) {
						MyOrderListActivity.needReload = true;
						if (!StringUtils.isEmpty(result.code)) {
							requestOrderDetail(8);
						}
					}
				}
			});
		}
	}
}

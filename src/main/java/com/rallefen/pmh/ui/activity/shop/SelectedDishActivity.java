/*
 * Shows the dishes the user has picked, as one child screen inside a DishListActivityGroup. The
 * group holds the dish list, discount tip, special-dish limit and session id, and this screen
 * takes them from it when it is created. Every change to a dish's count goes through updateDish,
 * which reruns refreshPrice to redo the total, the count line, the discount footer, the
 * special-dish header and the empty state. Submitting builds an OrderedInfoViewModel and sends it
 * to one of three places, depending on the current user: the login screen, the real-name binding
 * screen, or a background order request whose success opens the order detail screen. A guide popup
 * is shown after a delay until the user taps it once.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.OrderInfoViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.order.DishListDetailActivity;
import com.rallefen.pmh.ui.activity.order.OrderDishesBindActivity;
import com.rallefen.pmh.ui.activity.order.SubmitDishActivity;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ConfigKeys;
import unnamed.DishOrderUtils;
import unnamed.DishUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.SelectedDishAdapter;
import unnamed.ShopBookService;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.TitleBarHelper;

//选择的菜
public class SelectedDishActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Delay in milliseconds before the guide popup is shown on a first visit.
	 */
	private static final int TEACH_HINT_DELAY = 500;
	private static final int MSG_SHOW_TEACH_HINT = 8;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPositiveClick.
	 */
	private static final int DIALOG_DELETE_MENU = 6;
	private static final int DIALOG_DELETE_CONFIRM = 7;
	/**
	 * Request code for the login screen, checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;

	/**
	 * Built on the thread that creates the activity, so showTeachPopup runs on the UI thread; only
	 * the guide message is handled and any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_TEACH_HINT:
				showTeachPopup();
				break;
			}
		};

	};

	
	private TextView totalPriceView; // 价格
	private TextView propertyInfoView; // 已选菜个数的总信息
	private ListView listView;
	private SelectedDishAdapter dishAdapter;
	/**
	 * The dish that the delete menu or the delete confirmation acts on; set by a long click, or by
	 * the quantity control when the count drops to zero or below.
	 */
	private DishViewModel selectedDish;
	private LoadingDialog loadingHelper;
	private Dialog menuDialog;
	private Dialog confirmDialog;
	/**
	 * Created in createMenuDialogView, so it stays null until the delete menu dialog is first
	 * built.
	 */
	private TextView dialogTitleView;
	private View emptyView;
	private TextView otherInfoView;	
	private TextView headerInfoView;
	private List<DishViewModel> dishes;
	private String shopId;
	private String shopName;
	private String orderTip;
	private DishListActivityGroup activityGroup;
	/**
	 * A value of -1 keeps the special-dish warning header hidden in refreshPrice.
	 */
	private int maxSpecialNum;
	private View headerView;
	private View footDivider;
	private View itemDivider;
	private View bottomLayout;
	private TextView titleView;
	private PopupWindow teachPopup;
	private View teachView;
	private OrderInfoViewModel orderInfo;
	/**
	 * Set in the background order request when an online order id is present; read in error
	 * handling and passed on to the detail screen.
	 */
	private boolean isForChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selected_dish);
		// readIntentData calls finish when there is no parent group, but finish does not stop
		// onCreate, hence the check below.
		readIntentData();
		// Without a group every later step would fail, because initListView and refreshPrice call
		// into activityGroup.
		if (activityGroup == null) {
			return;
		}
		initViews();
		// This flag is written when the guide popup is tapped, so the popup is scheduled only
		// until that first tap.
		boolean hasVisit = PreferenceUtil.getBoolean(
				this, "com.rallefen.system.config",
				ConfigKeys.hasVisitedSelectDish);
		if (!hasVisit) {
			handler.sendEmptyMessageDelayed(MSG_SHOW_TEACH_HINT, TEACH_HINT_DELAY);
		}
		 
	}

	/**
	 * The shop id and name are read only when there is an intent; the tip and the special-dish
	 * limit always come from the group.
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		if (getParent() == null) {
			finish();
		}
		activityGroup = (DishListActivityGroup) getParent();
		if (activityGroup == null) {
			finish();
			return;
		}
		if (intent != null) {
			dishes = activityGroup.getDishes();
			shopId = intent.getStringExtra("jump_shop_id");
			shopName = intent.getStringExtra("jump_shop_name");
		}
		orderTip = activityGroup.getDiscountTips();
		maxSpecialNum = activityGroup.getMaxSpecialDishNum();
	}

	/**
	 * 弹出提示窗口
	 */
	private void showTeachPopup() {
		// The delayed message can arrive after the screen has started finishing or after the group
		// has switched to another child, so the popup is shown only while this screen is the
		// group's current one, compared by simple class name.
		if(isFinishing()){
			return ;
		}
		if (!SelectedDishActivity.class.getSimpleName().equals(activityGroup.getCurrentActivity().getClass().getSimpleName())){
			return ;
		}
		// An open popup is dismissed first; the popup itself is built only once and then reused.
		if (teachPopup != null){
			teachPopup.dismiss();
		}
		if (teachPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			teachView = inflater.inflate(R.layout.select_dish_teach_view, null);

			bindTeachView(teachView);
			// Width and height of -1 match the parent, so the guide covers the whole window, and
			// focusable lets it take the touches.
			teachPopup = new PopupWindow(teachView, -1, -1, true);
			teachPopup.setAnimationStyle(R.style.popwindow_anim_style);
			teachPopup.setFocusable(true);
			teachPopup.setOutsideTouchable(false);
			teachPopup.update();
		}
		teachPopup.showAtLocation(this.getWindow().getDecorView()
				.getRootView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 绑定提示界面
	 * 
	 * @param teachView
	 */
	private void bindTeachView(View teachView) {
		// A tap anywhere on the guide closes it and stores the visited flag, so onCreate will not
		// schedule it again.
		teachView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				teachPopup.dismiss();
				PreferenceUtil.saveValue(SelectedDishActivity.this,
						"com.rallefen.system.config",
						ConfigKeys.hasVisitedSelectDish, true);
			}
		});
	}
	
	
	private void initViews() {
		loadingHelper = new LoadingDialog(this,true);
		TitleBarHelper.setTitle(this,
				getResources().getString(R.string.booked_dish_name));
		// The back area's clicks go to this activity's onClick, which handles the
		// title_with_back_title_btn_left id.
		LinearLayout leftLinearLayout = (LinearLayout) this
				.findViewById(R.id.title_with_back_title_btn_left);
		leftLinearLayout.setVisibility(View.VISIBLE);
		leftLinearLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		totalPriceView = (TextView) findViewById(R.id.tv_select_dish_total_price);
		propertyInfoView = (TextView) findViewById(R.id.tv_select_dish_property_info);
		((TextView) findViewById(R.id.btn_ok)).setText(R.string.dish_submit);
		// bottomLayout and emptyView must be looked up before initListView, because it calls
		// refreshPrice, which ends in refreshEmptyState and uses both.
		bottomLayout = findViewById(R.id.ll_select_dish_info);
		emptyView = findViewById(R.id.empty_view);
		if(!StringUtils.isEmpty(shopName)){
			titleView.setText(shopName);
		}
		
		listView = (ListView) findViewById(R.id.listview_select_dish);
		initListView();
		refreshEmptyState();

	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {

		// The cooking list is passed only when the group has dish JSON; otherwise the adapter gets
		// null.
		dishAdapter = new SelectedDishAdapter(this, dishes, (activityGroup.getDishJson() != null) ? activityGroup.getDishJson().getCookingList() : null,activityGroup);

		headerView = View.inflate(this, R.layout.dish_select_list_head_view,
				null);
		headerInfoView = (TextView) headerView.findViewById(R.id.tv_header_info);

		View footView = View.inflate(this, R.layout.dish_select_list_foot_view,
				null);

		otherInfoView = (TextView) footView.findViewById(R.id.tv_dish_other_info);
		footDivider = footView.findViewById(R.id.foot_divider);
		itemDivider = footView.findViewById(R.id.foot_item_divider);

		// The footer and header are added before setAdapter, which older Android versions require
		// for list header and footer views.
		listView.addFooterView(footView);
		listView.addHeaderView(headerView);

		// Runs before the adapter is attached so that the header, footer and summary views just
		// inflated start in the right visible state.
		refreshPrice();

		dishAdapter.setChangeListener(tagClickListener);
		listView.setAdapter(dishAdapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// The group gets the adapter and the list so it can update this screen's rows itself;
		// finish clears the adapter reference again.
		activityGroup.setDishDataHelper(dishAdapter);
		activityGroup.setDishListView(listView);

	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions count the header row. The list's wrapping adapter returns null for the
			// header and footer rows, which the null check skips.
			if (activityGroup != null && dishAdapter != null) {

				DishViewModel dish = (DishViewModel) parent.getAdapter()
						.getItem(position);
				if (dish != null) {
					// The group handles the chosen dish and hands the result back, and updateDish
					// then merges it and redraws every row.
					activityGroup.handleDishClick(dish, true,
							new DishListActivityGroup.DishChosenListener() {

								@Override
								public void onDishChosen(DishViewModel newDish) {
									updateDish(newDish, true);
								}
							});
				}
			}
		}
	};

	/**
	 * The adapter's quantity controls carry the dish in tag_first and the new quantity as a Double
	 * in tag_second. A quantity of zero or less asks for confirmation instead of changing the
	 * list. Any other value updates the list and price without notifying the adapter.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DishViewModel dish = (DishViewModel) v.getTag(R.id.tag_first);
			double num = ((Double) v.getTag(R.id.tag_second)).doubleValue();
			if (dish != null) {
				if (num <= 0) {
					selectedDish = dish;
					showDialog(DIALOG_DELETE_CONFIRM);
				} else {
					updateDish(dish, false);
				}
			}

		}
	};

	/**
	 * DishOrderUtils merges the dish into the shared list before the totals are recomputed;
	 * passing true also redraws the rows for changes made outside the adapter.
	 */
	private void updateDish(DishViewModel dish, boolean refreshDataset) {

		DishOrderUtils.addDishToList(dishes, dish);
		refreshPrice();
		if (refreshDataset) {
			dishAdapter.notifyDataSetChanged();
		}
	}

	private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				int position, long id) {

			// The dish is kept in selectedDish for the menu's delete button; the title is set
			// after showDialog because the first call creates dialogTitleView through
			// onCreateDialog.
			if (dishAdapter != null) {
				selectedDish = (DishViewModel) parent.getAdapter().getItem(
						position);
				if (selectedDish != null) {
					showDialog(DIALOG_DELETE_MENU);
					if (dialogTitleView != null) {
						dialogTitleView.setText(selectedDish.getDishName());
					}
				}
			}
			// Returning true consumes the long press so no item click follows it.
			return true;
		}
	};
	
	/**
	 * 刷新总价
	 */
	private void refreshPrice() {
		
		//计算总价
		double totalPrice = DishUtil.calcTotalPrice(dishes, activityGroup != null && activityGroup.getDishJson() != null ? activityGroup.getDishJson().getCookingList() : null ,activityGroup.getDishJson());
		// "#0.##" keeps at most two decimals and drops trailing zeros: 30.0 shows as "30", 12.5 as
		// "12.5", and 7.456 rounds to "7.46".
		DecimalFormat df = new DecimalFormat("#0.##");
		String dishPrice = df.format(totalPrice);

		// 显示已点菜总价信息
		int len = 0;
		// A null list counts as zero dishes, which hides the footer divider and the list itself.
		if (dishes != null) {
			len = dishes.size();
		}
		propertyInfoView.setText(getString(
				R.string.order_dish_select_length, len));
		totalPriceView.setText("¥" + dishPrice);

		if(len > 0)
		{
			footDivider.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
		else
		{
			footDivider.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		Pair<Boolean, Integer> result = DishUtil.getPromotionFlags(dishes);
		// The discount tip shows only when there are dishes, the tip text is non-empty and the
		// first promotion flag is true.
		boolean showTips = (len > 0 && !StringUtils.isEmpty(orderTip) && result.first);
		if(showTips)
		{
			otherInfoView.setText(orderTip);
			otherInfoView.setVisibility(View.VISIBLE);
			itemDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			otherInfoView.setVisibility(View.GONE);
			itemDivider.setVisibility(View.GONE);
		}
		// The header is hidden when there is no limit (-1) or no dishes, and shown only when the
		// special-dish count is above the limit; for example, with a limit of 2 and 3 special
		// dishes it is shown.
		if(maxSpecialNum == -1 || dishes.isEmpty())
		{
			// When the header is hidden, its top padding is set to minus its measured height, so a
			// 48-pixel header gets a padding of -48 and takes no room.
			headerView.measure(0, 0);
			int height = headerView.getMeasuredHeight();
			if(height > 0)
			{
				headerView.setPadding(0, -height, 0, 0);
			}
			headerView.setVisibility(View.GONE);
		}
		else if(result.second > maxSpecialNum)
		{
			headerInfoView.setText(getString(R.string.max_sepecial_info,maxSpecialNum));
			// Resets the padding, undoing the negative value set when the header was hidden.
			headerView.setPadding(0, 0, 0, 0);
			headerView.setVisibility(View.VISIBLE);
		}
		else
		{
			headerView.measure(0, 0);
			int height = headerView.getMeasuredHeight();
			if(height > 0)
			{
				headerView.setPadding(0, -height, 0, 0);
			}
			headerView.setVisibility(View.GONE);
		}
		refreshEmptyState();

	}

	private void refreshEmptyState() {

		
		// A null or empty list hides the price, count and bottom bar and shows the empty view;
		// otherwise the reverse.
		if (dishes == null || dishes.isEmpty()) {
			totalPriceView.setVisibility(View.GONE);
			propertyInfoView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			totalPriceView.setVisibility(View.VISIBLE);
			propertyInfoView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/*
	 * 返回
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and pops this child from the group instead of running the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showToast(R.string.btn_dish_back);
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 重载点击事件
	@Override
	public void onClick(final View view) {
		String tag = "SelectedDishActivity";
		int delayMs = 500;
		// Each click becomes a ClickAction handed to postDedupedMessage under a fixed tag with a
		// 500 ms delay instead of running at once.
		PdwActivityBase.ClickAction tasker = new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (view.getId()) {
				case R.id.btn_ok:
					showToast(R.string.btn_dish_submit);
					showMessage(SelectedDishActivity.this,
							getString(R.string.btn_order_dish_submit));
					// Submitting an empty list only shows a toast.
					if (dishes != null && !dishes.isEmpty()) {
						submitDishes(true);
					} else {
						showToast(getString(R.string.select_have_not_dish_info));
					}
					break;
				case R.id.btn_dialog_menu:
					// The delete button on the long-press menu sets the count to zero and takes
					// the same path as confirming the delete dialog.
					selectedDish.setDishNum(0);
					updateDish(selectedDish, true);
					if (menuDialog != null) {
						menuDialog.dismiss();
					}
					break;
				case R.id.title_with_back_title_btn_left:
					goBack();
					break;
				}

			}
		};
		postDedupedMessage(tag, delayMs, tasker);
	}

	private void submitDishes(final boolean isFinishActivity) {
		OrderedInfoViewModel orderedInfo = new OrderedInfoViewModel();
		orderedInfo.setShopId(shopId);
		// In edit mode the online order id is set on the order, which later makes isForChange true
		// in the request.
		orderedInfo.setDishInfoList(dishes);
		orderedInfo.setOrderProperty(4);
		if (activityGroup != null) {
			orderedInfo.setOrderToken(activityGroup.getSessionId());
			if(activityGroup.isOrderEditModeActive()){
				orderedInfo.setOnlineOrderId(activityGroup.getOnlineOrderIdValue());
			}
		}
		
		UserViewModel user = UserService.getInstance().getCurrentUser();
		// The user is sent to log in when there is no user, no user id, or the mobile number is
		// not valid. The result of that screen comes back under REQUEST_CODE_LOGIN.
		if(user == null || user.UserInfo == null || StringUtils.isEmpty(user.UserInfo.UserId) || !StringUtils.isMobileNumber(user.UserInfo.Mobile)){
			Intent intent = new Intent(this, SubmitDishActivity.class);//登录
			intent.putExtra("jump_shop_name", shopName);
			intent.putExtra("jump_shop_id", shopId);
			intent.putExtra("jump_ordered_info_viewmodel", orderedInfo);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		}else if(StringUtils.isEmpty(user.UserInfo.RealName) || 2 ==user.UserInfo.Sex){//帐户实名验证
			Intent intent = new Intent(this, OrderDishesBindActivity.class);
			intent.putExtra("jump_shop_name", shopName);
			intent.putExtra("jump_shop_id", shopId);
			intent.putExtra("JUMP_ORDER_DISH_HAS_MOBILE", !StringUtils.isEmpty(user.UserInfo.Mobile));
			intent.putExtra("jump_ordered_info_viewmodel", orderedInfo);
			startActivity(intent);
		}else{
			submitOrderWithUser(user, orderedInfo, isFinishActivity);
		}
	}

	private void goBack() {
		if (activityGroup != null) {
			// Without a group nothing happens.
			activityGroup.popActivity();
		}
	}

	
	/**
	 * 提交订单
	 * @param user
	 * @param orderedInfo
	 * @param isFinishActivity
	 */
	private void submitOrderWithUser(final UserViewModel user, final OrderedInfoViewModel orderedInfo, final boolean isFinishActivity)
	{
		// Without a network only a toast is shown and no request is made.
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
		} else {
			// The flag only decides whether the loading dialog is shown; submitDishes passes it
			// through, and onClick always passes true.
			if(isFinishActivity){
				startCallback(loadingHelper);
			}
			new AsyncTaskRunner().execute(this, true, false, new PushResultListener(){
				@Override
				public ItemData onAsyncRun() {
					return doOrderRequest();
				}

				@Override
				public void onError(ItemData result) {
					handleError((ApiResponse)result);
				}

				@Override
				public void onSuccess(ItemData result) {
					handleSuccess((ApiResponse)result);
				}

				public void handleSuccess(ApiResponse result) {
					stopCallback(loadingHelper);
					// A null response leaves any earlier orderInfo in place, and navigateToDetail
					// then decides from that.
					if(result != null){
						orderInfo = (OrderInfoViewModel) result.data;
					}
					if(!isFinishing()){
						navigateToDetail();
					}
				}

				public void handleError(ApiResponse result) {
					stopCallback(loadingHelper);
					if(!isFinishing()){
						showResultError(result);
						// When an existing order is being changed and the server put a non-empty
						// message in data, the screen closes after showing the error and sends the
						// order-state-changed action.
						if(isForChange && result != null && !StringUtils.isEmpty((String) result.data))
						{
							finish();
							sendAction("ACTION_DISH_ORDER_STATE_CHANGED", null);
						}
					}
				}

				public ApiResponse doOrderRequest() {
					// Set here, in onAsyncRun, before the request, so the success and error
					// handlers see the value for this order.
					isForChange = !StringUtils.isEmpty(orderedInfo.getOnlineOrderId());
					return ShopBookService.getInstance().doOrder(orderedInfo, user.UserInfo.Mobile, "", user.UserInfo.RealName,user.UserInfo.Sex, true);
				}
			});
		}
	}

	/**
	 * 创建菜单的弹出框
	 * 
	 * @return
	 */
	private View createMenuDialogView() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater
				.inflate(R.layout.dialog_menu_layout, null);
		dialogTitleView = (TextView) dialogView
				.findViewById(R.id.tv_dialog_layout_title);
		Button delBt = (Button) dialogView
				.findViewById(R.id.btn_dialog_menu);
		delBt.setText(R.string.dish_del_dialog_msg);
		// The delete button's clicks go to this activity's onClick under the btn_dialog_menu id.
		delBt.setOnClickListener(this);
		return dialogView;
	}

	@Override
	protected Dialog onCreateDialog(int arg0) {
		Dialog dialog = null;
		switch (arg0) {
		case DIALOG_DELETE_MENU:
			dialog = createViewDialog(this, createMenuDialogView()).create(arg0);
			menuDialog = dialog;
			menuDialog.setCancelable(true);
			menuDialog.setCanceledOnTouchOutside(true);
			break;
		case DIALOG_DELETE_CONFIRM:
			dialog = createDialog(this,
					getString(R.string.dish_del_confirm_dialog_msg), "",getString(R.string.btn_txt_yes), getString(R.string.btn_txt_no)).create(arg0);
			confirmDialog = (Dialog) dialog;
			confirmDialog.setCancelable(true);
			confirmDialog.setCanceledOnTouchOutside(true);
			break;
		default:
			return super.onCreateDialog(arg0);
		}
		return dialog;
	}
	
	@Override
	public void onPositiveClick(int dialogId, DialogInterface dialog, int whichButton) {
		switch (dialogId) {
		case DIALOG_DELETE_CONFIRM:
			selectedDish.setDishNum(0);
			updateDish(selectedDish, true);
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			break;
		}
		super.onPositiveClick(dialogId, dialog, whichButton);
	}

	private void navigateToDetail() {
		// The detail screen opens only when the response holds an online order id and both the
		// shop id and shop name are present; the pending dish fields on OrderDishesActivity are
		// cleared only then.
		boolean shouldGoToDetail = orderInfo !=null && !StringUtils.isEmpty(orderInfo.getOnlineOrderId());
		if(shouldGoToDetail){
			if(!StringUtils.isEmpty(shopId) && !StringUtils.isEmpty(shopName))
			{
				Intent intent = new Intent(this,DishListDetailActivity.class);
				intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 1);
				intent.putExtra("KEY_ONLINE_ORDER_ID", orderInfo.getOnlineOrderId());
				intent.putExtra("JUMP_FROM_IS_FOR_CHANGE", isForChange);
				intent.putExtra("jump_shop_id", shopId);
				intent.putExtra("jump_shop_name", shopName);
				startActivity(intent);
				OrderDishesActivity.pendingDishId = null;
				OrderDishesActivity.pendingDishName = null;
			}
		}else{
			LogUtil.logDebug("SelectedDishActivity", "点菜提交后服务器返回数据错误");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results reach the base handler; a login result clears the pending dish
		// fields but does not resubmit here.
		if (Activity.RESULT_OK == resultCode) {
			switch(requestCode){
			case REQUEST_CODE_LOGIN:
				LogUtil.logDebug("aaa", "登录之后提交餐单");
				OrderDishesActivity.pendingDishId = null;
				OrderDishesActivity.pendingDishName = null;
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void finish() {
		// Detaches the adapter from the group before closing, so the group stops updating this
		// screen's rows.
		if(activityGroup != null)
		{
			activityGroup.setDishDataHelper(null);
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Open windows are dismissed before destruction, so the menu and the guide popup do not
		// outlive the activity's window.
		if (menuDialog != null) {

			menuDialog.dismiss();
			menuDialog = null;
		}
		if (teachPopup != null) {
			teachPopup.dismiss();
		}
		super.onDestroy();
	}
}

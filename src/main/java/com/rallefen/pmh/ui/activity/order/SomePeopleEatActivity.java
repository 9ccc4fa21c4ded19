/*
 * Shows a list of dishes fetched from a service for one shop and lets the user add or remove them
 * from the dish list obtained from the parent group. A fetch runs when the screen opens, when the
 * device is shaken and when the title's right button is tapped. requestData shows a loading
 * overlay and runs the fetch through AsyncTaskRunner; the result comes back as handler message 2
 * or 3. The returned dish ids are then matched against the parent's dish data, and the content
 * area switches between cached empty, list and error views. The overlay hides only once both a
 * one-second timer (message 4) and the response have arrived, tracked through the shared
 * isLoadTimedOut flag. A speech bubble with an animated figure shows the response comment, and
 * messages 5 and 6 fade it away after about ten seconds.
 */
package com.rallefen.pmh.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ConsumptionViewModel;
import com.rallefen.pmh.model.viewmodel.CookingTypeModel;
import com.rallefen.pmh.model.viewmodel.DishJsonViewModel;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.SomePeopleEatAdapter;
import unnamed.DishOrderUtils;
import unnamed.DishService;
import unnamed.DishUtil;
import unnamed.ItemData;
import unnamed.LogUtil;
import unnamed.OrderDishAdapter;
import unnamed.PushResultListener;
import unnamed.StringUtils;

/**
 * 大家吃
 */
public class SomePeopleEatActivity extends ActivityBase implements SensorEventListener, View.OnClickListener, OrderDishAdapter.OnDishSelectListener {

	/**
	 * 列表数据适配器
	 */
	private SomePeopleEatAdapter dishAdapter;

	/**
	 * 列表显示的数据
	 */
	private List<DishViewModel> selectedDishes;
	
	/**
	 * 已选菜品列表
	 */
	private List<DishViewModel> dishList;
	

	/**
	 * 菜品详细信息
	 */
	private DishJsonViewModel dishJson;

	/**
	 * 大家吃消息
	 */
	private ConsumptionViewModel consumption;

	/**
	 * 内容视图容器
	 */
	private RelativeLayout contentLayout;

	/**
	 * 加载视图
	 */
	private ImageView loadingView;

	/**
	 * 菜品列表
	 */
	private ListView dishListView;

	/**
	 * 小人动画
	 */
	private AnimationDrawable xiaorenAnimation;

	/**
	 * 加入加载界面动画
	 */
	private Animation loadingAnim;

	/**
	 * 渐现的动画效果
	 */
	private Animation fadeInAnim;

	/**
	 * 停留动画，用来实现动画延迟
	 */
	private Animation holdAnim;

	/**
	 * 小人动画视图
	 */
	private ImageView xiaorenView;

	/**
	 * 提示语视图布局
	 */
	private LinearLayout noteLayout;

	/**
	 * 提示语显示时间
	 */
	private long noteShowTime;

	/**
	 * 提示语气泡文本框
	 */
	private TextView bubbleText;

	/**
	 * 属性信息显示框
	 */
	private TextView propertyInfoView;

	/**
	 * 总价信息显示框
	 */
	private TextView totalPriceView;

	/**
	 * 传感器管理器
	 */
	private SensorManager sensorManager;

	/**
	 * 父容器
	 */
	private DishListActivityGroup parentGroup;

	/**
	 * 门店id
	 */
	private String shopId;

	/**
	 * 获取到的菜品属性配料和做法信息
	 */
	private final List<CookingTypeModel> cookingTypes = new ArrayList<CookingTypeModel>();

	/**
	 * 是否正在请求数据
	 */
	private boolean isRequesting;

	/**
	 * 是否正在隐藏提示框
	 */
	private boolean isNoteHiding;

	/**
	 * 是否等待响应点菜动作
	 */
	protected boolean waitingDishSelect;

	/**
	 * 是否正在加载
	 */
	private boolean isLoading;

	/**
	 * 是否已满足隐藏加载页的一个条件（计时结束或请求返回）
	 */
	private boolean isLoadTimedOut;

	/**
	 * 消息处理器
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 requests data, 2 and 3 carry a success or error response, 4 is the
			// loading timer, 5 and 6 start and finish hiding the note.
			switch (msg.what) {
			case 1: // request data
				requestData();
				break;
			case 2: // update view
				hideLoading();
				ApiResponse response1 = (ApiResponse) msg.obj;
				// A response without data still counts toward hiding the loading overlay, but
				// leaves the current content unchanged.
				if (response1.data != null) {
					consumption = (ConsumptionViewModel) response1.data;
					filterSelectedDishes();
					updateView();
				}
				break;
			case 3: // show net work is disable
				hideLoading();
				ApiResponse errorResponse = (ApiResponse) msg.obj;
				if (errorResponse != null) {
					// Status "100" shows the error view (index 2, the default branch of
					// showContentView) only while no dishes are on screen; with dishes already
					// shown, showResultError is used instead and the list stays.
					if (errorResponse.status.equals("100")) {
						if (selectedDishes == null || selectedDishes.size() <= 0) {
							showContentView(2);
						} else {
							showResultError(errorResponse);
						}
					} else {
						showResultError(errorResponse);
					}

				}
				break;
			case 4: // hide loading view
				// The overlay needs two events: the one-second timer and the response. Whichever
				// arrives first only sets isLoadTimedOut; the second one hides the overlay. For
				// example, if the timer fires first it sets the flag, and the later response calls
				// hideLoading, which then hides it.
				if (isLoadTimedOut) {
					hideLoading();
				} else {
					isLoadTimedOut = true;
				}
				break;
			case 5: // hide note
				// The 9500 ms check ignores a stale message from an earlier showing. For example,
				// a note shown at 0 s, hidden and shown again at 8 s receives the first message at
				// 10 s; only 2000 ms have elapsed, so the note stays.
				if (noteLayout.getVisibility() == View.VISIBLE && System.currentTimeMillis() - noteShowTime >= 9500) {
					hideNote();
				}
				break;
			case 6: // hide note end
				// Arrives 500 ms after hideNote starts the hold animation, so the layout
				// disappears only after that delay.
				isNoteHiding = false;
				noteLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 缓存视图，对应索引为：0：无数据视图，1：列表视图，其他：无网络视图
	 */
	private HashMap<Integer, View> viewCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.some_people_eat_layout);
		initData();
		// Without a shop id or dish data, views are never bound and no request is made; onResume's
		// dishJson check then also keeps the sensor off.
		if (shopId == null || dishJson == null) {
			return;
		}
		initViews();
		requestData();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("UseSparseArrays")
	private void initData() {
		parentGroup = (DishListActivityGroup) getParent();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		shopId = getIntent().getStringExtra("jump_shop_id");

		selectedDishes = new ArrayList<DishViewModel>();
		//获取菜品和属性描述信息
		if (parentGroup != null) {
			dishJson = parentGroup.getDishJsonModel();
			dishList = parentGroup.getDishes();
			if (dishJson != null && dishJson.getCookingList() != null) {
				// The cooking types are copied into a final list that is later handed to the
				// adapter.
				cookingTypes.addAll(dishJson.getCookingList());
			}
		}

		loadingAnim = AnimationUtils.loadAnimation(this, R.anim.yaoyiyao_loading);
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade);
		holdAnim = AnimationUtils.loadAnimation(this, R.anim.hold);

		viewCache = new HashMap<Integer, View>();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		initTitleViews();
		contentLayout = (RelativeLayout) findViewById(R.id.rv_some_people_eat_contentview);
		loadingView = (ImageView) findViewById(R.id.iv_some_people_eat_loading);
	}

	private TextView titleView;

	/**
	 * 初始化标题视图
	 */
	private void initTitleViews() {
		titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		TextView rightView = (TextView) findViewById(R.id.tv_title_with_right);
		rightView.setBackgroundResource(R.drawable.btn_yao_yi_yao);
		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		LinearLayout rightBtn = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	/**
	 * 显示加载页
	 */
	private void showLoading() {
		// Guards against re-entry; a second call while loading would otherwise post another timer
		// message.
		if (isLoading || loadingView == null) {
			return;
		}
		isLoading = true;
		// Cleared so that the new timer and the new response must both arrive again.
		isLoadTimedOut = false;
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnim);
		handler.sendEmptyMessageDelayed(4, 1000);
	}

	/**
	 * 隐藏加载页面
	 */
	private boolean hideLoading() {
		boolean isHide = false;
		// Returns true only when this call actually hides the overlay. It also clears
		// isRequesting, so a new fetch is blocked until both conditions have been met.
		if (isLoadTimedOut && loadingView != null) {
			isHide = true;
			isLoading = false;
			isLoadTimedOut = false;
			isRequesting = false;
			loadingView.setVisibility(View.GONE);
			loadingView.clearAnimation();
		} else {
			isLoadTimedOut = true;
		}
		return isHide;
	}

	/**
	 * 显示提示
	 */
	private void showNote() {
		// Only the change to visible restarts the fade and the ten-second timer; the figure
		// animation is started on every call.
		if (noteLayout != null && noteLayout.getVisibility() != View.VISIBLE) {
			noteLayout.setVisibility(View.VISIBLE);
			noteLayout.startAnimation(fadeInAnim);
			noteShowTime = System.currentTimeMillis();
			handler.sendEmptyMessageDelayed(5, 10000);
		}
		startXiaorenAnimation();
	}

	/**
	 * 隐藏提示
	 */
	private void hideNote() {
		// isNoteHiding stops a second hide from scheduling another message 6 while the first is
		// pending.
		if (noteLayout != null && !isNoteHiding) {
			isNoteHiding = true;
			noteLayout.startAnimation(holdAnim);
			handler.sendEmptyMessageDelayed(6, 500);
		}
		stopXiaorenAnimation();
	}

	/**
	 * 开始小人动画
	 */
	private void startXiaorenAnimation() {
		if (xiaorenAnimation != null && !xiaorenAnimation.isRunning()) {
			xiaorenAnimation.start();
		}
	}

	/**
	 * 停止动画
	 */
	private void stopXiaorenAnimation() {
		if (xiaorenAnimation != null && xiaorenAnimation.isRunning()) {
			xiaorenAnimation.stop();
		}
	}

	/**
	 * 更新视图显示
	 */
	private void updateView() {
		// The list view is used only when at least one dish id came back. showContentView(1)
		// creates that view and binds noteLayout, so the else branch below can use noteLayout
		// without a null check.
		if (consumption != null && consumption.getDishList() != null && consumption.getDishList().size() > 0) {
			showContentView(1);
			refreshPriceSummary();
			if (dishAdapter != null) {
			    dishAdapter.notifyDataSetChanged();
			}
			if (!StringUtils.isEmpty(consumption.getComment())) {
				showNote();
				if (bubbleText != null) {
					bubbleText.setText(consumption.getComment());
				}
			}else{
				noteLayout.setVisibility(View.GONE);
				stopXiaorenAnimation();
			}

		} else {
			showContentView(0);
		}
	}

	/**
	 * 显示内容视图
	 * 
	 * @param index
	 */
	private void showContentView(int index) {
		// Each index's view is inflated once and reused; every call swaps it into the content area
		// and updates the title.
		View view = viewCache.get(index);
		if (view == null) {
			switch (index) {
			case 0:
				view = createEmptyView();
				break;
			case 1:
				view = createDishListView();
				break;
			default:
				view = createNetworkErrorView();
				break;
			}
			viewCache.put(index, view);
		}
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		updateTitle(index);
	}

	/**
	 * 更新标题
	 * 
	 * @param index
	 */
	private void updateTitle(int index) {
		String title = null;
		switch (index) {
		case 1: // show dish list view
			// "#0.##" keeps at most two decimals and drops trailing zeros, e.g. 12.0 → "12", 12.5
			// → "12.5", 3.456 → "3.46".
			DecimalFormat format = new DecimalFormat("#0.##");
			String avg = format.format(consumption.getAvgPrice());
			title = getString(R.string.some_people_eat_title, consumption.getConsumptionDateDesc(), consumption.getPeopleNum(),
			        avg);
			break;
		default:
			title = getString(R.string.some_people_eat_title_normal);
			break;
		}
		titleView.setText(title);
	}

	/**
	 * 创建空视图对象
	 * 
	 * @return 返回创建的视图对象
	 */
	private View createEmptyView() {
		return View.inflate(this, R.layout.no_data_some_people_eat, null);
	}

	/**
	 * 创建有数据状态下的视图对象
	 * 
	 * @return 返回创建的视图对象
	 */
	private View createDishListView() {
		View view = View.inflate(this, R.layout.some_people_eat_normal_layout, null);

		dishListView = (ListView) view.findViewById(R.id.lv_some_people_eat);
		View footView = View.inflate(this, R.layout.dish_list_foot_view, null);
		dishListView.addFooterView(footView);
		// The adapter holds selectedDishes itself; filterSelectedDishes clears and refills that
		// same list, so notifyDataSetChanged is enough to show new results.
		dishAdapter = new SomePeopleEatAdapter(this, selectedDishes, cookingTypes, parentGroup);
		dishListView.setAdapter(dishAdapter);
		dishAdapter.setSelectListener(this);

		xiaorenView = (ImageView) view.findViewById(R.id.iv_some_people_eat_xiaoren);
		noteLayout = (LinearLayout) view.findViewById(R.id.ll_some_people_eat_note);
		// The figure's background must be an AnimationDrawable for this cast to succeed.
		xiaorenAnimation = (AnimationDrawable) xiaorenView.getBackground();
		propertyInfoView = (TextView) view.findViewById(R.id.tv_select_dish_property_info);
		totalPriceView = (TextView) view.findViewById(R.id.tv_select_dish_total_price);
		bubbleText = (TextView) view.findViewById(R.id.tv_some_people_eat_qipaokuang);
		noteLayout.setVisibility(View.GONE);
		return view;
	}

	/**
	 * 创建无网络状态下显示的视图对象
	 * 
	 * @return 返回创建的视图对象
	 */
	private View createNetworkErrorView() {
		View view = View.inflate(this, R.layout.network_is_disable_without_title, null);
		view.findViewById(R.id.btn_refresh).setOnClickListener(this);
		return view;
	}

	/**
	 * 过滤显示菜品
	 */
	private void filterSelectedDishes() {
		// Keeps the order of the returned ids and takes the first dish whose DishId matches. Ids
		// with no match are skipped, and a repeated id adds its dish again.
		if (consumption != null && consumption.getDishList() != null && dishJson.DishList != null) {
			selectedDishes.clear();
			List<String> ids = consumption.getDishList();
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				for (int j = 0; j < dishJson.DishList.size(); j++) {
					DishViewModel dish = dishJson.DishList.get(j);
					if (dish != null && id.equals(dish.DishId)) {
						selectedDishes.add(dish);
						break;
					}
				}
			}
		}
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		// showLoading is called before the isRequesting check, but its own isLoading guard keeps a
		// repeated call from restarting the overlay.
		showLoading();		
		if (noteLayout != null && noteLayout.getVisibility() == View.VISIBLE) {
			noteLayout.setVisibility(View.GONE);
			stopXiaorenAnimation();
		}
		
		// isRequesting is cleared only in hideLoading, so a repeat request during a fetch does
		// nothing beyond hiding the note.
		if (isRequesting) {
			return;
		} else {
			isRequesting = true;
		}
		AsyncTaskRunner runner = new AsyncTaskRunner();
		// Both outcomes are posted to the handler, so all view changes happen in handleMessage.
		runner.execute(this, false, new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(ItemData result) {
				postError((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				postSuccess((ApiResponse) result);
			}

			public void postSuccess(ApiResponse response) {
				Message msg = handler.obtainMessage(2, response);
				handler.sendMessage(msg);
			}

			public void postError(ApiResponse response) {
				Message msg = handler.obtainMessage(3, response);
				handler.sendMessage(msg);
			}

			public ApiResponse fetchData() {
				ApiResponse response = null;
				// Repeat requests send the order id of the result currently shown; before any
				// result, an empty id is sent.
				if (consumption != null) {
					response = DishService.getInstance().getOtherDishList(shopId, consumption.getOrderId());
				} else {
					response = DishService.getInstance().getOtherDishList(shopId, "");
				}
				return response;
			}
		});
	}

	/**
	 * 更新选择的当前总额
	 */
	private void refreshPriceSummary() {
		if(dishList != null && dishJson != null) {
			// The selection is merged even before the list view exists; the text views are bound
			// only when the list view is created.
			DishOrderUtils.mergeDishSelection(dishJson, dishList);
			if(propertyInfoView == null || totalPriceView == null) return;
			updatePriceViews();
		}
	}
	
	private void updatePriceViews() {
		
		// arr[0] holds the property text and arr[1] the total price text; each view is hidden when
		// its text is empty.
		String arr[] = DishUtil.buildDishSummary(parentGroup.getDishJson(), dishList, dishJson.getDishPropertyList(), dishJson.getCookingList(), dishJson.getIsAllDishNoProperty().booleanValue());
		if(arr != null) {
			if(!StringUtils.isEmpty(arr[0])){
				propertyInfoView.setVisibility(View.VISIBLE);
				propertyInfoView.setText(arr[0]);
			}else{
				propertyInfoView.setVisibility(View.GONE);
			}
			if(!StringUtils.isEmpty(arr[1])){
				totalPriceView.setVisibility(View.VISIBLE);
				totalPriceView.setText(arr[1]);
			}else{
				totalPriceView.setVisibility(View.GONE);
			}
		}
		// The enclosing layout is disabled when both texts are hidden, so it stops responding
		// while it shows nothing.
		LinearLayout ll = (LinearLayout)propertyInfoView.getParent();
		if(ll != null && ll.getVisibility() == View.VISIBLE){
			if(propertyInfoView.getVisibility() != View.VISIBLE && totalPriceView.getVisibility() != View.VISIBLE){
				ll.setEnabled(false);
			}else{
				ll.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer is registered only when dish data exists, and onPause always
		// unregisters it. The price and list are refreshed because the selection may have changed
		// while paused.
		if (dishJson != null) {
			if (sensorManager != null) {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			}
			if (dishAdapter != null) {
                dishAdapter.notifyDataSetChanged();
            }
			refreshPriceSummary();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back pops this screen from the parent group rather than using the default key
			// handling.
			parentGroup.popActivity();
			result = true;
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/** 振动器 */
	private Vibrator vibrator;

	/**
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Any axis above 15 counts as a shake. A device lying still reads about 9.8 on one
			// axis, which stays below this threshold. Shakes during a request are ignored, apart
			// from the logging.
			if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {

				if (!isRequesting && dishJson != null) {
					vibrator.vibrate(500);
					handler.sendEmptyMessage(1);
				}

				LogUtil.logDebug("sensor x ", "============ values[0] = " + values[0]);
				LogUtil.logDebug("sensor y ", "============ values[1] = " + values[1]);
				LogUtil.logDebug("sensor z ", "============ values[2] = " + values[2]);
			}

			// Each axis is placed in the highest whole threshold from 13 to 20 that it exceeds,
			// e.g. x = 16.4 gives "x16". Values of 13 or less give empty text and no message.
			for (int i = 0; i < 3; i++) {
				String text = "";
				String values_type = "";
				if (i == 0) {
					values_type = "x";
				} else if (i == 1) {
					values_type = "y";
				} else {
					values_type = "z";
				}

				if (Math.abs(values[i]) > 20) {
					text = (values_type + "" + 20);
				} else if (Math.abs(values[i]) > 19) {
					text = (values_type + "" + 19);
				} else if (Math.abs(values[i]) > 18) {
					text = (values_type + "" + 18);
				} else if (Math.abs(values[i]) > 17) {
					text = (values_type + "" + 17);
				} else if (Math.abs(values[i]) > 16) {
					text = (values_type + "" + 16);
				} else if (Math.abs(values[i]) > 15) {
					text = (values_type + "" + 15);
				} else if (Math.abs(values[i]) > 14) {
					text = (values_type + "" + 14);
				} else if (Math.abs(values[i]) > 13) {
					text = (values_type + "" + 13);
				}
				LogUtil.logDebug("SomePeopleEatActivity", text);

				if (!StringUtils.isEmpty(text)) {
					showMessage(this, text);
				}
			}

		}
	}

	/**
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor,
	 *      int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		final String key = "SomePeopleEatActivity";
		final int intervalTime = 1000;
		// The clicked id is captured as a final value so the action passed with key and interval
		// can switch on it when it runs.
		postDedupedMessage(key, intervalTime, new PdwActivityBase.ClickAction() {			
			@Override
			public void execute() {
				switch (viewId) {
				case R.id.title_with_back_title_btn_left:
					parentGroup.popActivity();
					break;
				case R.id.title_with_back_title_btn_right:
					// Sends the same message 1 that a shake sends.
					handler.sendEmptyMessage(1);
					break;
				case R.id.btn_some_people_eat_ren_anniu:
					hideNote();
					break;
				case R.id.ll_select_dish_info:
					// The flag is set on the parent's launch intent before the selected-dish
					// screen is opened.
					parentGroup.getLaunchIntent().putExtra("JUMP_FROM_SMART_DISH", false);
					parentGroup.openActivity("selected_dish_activity", true);
					break;
				case R.id.btn_refresh:
				  requestData();
				  break;
	
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onSelectChanged(boolean isDishAdd, DishViewModel dish) {
		
		// Removes only the first entry with the same DishId. The break is also required, because
		// removing inside a for-each loop and then continuing would throw
		// ConcurrentModificationException.
		if(!isDishAdd) {
			for(DishViewModel dishview : dishList){				
			    if(dishview.DishId.equals(dish.DishId)){
			    	dishList.remove(dishview);
			    	break;
			    }			    
			}
			refreshPriceSummary();
			dishAdapter.notifyDataSetChanged();
			return;
		}
		if(parentGroup != null) {
			
			// Set while the parent handles the dish and cleared in the callback once a dish is
			// chosen.
			waitingDishSelect = true;			
			parentGroup.handleDishClick(dish, false, new DishListActivityGroup.DishChosenListener() {
				@Override
				public void onDishChosen(DishViewModel dish) {
					waitingDishSelect = false;
					// When a selected portion exists, its id is copied onto the dish before the
					// dish is added.
					PortionsViewModel pvmodel = dish.getSelectedPortionsModel(true);					
					if(pvmodel != null) {
						dish.setPortionsId(pvmodel.getPortionsId());
					}
					dishList.add(dish);
					
					//根据称重、时价情况显示提示
					if(dish.isConfirmWeight()) {
						showToast(getString(R.string.dish_selected_toast));
					}else if(dish.isRandomPrice()) {
						showToast(getString(R.string.dish_selected_ismarket_price_toast));
					}

					refreshPriceSummary();
					dishAdapter.notifyDataSetChanged();
				}			
			});
		}
		
	}
}

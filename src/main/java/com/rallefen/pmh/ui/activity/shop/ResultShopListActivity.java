/*
 * Shows a paged, pull-to-refresh list of shops whose source depends on a mode read from the
 * launching Intent. Mode 1 loads around the device location, 32 runs a keyword search, and 33, 35
 * and 36 load by an area id or a chosen coordinate pair. onCreate builds the views in a fixed
 * order, and onResume starts the first load when the list is empty. Each load goes through
 * loadShopList, which runs LoadShopListTask in the background and hands the result to showShopList
 * on the UI thread, with the loading flag and pageIndex shared between these steps. An area popup
 * filled by loadAreas switches to mode 33, and a map screen returned through onActivityResult
 * switches to mode 35; without network a separate error page with a refresh button replaces the
 * main view.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.LocationViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;
import unnamed.AreaAdapter;
import unnamed.DensityUtil;
import unnamed.LocationManager;
import unnamed.MapUtils;
import unnamed.NetworkUtil;
import unnamed.ShopDataManager;
import unnamed.ShopListAdapter;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

public class ResultShopListActivity extends ActivityBase implements
		View.OnClickListener {

	private RelativeLayout setAddressLayout;
	private TextView addressText;
	private TextView titleText;
	private LinearLayout listLayout;
	private PullToRefreshListView shopListView;
	private View noDataView;
	private View networkErrorView;
	/**
	 * Next page to request. A refreshing load resets it to 1, and each result that leaves the list
	 * non-empty advances it by one, so after 15 items on page 1 the next load-more asks for page
	 * 2.
	 */
	private int pageIndex = 1;// 当前页
	/** 当前显示的是附近栏目时，此参数表示 商圈ID */
	private String scopeId;
	/**
	 * Title text shown in mode 32 and any other mode without the dropdown title; null when the
	 * Intent lacks the extra.
	 */
	private String extraData;
	/** 附近栏目-商圈列表 */
	private List<AreaModel> scopeList;
	/** 所有的附近商圈列表数据 */
	private List<AreaModel> allAreas;

	private View popupView;
	private PopupWindow scopePopup;
	private ListView scopeListView;
	private List<ShopListViewModel> shopList;
	private ShopListAdapter shopListAdapter;
	private AreaAdapter scopeAdapter;

	/**
	 * 列表显示模式
	 * 
	 * 1-默认模式，此模式下会从当前定位位置获取数据 32-搜索列表模式 33-附近栏目-商圈列表模式
	 * 35-附近栏目-地图搜索列表模式 36-模糊搜索-单一商圈列表模式
	 */
	private int listMode;
	/**
	 * 附近栏目-商圈列表，选项
	 */
	private AreaModel selectedScope;
	/** 商圈名选项的选定位置(默认0位置) */
	private int selectedScopeIndex;
	/**
	 * 经纬度坐标
	 */
	private String coordinates;

	/**
	 * String coordinates used by modes 33, 35 and 36, filled from the Intent in initByMode or from
	 * the map result in onActivityResult; mode 1 reads the global coordinates instead.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Created only in the default branch of initByMode, so it stays null in the other modes.
	 */
	private LocationManager.LocationListener locationCallback;
	/**
	 * True while a LoadShopListTask is running; loadShopList and onRefresh check it to avoid
	 * overlapping requests.
	 */
	private boolean loading;
	private String searchKeyword;
	private String currentAddress;
	private View mainView;
	/**
	 * Top of the visible window frame, read each time the popup is shown and used for its vertical
	 * offset and, on first build, its height.
	 */
	private int windowTop;
	/**
	 * Static, so a value read once is reused by later instances; createScopePopup falls back to
	 * 800 when the display reports 0.
	 */
	private static int screenHeight;
	private Context context;
	/**
	 * Handed to the map screen on the address bar click and replaced by the one the map screen
	 * returns.
	 */
	private LocationViewModel locationViewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug("ResultShopListActivity", "onCreate");
		super.onCreate(savedInstanceState);

		// initFields must run first because it sets the default mode 1 that readIntent may
		// override, and initMainView must precede initByMode, which uses listLayout and mainView.
		initFields();

		// 读取Intent对象
		readIntent();

		// 加载视图
		initMainView();
		initNetworkErrorView();

		initByMode();

		// 判断是否有网络，如果无网络显示网络错误页面不走业务流程。
		if (NetworkUtil.isNetworkAvailable()) {
			// The title bar of mainView is not set up here; onResume does it while the list is
			// still empty.
			setContentView(mainView);
		} else {
			dismissScopePopup();
			setupTitleBar(networkErrorView);
			setContentView(networkErrorView);
		}

		// 加载商圈数据
		loadAreas();
	}

	/**
	 * 初始化数据
	 */
	private void initFields() {
		context = this;

		// 所有的附近商圈列表数据
		allAreas = new ArrayList<AreaModel>();
		scopeList = new ArrayList<AreaModel>();
		shopList = new ArrayList<ShopListViewModel>();

		// 默认模式
		listMode = 1;

		TitleBarHelper.setTitle(context,
				getString(R.string.result_shop_list_activity_name));
	}

	/**
	 * 读取意图里的参数
	 */
	private void readIntent() {
		Intent intent = this.getIntent();
		if (intent == null)
			return;

		// Falls back to mode 1 when the extra is absent; initByMode then branches on this value.
		listMode = intent.getIntExtra("KEY_Updata_state", 1);

		// 其他模式下显示的标题文本
		extraData = intent.getStringExtra("KEY_Intent_Extra_Data");
	}

	/** 建立主控件 */
	private void initMainView() {
		if (mainView == null) {
			// The null check lets the refresh button call this again without inflating a second
			// copy or re-adding listeners.
			mainView = LayoutInflater.from(this).inflate(R.layout.nearby, null);

			// 当前位置地址
			addressText = (TextView) mainView
					.findViewById(R.id.tv_set_current_address);

			// 列表容器
			listLayout = (LinearLayout) mainView
					.findViewById(R.id.linearlayout_list);

			// 店铺列表
			shopListView = (PullToRefreshListView) mainView
					.findViewById(R.id.coupon_listview);
			shopListView.setMode(PullToRefreshBase.Mode.BOTH);
			ListView listView = shopListView.getRefreshableView();

			// 无网络时显示缓存中的地址
			if (!NetworkUtil.isNetworkAvailable()) {
				currentAddress = PDWApplicationBase.currentAddress;
				refreshAddressText();
			}
			// 显示店铺列表的Adapter
			shopListAdapter = new ShopListAdapter(context, shopList, listView);
			// shopList is shared with the adapter and later changed in place by showShopList,
			// followed by notifyDataSetChanged.
			listView.setAdapter(shopListAdapter);

			// Listeners
			setListeners();
		}
	}

	/** 建立网络错误提示页面 */
	private void initNetworkErrorView() {
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(
					R.layout.network_is_disabled, null);
			Button btnRefresh = (Button) networkErrorView
					.findViewById(R.id.btn_refresh);
			btnRefresh.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading starts only when nothing is shown yet, so returning from a detail screen keeps
		// the current list.
		if (shopList == null || shopList.isEmpty()) {
			// 判断是否有网络，如果无网络显示网络错误页面不走业务流程。
			if (NetworkUtil.isNetworkAvailable()) {
				setupTitleBar(mainView);
				setContentView(mainView);

				// 列表为空时自动获取列表数据，默认模式下先定位
				if (listMode == 1) {
					// Any running location request is stopped before a new one starts; the
					// location callback then performs the load.
					LocationManager.getInstance().stopLocation();
					addressText.setText(getString(R.string.is_getting_address));
					// 定位
					ShopDataManager.locate(locationCallback);
				} else {
					// Modes other than 1 need no fresh location and load page one directly.
					shopListView.setHeaderVisible(false);
					// 加载列表数据
					loadShopList(true);
				}
			} else {
				dismissScopePopup();
				setContentView(networkErrorView);
				setupTitleBar(networkErrorView);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 清除列表焦点
		shopListView.clearFocus();
	}

	/**
	 * 根据显示模式调整初始化模式
	 */
	private void initByMode() {

		Intent intent = this.getIntent();
		// 将原来的列表背景换灰色背景
		listLayout.setBackgroundResource(R.color.bg_gray_color);
		switch (listMode) {

		// 搜索列表模式
		case 32:
			// 获取搜索关键字
			searchKeyword = intent.getStringExtra("KEY_Intent_data");
			break;

		// 附近栏目-商圈列表模式
		case 33:
			// 提取商圈ID
			scopeId = intent.getStringExtra("KEY_Intent_data");
			LogUtil.logDebug("ResultShopListActivity", "mScopeID:" + scopeId);
			break;

		// 附近栏目-地图搜索列表模式
		case 35:
			// 经纬度坐标
			coordinates = intent.getStringExtra("KEY_Intent_data");
			// Expects "latitude,longitude"; for example "30.25,120.16" gives latitude 30.25 and
			// longitude 120.16, and the extra must contain a comma for coord[1] to exist.
			String[] coord = coordinates.split(",");
			// 提取经纬度并存储
			latitude = coord[0];
			longitude = coord[1];

			// 更新当前位置
			currentAddress = FindMapActivity.currentAddressText;
			// 设置地址条
			showAddressBar(false);
			break;

		// 模糊搜索-单一商圈列表模式
		case 36:
			// Expects four comma-separated fields; "A12,30.25,120.16,3" stores area A12, both
			// coordinates and page 3, while fewer than four fields store nothing and keep the
			// defaults.
			String data = intent.getStringExtra("KEY_Intent_data");
			// 参数集合：商圈ID,纬度,经度,当前页码
			String[] temp = data.split(",");
			// 提取商圈id和经纬度并存储
			if (temp.length >= 4) {
				scopeId = temp[0];
				latitude = temp[1];
				longitude = temp[2];
				String mPageIndex = temp[3];// 当前页
				if (!StringUtils.isEmpty(mPageIndex)) {
					// Integer.parseInt throws NumberFormatException when the page field is not
					// numeric.
					this.pageIndex = Integer.parseInt(mPageIndex);
				}
			}

			break;

		default:
			// Reached by mode 1 and any unrecognised mode: shows the clickable address bar with
			// the cached global address until a fresh location arrives.
			currentAddress = PDWApplicationBase.currentAddress;
			// 设置地址条
			showAddressBar(true);
			listLayout
					.setBackgroundColor(getResources().getColor(R.color.bg_color));

			// 创建定位回调，在定位成功或失败之后会被调用
			createLocationCallback();

			break;
		}
	}

	/**
	 * 设置获取地址的栏目
	 * 
	 * @param show
	 */
	private void showAddressBar(boolean show) {

		setAddressLayout = (RelativeLayout) mainView
				.findViewById(R.id.nearby_set_address_layout);

		setAddressLayout.setVisibility(View.VISIBLE);

		refreshAddressText();

		// Only the default mode makes the bar clickable, and it starts disabled; the location
		// callback enables it once any result arrives, so the map screen cannot open before the
		// first location attempt ends.
		if (show) {
			setAddressLayout.setOnClickListener(this);
			setAddressLayout.setEnabled(false);
		}
	}

	/**
	 * 设置标题栏
	 * 
	 * @param layout
	 */
	private void setupTitleBar(View layout) {

		LinearLayout leftBtn = (LinearLayout) layout
				.findViewById(R.id.title_with_back_title_btn_left);

		// titleText is reassigned to the title view of whichever layout was passed last, and the
		// area popup later writes the chosen name into that view.
		titleText = (TextView) layout
				.findViewById(R.id.title_with_back_title_btn_mid);

		LinearLayout rightBtn = (LinearLayout) layout
				.findViewById(R.id.title_with_back_title_btn_right);
		final TextView rightText = (TextView) layout
				.findViewById(R.id.tv_title_with_right);

		// Modes 1, 33, 35 and 36 get a dropdown-style title that opens the area popup and a search
		// button; mode 32 and any other value get extraData as a plain title and a hidden right
		// button.
		if (listMode == 1
				|| listMode == 33
				|| listMode == 35
				|| listMode == 36) {
			// 默认模式及商圈相关模式
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(this);

			if (selectedScope == null
					|| StringUtils.isEmpty(selectedScope.AreaName)) {
				titleText.setText(R.string.find_all_scope);
			} else {
				// 显示所选的商圈名字
				titleText.setText(selectedScope.AreaName);
			}

			titleText.setVisibility(View.VISIBLE);
			Drawable od = getResources().getDrawable(
					R.drawable.tongyong_xiala_on);
			// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
			// first.
			od.setBounds(0, 0, od.getMinimumWidth(), od.getMinimumHeight());
			titleText.setCompoundDrawables(null, null, od, null);
			titleText.setCompoundDrawablePadding(5);
			titleText.setOnClickListener(this);

			// 设置搜索栏目
			rightText.setBackgroundResource(R.drawable.search_btn_bk);
			rightText.setText(R.string.btn_find_search);

			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
		} else {
			// 其他模式的显示
			// 设置返回上一层
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(this);
			titleText.setText(extraData);
			titleText.setCompoundDrawables(null, null, null, null);

			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

	/** 创建定位回调 */
	private void createLocationCallback() {
		// All view work in the callback is posted through runOnUiThread, so it runs on the UI
		// thread whichever thread calls onLocated.
		locationCallback = new LocationManager.LocationListener() {
			@Override
			public void onLocated(final Address address, AreaModel area) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The address bar, disabled by showAddressBar, becomes clickable after the
						// first result, whether success or failure.
						setAddressLayout.setEnabled(true);
						// On failure, a nonzero global longitude is taken as a sign that an
						// earlier fix exists and its cached address is used; otherwise the bar
						// shows the failure text. Either way page one is loaded.
						if (address == null) {

							// 当获取地址信息失败，gps中全局的经纬度是否存在
							if (!(PDWApplicationBase.currentLongitude == 0)) {
								// 使用全局中的地址
								currentAddress = PDWApplicationBase.currentAddress;
								LogUtil.logDebug("ResultShopListActivity",
										"定位失败时，设置地址:  " + currentAddress);

								LogUtil.logDebug("ResultShopListActivity", "定位失败发送广播之前");
								onBroadcastReceived("KEY_INTENT_ADDRESS",
										currentAddress);
							} else {
								addressText
										.setText(getResources().getString(
												R.string.locate_fail));
								currentAddress = getResources().getString(
										R.string.locate_fail);
								onBroadcastReceived("KEY_INTENT_ADDRESS",
										currentAddress);
							}
							// 更新地址显示
							refreshAddressText();
							shopListView.setHeaderVisible(false);
							loadShopList(true);
						} else {
							// 设置当前经纬度坐标至全局
							applyLocation(address);
						}
					}
				});
			}
		};
	}

	/**
	 * Stores the new fix globally, shows its address and decides whether to reload. It reloads
	 * when no earlier location existed, when MapUtils.distance between old and new exceeds 50, or
	 * when the list is empty; a move of 30 with 20 shops shown keeps the current list.
	 */
	private void applyLocation(Address address) {
		// The old position is read before saving, so the distance below compares old and new.
		boolean hadLocation = PMHApplication.hasLocation();
		double oldLatitude = PDWApplicationBase.currentLatitude;
		double oldLongitude = PDWApplicationBase.currentLongitude;
		// 保存定位结果至全局
		PMHApplication.saveLocation(address.getLatitude(),
				address.getLongitude(), address.getAddress());
		currentAddress = address.getAddress();
		LogUtil.logDebug("ResultShopListActivity",
				"设置当前地址：" + currentAddress);

		// 更新地址显示
		refreshAddressText();

		// 当全局中有坐标时，比较新定位的坐标和原坐标
		if (hadLocation) {

			// 比较原经纬度和新定位的经纬度
			double difference = MapUtils.distance(
					MapUtils.toPoint(oldLatitude, oldLongitude),
					MapUtils.toPoint(address.getLatitude(),
							address.getLongitude()));
			if (difference > 50 || shopList.size() == 0) {
				shopListView.setHeaderVisible(false);
				loadShopList(true);
			} else {
				LogUtil.logDebug("ResultShopListActivity",
						"新定位到的坐标与原坐标具体不超过50米，不需要重新获取数据");
			}
		} else {
			LogUtil.logDebug("ResultShopListActivity", "location coorder is  null");
			shopListView.setHeaderVisible(false);
			loadShopList(true);
		}
	}

	/**
	 * 移除商圈列表
	 */
	private void dismissScopePopup() {
		// Nulling the field makes the next showScopePopup rebuild the window through
		// createScopePopup, reusing the already inflated popupView.
		if (scopePopup != null) {
			if (scopePopup.isShowing()) {
				scopePopup.dismiss();
			}
			scopePopup = null;
		}
	}

	/**
	 * 安装UI中控件响应事件
	 */
	private void setListeners() {
		final ListView listView = shopListView.getRefreshableView();
		// 条目点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否有网
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
					return;
				}
				LogUtil.logDebug("ResultShopListActivity", "点击进入店铺详情");
				// The row is taken from the ListView's adapter at the clicked position rather than
				// indexed into shopList.
				ShopListViewModel shop = (ShopListViewModel) listView
						.getAdapter().getItem(position);

				Intent intent = new Intent(ResultShopListActivity.this,
						ShopDetailActivity.class);

				String shopId = shop.getShopId();
				// Rows without a shop id are ignored; the message sent before opening the detail
				// screen differs only between search mode 32 and the rest.
				if (!StringUtils.isEmpty(shopId)) {

					// 判断是否是搜索页面的接口
					if (32 == listMode) {
						showMessage(context, getString(R.string.find_listView_shop_list));
					} else {
						showMessage(context, getString(R.string.listView_shop_list));
					}

					// 将数据传输到详情页面
					intent.putExtra("jump_shop_id", shopId);
					intent.putExtra("jump_shop_name", shop.getShopName());
					intent.putExtra("JUMP_SHOP_LIST_VIEW_MODEL", shop);
					// 跳转页面
					startActivity(intent);
				}

			}
		});

		shopListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				LogUtil.logDebug("ResultShopListActivity", "OnHeaderRefresh");
				// A pull-down while a task runs is ignored; in mode 1 without a stored location it
				// asks for a fix first, and the callback does the load.
				if (!loading) {
					switch (listMode) {
					case 1:
						if (PMHApplication.hasLocation()) {
							loadShopList(true);
						} else {
							LocationManager.getInstance().requestLocation(
									locationCallback);
						}
						break;

					default:
						loadShopList(true);
						break;
					}
				}
			}

			@Override
			public void onLoadMore() {
				LogUtil.logDebug("ResultShopListActivity", "OnHeaderRefresh");
				// Load-more does not test loading itself, but loadShopList drops the call while a
				// task runs; without a location in mode 1 it uses ShopDataManager.locate with the
				// same callback.
				switch (listMode) {
				case 1:
					if (PMHApplication.hasLocation()) {
						loadShopList(false);
					} else {
						ShopDataManager.locate(locationCallback);
					}
					break;
				default:
					loadShopList(false);
					break;
				}
			}
		});

	}

	/**
	 * 显示商圈列表弹窗
	 * 
	 * @param anchor
	 */
	private void showScopePopup(final View anchor) {

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		windowTop = frame.top; // 状态栏高度

		if (scopePopup == null) {
			createScopePopup();
		}

		// 选定所选商圈的位置
		scopeListView.setSelection(selectedScopeIndex);

		// Places the popup below the title bar, at the window top plus the 45 dip offset converted
		// by DensityUtil.dip2px.
		scopePopup.showAtLocation(anchor, Gravity.TOP, 0,
				windowTop + DensityUtil.dip2px(context, 45.0F));
	}

	/**
	 * Reads the display height in pixels into the static screenHeight.
	 */
	private void readScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenHeight = dm.heightPixels; // 获得屏幕高度
	}

	/**
	 * 创建商圈列表弹窗
	 */
	private void createScopePopup() {
		// The window, list view and adapter are created only while scopePopup is null; the focus,
		// background and item listener below are applied on every call.
		if (scopePopup == null) {

			if (popupView == null) {
				popupView = LayoutInflater.from(context).inflate(
						R.layout.nearby_distance_list, null);
			}

			popupView.setOnClickListener(new View.OnClickListener() {
				// 当点击弹出区其它地方，自动隐藏弹出列表
				@Override
				public void onClick(View v) {
					dismissScopePopup();
				}
			});
			scopeListView = (ListView) popupView.findViewById(R.id.lvGroup);
			// The adapter is built on scopeList, which the item handler refills from allAreas
			// after updating the selection flags.
			scopeAdapter = new AreaAdapter(ResultShopListActivity.this,
					scopeList, -1);
			scopeListView.setAdapter(scopeAdapter);
			if (screenHeight == 0) {
				readScreenHeight();
			}
			// With a screen height of 1920, a windowTop of 72 and a 45 dip offset of 135 px, the
			// popup is 1920 - 72 - 135 = 1713 px tall, filling the space under the title bar.
			screenHeight = screenHeight == 0 ? 800 : screenHeight;
			// 弹窗高度为屏幕高度减去弹窗上方的区域
			scopePopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					(screenHeight - windowTop - DensityUtil.dip2px(
							context, 45.0F)));

		}

		// A PopupWindow with outside touches enabled and a background drawable closes when the
		// user touches outside it.
		scopePopup.setFocusable(true);
		scopePopup.setOutsideTouchable(true);
		// 半透明背景
		scopePopup.setBackgroundDrawable(getResources().getDrawable(
				R.color.alpha_black));
		scopeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 关闭商圈列表
				dismissScopePopup();

				// 判断是否有网络
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
					return;
				}
				showMessage(context,
						getString(R.string.scope_listview_shop_list));

				AreaModel scope = (AreaModel) parent.getAdapter().getItem(
						position);
				selectedScope = scope;
				selectedScopeIndex = position;
				// Marks only the clicked position as selected; positions index allAreas directly
				// because scopeList is only ever refilled from allAreas in the same order.
				if (allAreas != null && !allAreas.isEmpty()) {
					for (int i = 0; i < allAreas.size(); i++) {
						AreaModel group = allAreas.get(i);
						if (position == i)
							group.IsSelected = 1;
						else
							group.IsSelected = 0;
					}
				}
				scopeList.clear();
				scopeList.addAll(allAreas);
				scopeAdapter.notifyDataSetChanged();
				LogUtil.logDebug("ResultShopListActivity",
						"商圈名字AreaName:" + scope.AreaName);

				if (selectedScope == null
						|| StringUtils.isEmpty(selectedScope.AreaName)) {
					titleText.setText(getString(R.string.find_all_scope));
				} else {
					// 显示所选的商圈名字
					titleText.setText(selectedScope.AreaName);
				}

				// 选择完切换到商圈列表模式
				listMode = 33;

				// Choosing an area switches to mode 33 with this id, so later loads query by area
				// using the latitude and longitude fields.
				scopeId = selectedScope.AreaId;

				if (NetworkUtil.isNetworkAvailable()) {

					// mainView为空时重新加载控件
					if (mainView == null) {
						initMainView();
					}

					setupTitleBar(mainView);
					setContentView(mainView);
					// 刷新列表
					shopListView.setHeaderVisible(true);
				}
			}
		});
	}

	/**
	 * Falls back to the address failure text when currentAddress is null or empty by
	 * StringUtils.isEmpty.
	 */
	private void refreshAddressText() {
		if (!StringUtils.isEmpty(currentAddress)) {
			LogUtil.logDebug("ResultShopListActivity",
					"当前定位的地址为:   " + currentAddress);

			addressText.setText(currentAddress);
		} else {
			LogUtil.logDebug("ResultShopListActivity", "缓存中没有数据");
			addressText.setText(R.string.find_map_get_address_fail);
		}
	}

	@Override
	protected void onBroadcastReceived(String name, Object value) {
		// A city change reloads page one in every mode; the address broadcast updates the bar only
		// in map mode 35, copying the text FindMapActivity holds.
		if (name.equals("CityService.City_Changed")) {

			// 不显示下拉加载条，直接加载
			shopListView.setHeaderVisible(false);
			// 加载列表数据
			loadShopList(true);
		}

		// 更新位置显示
		if (name.equals("KEY_INTENT_ADDRESS")) {
			if (listMode == 35) {
				currentAddress = FindMapActivity.currentAddressText;
				refreshAddressText();
			}
		}
	}

	/**
	 * 加载列表
	 * 
	 * @param refresh
	 */
	private void loadShopList(boolean refresh) {
		// Skips the request while a task is still running. loading is set here and cleared in
		// showResult.
		if (!loading) {
			loading = true;
			if (refresh) {
				// A refresh restarts at page 1, which makes showShopList replace the list instead
				// of appending to it.
				pageIndex = 1;
			}
			new LoadShopListTask().execute();
		}
	}

	/**
	 * 显示加载好的店铺列表
	 * 
	 * @param list
	 */
	private void showShopList(List<ShopListViewModel> list) {
		// pageIndex still holds the page just requested, so page 1 replaces the list and later
		// pages append.
		if (pageIndex == 1) {
			shopList.clear();
			shopList.addAll(list);
		} else {
			shopList.addAll(list);
		}
		shopListAdapter.notifyDataSetChanged();
		if (pageIndex == 1) {
			final ListView listView = shopListView
					.getRefreshableView();
			listView.setSelection(0);
		}

		if (shopList.size() == 0) {
			showNoData();

		} else {
			// Advanced whenever the combined list is non-empty, even when this page added nothing.
			pageIndex += 1;
			shopListView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		// A page shorter than 15 items is treated as the last one: 7 items end the refresh and
		// stop further loads, while exactly 15 keeps load-more available.
		if (list.size() < 15) {
			shopListView.onRefreshComplete();
			shopListView.setHasMoreData(false);
		} else {
			shopListView.setHasMoreData(true);
		}
	}

	/**
	 * 显示暂无数据
	 */
	private void showNoData() {

		// Built once; its message is picked from the mode at that moment and is not updated if the
		// mode later changes.
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(
					R.layout.no_data, null);
			TextView showNoData = (TextView) noDataView
					.findViewById(R.id.tv_no_data);
			ImageView noImage = (ImageView) noDataView
					.findViewById(R.id.iv_take_out_no_image);
			ImageView NoImageIcon = (ImageView) noDataView
					.findViewById(R.id.iv_no_data);
			NoImageIcon.setVisibility(View.GONE);
			noImage.setVisibility(View.GONE);
			showNoData.setTextColor(Color.BLACK);
			showNoData.setGravity(Gravity.CENTER);
			if (32 == listMode) {
				showNoData.setText(R.string.shop_list_search_no_data);
			} else {
				showNoData.setText(R.string.shop_list_no_data);
			}

			noDataView.setVisibility(View.VISIBLE);
		}

		// Only pull-down stays available while the list is empty; showShopList restores BOTH when
		// results arrive.
		shopListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		shopListView.setEmptyView(noDataView);
	}

	/**
	 * 异步加载店铺列表任务
	 */
	class LoadShopListTask extends AsyncTask<Void, Void, List<ShopListViewModel>> {

		@Override
		protected List<ShopListViewModel> doInBackground(Void... params) {
			// Runs on a background thread, so the request in requestShopList does not block the
			// UI.
			return requestShopList(params);
		}

		@Override
		protected void onPostExecute(List<ShopListViewModel> result) {
			// Runs on the UI thread, where showResult may safely change views.
			showResult(result);
		}

		protected List<ShopListViewModel> requestShopList(Void... params) {
			loading = true;

			List<ShopListViewModel> mdlist;

			// Area-based modes use the activity's coordinates and scopeId, mode 32 searches by
			// keyword, and mode 1 or any other value uses the global coordinates turned into
			// strings, along with scopeId.
			if (listMode == 33
					|| listMode == 35
					|| listMode == 36) {

				LogUtil.logDebug("ResultShopListActivity",
						"根据商圈来获取数据:mLatitude=" + latitude + ", mLongitude="
								+ longitude + ", mAreaID=" + scopeId);

				mdlist = ShopDataManager.getShopList(latitude, longitude,
						scopeId, pageIndex, 1);
				LogUtil.logDebug("ResultShopListActivity", "AreaId:" + scopeId);
			} else if (listMode == 32) {
				mdlist = ShopDataManager.searchShops(searchKeyword, pageIndex,
						1);
			} else {
				LogUtil.logDebug("ResultShopListActivity", "根据附近来获取数据");
				mdlist = ShopDataManager.getShopList(
						String.valueOf(PDWApplicationBase.currentLatitude),
						String.valueOf(PDWApplicationBase.currentLongitude), scopeId,
						pageIndex, 1);
			}

			return mdlist;
		}

		protected void showResult(List<ShopListViewModel> list) {

			super.onPostExecute(list);
			// Cleared before either branch so a failed load does not block later pulls.
			loading = false;
			// A null list counts as a failed request: existing items stay and a toast appears, and
			// only an empty list is replaced by the network error page.
			if (list == null) {
				shopListView.onRefreshComplete();

				if (shopList == null || shopList.size() > 0) {
					showToast(getString(R.string.off_line_toast));
				} else {
					if (networkErrorView == null) {
						initNetworkErrorView();
					}
					dismissScopePopup();
					setupTitleBar(networkErrorView);
					setContentView(networkErrorView);
				}
			} else {
				showShopList(list);
			}
		}
	}

	/**
	 * 加载商圈
	 */
	private void loadAreas() {
		// 当前商圈
		AreaModel currentArea = ShopDataManager.getCurrentArea();

		// Both lists are cleared and refilled in place from the current area's id, so holders of
		// these lists keep valid references.
		List<AreaModel> list = ShopDataManager
				.getAreas(currentArea.AreaId);

		allAreas.clear();
		scopeList.clear();
		allAreas.addAll(list);
		scopeList.addAll(allAreas);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 7 matches the map screen opened from the address bar; only a successful
		// result with data switches to mode 35.
		if (requestCode == 7 && resultCode == RESULT_OK && data != null) {

			coordinates = data.getStringExtra("KEY_Intent_data");
			currentAddress = data.getStringExtra("KEY_INTENT_ADDRESS");

			locationViewModel = (LocationViewModel) data
					.getSerializableExtra("KEY_INTENT_LOCATION_VIEW_MODEL");

			listMode = 35;
			// The returned coordinates use the same "latitude,longitude" format as the mode 35
			// Intent extra.
			String[] coord = this.coordinates.split(",");
			latitude = coord[0];
			longitude = coord[1];
			// 设置地址栏
			refreshAddressText();
			// 刷新列表
			shopListView.setHeaderVisible(false);
			loadShopList(true);

		}

	}

	@Override
	public void onClick(final View v) {

		final int id = v.getId();

		// Handling runs inside postDedupedMessage, keyed by the view id with 500 as its second
		// argument; logId collects the text passed to showMessage after the switch.
		postDedupedMessage(String.valueOf(id), 500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				String logId = "";
				switch (id) {
				case R.id.nearby_set_address_layout:
					// 判断是否有网络
					if (!NetworkUtil.isNetworkAvailable()) {
						showToast(getString(R.string.network_is_not_available));
						// Returning here also skips the showMessage call after the switch.
						return;
					}
					// 进入地图定位详细位置
					Intent intent = new Intent(context,
							FindMapActivity.class);
					intent.putExtra("KEY_INTENT_LOCATION_VIEW_MODEL",
							locationViewModel);
					// The result comes back through onActivityResult with this request code.
					startActivityForResult(intent, 7);

					logId = getString(R.string.nearby_set_address_layout);

					break;

				case R.id.title_with_back_title_btn_right:
					logId = getString(R.string.title_with_back_title_btn_right_shop_list);

					// 搜索
					startActivity(new Intent(context,
							SearchListForLocalHistoryActivity.class));
					break;
				case R.id.title_with_back_title_btn_left:
					logId = getString(R.string.title_with_back_title_btn_left_shop_list);

					// 返回
					ResultShopListActivity.this.finish();
					break;
				case R.id.title_with_back_title_btn_mid:
					logId = getString(R.string.title_with_back_title_btn_mid_shop_list);
					// 商圈选择弹窗
					showScopePopup(v);
					break;
				// 重新加载
				case R.id.btn_refresh:
					if (NetworkUtil.isNetworkAvailable()) {

						// initMainView inflates only when mainView is null, so after an offline
						// start it reuses the view built in onCreate.
						initMainView();

						dismissScopePopup();
						setupTitleBar(mainView);
						setContentView(mainView);
						// 刷新列表
						shopListView.setHeaderVisible(true);
					}
					break;

				default:
					break;
				}

				showMessage(context, logId);

			}
		});

	}

	/**
	 * Sends the same message text as the search button before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		// 统计事件
		showMessage(context,
				getString(R.string.title_with_back_title_btn_right_shop_list));

		super.onBackPressed();
	}
}

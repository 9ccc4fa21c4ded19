/*
 * Lets the user pick an address on a Baidu map and hands it back to the calling page as an
 * activity result. Intent flags and an optional LocationViewModel seed the page. When online, a
 * LocationManager listener fills in the label and a "me" marker once a fix arrives. A long press
 * below the header drops an animated pin, turns the press point into coordinates and resolves its
 * address on a background thread that posts back to the handler. Some state is shared: static
 * lastLatitude, lastLongitude and currentAddressText, plus viewModel, viewModelInfo and
 * addressResult, are written by the listener, the long press and the handler, and
 * completeSelection reads them when the user confirms.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.framework.business.model.AreaModel;
import com.rallefen.framework.location.Address;
import com.rallefen.framework.map.BDMapView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.LocationViewModel;
import com.rallefen.pmh.ui.activity.ActivityMapBase;

import unnamed.AddressResolver;
import unnamed.BaseDataService;
import unnamed.LogUtil;
import unnamed.LocationManager;
import unnamed.MapOverlay;
import unnamed.MapOverlayHelper;
import unnamed.MapUtils;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

/**
 * 地图页面
 */
@SuppressLint("HandlerLeak")
public class FindMapActivity extends ActivityMapBase implements View.OnClickListener,MapOverlay.LongPressListener {
	/** 此activity名称 */
	private static final String TAG_NAME = "FindMapActivity";
	/** 页面间传递参数，是否是从添加地址页面跳转过来的 */
	private static final String KEY_IS_JUMP_FROM_ADD_ADDRESS = "KEY_IS_JUMP_FROM_ADD_ADDRESS";
	/** 页面间传递参数，是否是外卖店铺列表页面 */
	private static final String KEY_IS_GET_TAKE_OUT_SHOP = "KEY_IS_GET_TAKE_OUT_SHOP";
	/** 对话框Id，不在当前城市的提示 */
	private static final int DIALOG_MESSAGE_FROM_SERVER = 1;

	/** 左侧按钮 */
	private LinearLayout mLeftButton;
	/** 右侧确定布局 */
	private LinearLayout mRightButton;
	/** 地图 */
	private BDMapView mapView;

	/** 地址文本 */
	private TextView mTvAddress;
	/** 中心点动画 */
	private ImageView mAnimationView;
	/** 顶部偏移量 */
	private int headerHeight;
	/** 当前经度 */
	public static double lastLongitude = 0;
	/** 当前纬度 */
	public static double lastLatitude = 0;
	/** 地图覆盖层 */
	private MapOverlay mapOverlay;
	/** 定位按钮 */
	private ImageView ivRelocate;
	/** 定位得到的位置 */
	private GeoPoint addrPoint;
	/**当前地址定位的文本*/
	public static String currentAddressText;
	/** 上下文 */
	private Context context;
	/** 设请求回來定位的地址 */
	private String addressResult;
	/** 第一次定位 */
	private boolean firstLocate = true;
	/** 从添加地址页面进入 */
	private boolean isJumpFromAddAddress;
	/** 用于存放当前页面的经纬度信息和地址名称 */
	private LocationViewModel viewModel;
	/**
	 * 外卖-->搜索
	 */
	private boolean isGetTakeOutShop;
	/**
	 * Pin image loaded once in initFields; its intrinsic width and height position the drop
	 * animation in animateMarker.
	 */
	private Drawable currentAddressImageDrawable;

	/**
	 * Hidden by a task posted 100 ms after each onResume.
	 */
	private TextView tv_findAll;

	/**
	 * Order matters: readIntent must run before initialize because initMap reads viewModel, and
	 * initFields sets headerHeight before setupNearbyLayout adds to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.logDebug(TAG_NAME, "onCreate");

		setContentView(R.layout.find_map_layout);

		readIntent();

		initFields();
		
		initialize();
		
	}
	/**
	 * 接收intent中的参数
	 */
	private void readIntent() {
		final Intent intent = getIntent();
		if (intent != null) {
			isJumpFromAddAddress = intent.getBooleanExtra(KEY_IS_JUMP_FROM_ADD_ADDRESS, false);
			isGetTakeOutShop = intent.getBooleanExtra(KEY_IS_GET_TAKE_OUT_SHOP, false);
			// Null when the extra is absent, in which case initMap places no seeded pin and the
			// result carries whatever the handler later builds.
			viewModel = (LocationViewModel) intent.getSerializableExtra("KEY_INTENT_LOCATION_VIEW_MODEL");

		}
	}

	/**
	 * 初始化类
	 */
	private void initFields() {
		context = this;
		currentAddressImageDrawable = getResources().getDrawable(R.drawable.map_address_set);
		final Drawable headerDrawable = getResources().getDrawable(R.drawable.nvtitle_background);
		final Drawable nearbyDrawable = getResources().getDrawable(R.drawable.set_address_bg);
		// headerHeight is the sum of the two backgrounds' intrinsic heights, e.g. 88 + 60 = 148
		// px; isBelowHeader ignores long presses at or above it.
		headerHeight = headerDrawable.getIntrinsicHeight() + nearbyDrawable.getIntrinsicHeight();
		
		TitleBarHelper.setTitle(context, getString(R.string.find_map_activity_name));
	}

	private void initialize() {
		// 获取view指针
		findViews();
		// 设置监听
		setListeners();
		//初始化地图
		initMap();
		//设置附近布局
		setupNearbyLayout(true);
	}

	@SuppressWarnings("deprecation")
	private void setupNearbyLayout(boolean show) {
		// 设置布局不响应点击
		RelativeLayout mNearbyLayout = (RelativeLayout) findViewById(R.id.nearby_set_address_layout);
		mNearbyLayout.setOnClickListener(null);
		mNearbyLayout.setOnLongClickListener(null);
		// Adds the layout's height at this moment to headerHeight; this runs once, from
		// initialize.
		headerHeight += mNearbyLayout.getHeight();
		if (show) {
			mNearbyLayout.setVisibility(View.VISIBLE);
		} else {
			mNearbyLayout.setVisibility(View.GONE);
		}

	}

	private void setListeners() {
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		// Long presses on the map are handled in onLongPress.
		mapView.setOnLongClickListener(this);
		ivRelocate.setOnClickListener(this);
	}

	private void findViews() {
		mapView = (BDMapView) findViewById(R.id.mapview_find);
		mTvAddress = (TextView) findViewById(R.id.tv_find_map_address);
		mAnimationView = (ImageView) findViewById(R.id.iv_find_map_animation);
		ivRelocate = (ImageView) findViewById(R.id.iv_relocate);
		TextView mTvTitle = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		mLeftButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		mRightButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView mTvTitleRight = (TextView) findViewById(R.id.tv_title_with_right);
		mTvTitle.setText(R.string.find_map_setaddress_title);
		mTvTitleRight.setText(R.string.find_map_complete);
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.VISIBLE);
		
		tv_findAll=(TextView) findViewById(R.id.tv_find_map_all_veiw);
		
	}

	private void initMap() {
		//初始化覆盖层，图层
		mapOverlay = new MapOverlayHelper(mapView);

		// The static coordinates are reset on each entry so that the first fix in
		// locationListener, which copies coordinates only while lastLongitude is 0, can fill them;
		// when offline, loadCachedAddress sets them right after.
		lastLatitude = 0;
		lastLongitude = 0;
		if (!NetworkUtil.isNetworkAvailable()) {
			loadCachedAddress();
		}

		if (viewModel != null) {
			//设置地址
			mTvAddress.setText(viewModel.getAddressName());
			//设置点
			GeoPoint point = new GeoPoint((int) (viewModel.getGeoPointLat() * 1E6), (int) (viewModel.getGeoPointLong() * 1E6));
			// GeoPoint takes integer microdegrees, so 31.2304 degrees becomes 31230400, truncated
			// by the cast; type 1 is the marker type animateMarker removes and re-adds, so a long
			// press replaces this seeded pin.
			mapOverlay.addOverlayItem(point, getResources().getDrawable(R.drawable.map_address_set), 1, null, 102);
			mapOverlay.moveTo(point);
		}
		
		// Placeholder text until a fix, a cached address or a lookup replaces it.
		currentAddressText = getString(R.string.is_getting_address);
		if (NetworkUtil.isNetworkAvailable()) {
			// Confirm stays disabled until onLocated runs, whether or not it got an address;
			// offline the button is left enabled.
			mRightButton.setEnabled(false);//定位中设置完成不可点击
			LocationManager.getInstance().addListener(locationListener);
		}
	}

	/**
	 * On a fix it stores the area and location in PMHApplication and draws the "me" marker; on a
	 * null address it falls back to PDWApplicationBase's cached position and text, or shows a
	 * failure. In every case addressResult ends up equal to currentAddressText.
	 */
	private LocationManager.LocationListener locationListener = new LocationManager.LocationListener() {
		@Override
		public void onLocated(Address address, AreaModel area) {
			
			// Callbacks that arrive while the page is finishing are ignored, so no views of a
			// closing page are touched.
			if (!isFinishing()) {
				LogUtil.logDebug(TAG_NAME, "\u63a5\u6536\u4f4d\u7f6e\u53d8\u52a8\u5e7f\u64ad");
				mRightButton.setEnabled(true);
				if (address != null) {
					PMHApplication.areaModel = area;
					PMHApplication.saveLocation(address.getLatitude(), address.getLongitude(), address.getAddress());
					currentAddressText = address.getAddress();
					// Coordinates are filled only when none are set, so a pin dropped by long
					// press keeps its lastLatitude and lastLongitude.
					if (lastLongitude == 0) {
						lastLatitude = address.getLatitude();
						lastLongitude = address.getLongitude();
					}
					addrPoint = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
					LogUtil.logDebug(TAG_NAME, "\u5f53\u524dmTvAddress\u4e0a\u663e\u793a\u7684\u5730\u5740\u4e3a:   " + mTvAddress.getText().toString() + "\u3002    \u6b64\u65f6\u7684\u5730\u5740\u4e3a:  " + currentAddressText + ":" + address.getLatitude() + "---" + address.getLongitude());
					// 当地址显示为正在定位时，设置地址
					if (mTvAddress.getText().toString().equals(getResources().getString(R.string.is_getting_address))) {
						// The label still shows the placeholder, so no seeded or picked address
						// exists; the fix becomes the address and the map recenters on it.
						mTvAddress.setText(currentAddressText);
						mapOverlay.clearOverlay();
						mapOverlay.addOverlay(addrPoint, getResources().getDrawable(R.drawable.map_me), 0);
						mapOverlay.moveTo(addrPoint);
						LogUtil.logDebug(TAG_NAME, "\u5b9a\u4f4d\u6210\u529f\u65f6\u672c\u5730\u7684\u5730\u5740:  " + currentAddressText);
					} else {
						// A chosen address is kept: the first fix only adds the "me" marker beside
						// the seeded pin, while later fixes clear the overlay before redrawing it.
						if (firstLocate) {
							firstLocate = false;
						} else {
							mapOverlay.clearOverlay();
						}
						mapOverlay.addOverlay(addrPoint, getResources().getDrawable(R.drawable.map_me), 0);
					}

				} else {
					// No address came back, so the application's last saved location is used
					// instead; a zero longitude means nothing was saved.
					lastLatitude = PDWApplicationBase.currentLatitude;
					lastLongitude = PDWApplicationBase.currentLongitude;
					currentAddressText = PDWApplicationBase.currentAddress;
					if (lastLongitude != 0) {
						mapOverlay.clearOverlay();
						addrPoint = new GeoPoint((int) (lastLatitude * 1E6), (int) (lastLongitude * 1E6));
						LogUtil.logDebug(TAG_NAME, "\u5b9a\u4f4d\u5931\u8d25\u65f6\uff0c\u8bbe\u7f6e\u5730\u5740:  " + currentAddressText);
						mTvAddress.setText(currentAddressText);
					} else {
						mTvAddress.setText(getResources().getString(R.string.locate_fail));
						currentAddressText = getResources().getString(R.string.locate_fail);
					}
					LogUtil.logDebug(TAG_NAME, "\u5b9a\u4f4d\u5931\u8d25\u4e86");
				}
				addressResult = currentAddressText;
				
			}
		}
	};

	/**
	 * 当network不可用，加载缓存地址
	 */
	private void loadCachedAddress() {
		String address = PDWApplicationBase.currentAddress;
		// Runs only when the network is down at start.
		if (!StringUtils.isEmpty(address)) {
			LogUtil.logDebug(TAG_NAME, "\u5f53\u524d\u5b9a\u4f4d\u7684\u5730\u5740\u4e3a:   " + address);
			mTvAddress.setText(address);
			currentAddressText = address;
			lastLatitude = PDWApplicationBase.currentLatitude;
			lastLongitude = PDWApplicationBase.currentLongitude;
		} else {
			LogUtil.logDebug(TAG_NAME, "\u7f13\u5b58\u4e2d\u6ca1\u6709\u6570\u636e");
			// 缓存中没有地址数据
			mTvAddress.setText(R.string.find_map_get_address_fail);
		}
	}

	/**
	 * 完成选择
	 */
	private void completeSelection() {
		// The visible label is taken as the address, so a placeholder or failure text is returned
		// as-is if the user confirms before a lookup finishes.
		currentAddressText = mTvAddress.getText().toString();
		LogUtil.logDebug(TAG_NAME, "\u8df3\u8f6c\u4e4b\u524d\u7684\u5730\u5740\u4e3a:  " + currentAddressText);
		//不是AddressActivity跳转过来需要传递参数给ResultShopListActivity
		if (!isJumpFromAddAddress) {
			// The shop-list result sends the coordinates as one "lat,lon" string, e.g.
			// "31.2304,121.4737", and sends addressResult, which holds the listener's text or a
			// lookup address that passed the city check.
			Intent i = new Intent(FindMapActivity.this, ResultShopListActivity.class);
			//是否是外卖
			i.putExtra(KEY_IS_GET_TAKE_OUT_SHOP, isGetTakeOutShop);
			//刷新状态
			i.putExtra("KEY_Updata_state", 35);
			//经纬度数据
			i.putExtra("KEY_Intent_data", lastLatitude + "," + lastLongitude);
			//搜索文本框文本
			i.putExtra("KEY_Intent_Extra_Data", getString(R.string.find_search_et_hint));
			i.putExtra("KEY_INTENT_ADDRESS", addressResult);
			i.putExtra("KEY_INTENT_LOCATION_VIEW_MODEL", viewModel);
			setResult(RESULT_OK, i);
			finish();
		} else {
			// From the add-address page, only the label text and the view model are returned.
			final Intent intent = new Intent();
			intent.putExtra("KEY_INTENT_ADDRESS", currentAddressText);
			intent.putExtra("KEY_INTENT_LOCATION_VIEW_MODEL", viewModel);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 动画设置 从顶部掉落
	 */
	private TranslateAnimation mAnimation;
	/**显示经纬度的信息对象*/
	private LocationViewModel viewModelInfo;
	/** 最近一次地址查询的序号 */
	private int lookupSeq;

	/**
	 * Drops a pin image from the top of the screen to the press point while the address lookup for
	 * that point starts at once; map input stays disabled until the animation ends. viewModelInfo
	 * keeps the point in degrees so the handler can copy it into viewModel when the address
	 * arrives.
	 */
	@SuppressWarnings("deprecation")
	private void animateMarker(float gestureX, float gestureY) {
		//禁用地图交互
		mapView.setEnabled(false);
		// 播放动画
		mAnimationView.clearAnimation();
		mAnimationView.setVisibility(View.VISIBLE);
		// 设置地址
		final GeoPoint point = updateAddressAt(gestureX, gestureY);
		//设置经纬度模型对象
		if(viewModelInfo==null){
			viewModelInfo= new LocationViewModel();
		}
		viewModelInfo.setGeoPointLat(point.getLatitudeE6()/1E6);
		viewModelInfo.setGeoPointLong(point.getLongitudeE6()/1E6);
		// 设置动画
		float fromXDelta = (int) gestureX - currentAddressImageDrawable.getIntrinsicWidth() / 2;
		float fromYDelta = 0;
		LogUtil.logDebug(TAG_NAME, "fromXDelta:" + fromXDelta + "  fromYDelta:" + fromYDelta);
		// The image falls straight down. x stays at the press point minus half the pin width, and
		// y ends at the press point minus the pin height, so the pin's tip touches the point. For
		// a press at (300, 500) with a 40x60 pin, x is 280 and y runs from 0 to 440.
		float toXDelta = (int) gestureX - currentAddressImageDrawable.getIntrinsicWidth() / 2;
		float toYDelta = (int) gestureY - currentAddressImageDrawable.getIntrinsicHeight();
		LogUtil.logDebug(TAG_NAME, "toXDelta:" + toXDelta + "  toYDelta:" + toYDelta);
		mAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The previous type-1 pin, seeded or dropped, is removed as the drop starts.
				mapOverlay.removeMarkers(1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimationView.setVisibility(View.GONE);
				mAnimationView.clearAnimation();
				mapView.setEnabled(true);
				// A real overlay pin replaces the hidden animated image at the same point, and map
				// input is enabled again.
				mapOverlay.addOverlayItem(point, getResources().getDrawable(R.drawable.map_address_set), 1, null, 102);
			}
		});	
		mAnimation.setDuration(500);
		mAnimation.setFillAfter(false);
		mAnimationView.startAnimation(mAnimation);
	}

	/**
	 * 更新名称
	 */
	private GeoPoint updateAddressAt(float xPosition, float yPosition) {
		mTvAddress.setText(R.string.is_getting_address);
		// Converts the screen point to a map coordinate and stores it in degrees as lastLatitude
		// and lastLongitude before resolving the address off the main thread.
		GeoPoint point = MapUtils.fromPixels(mapView, xPosition, yPosition);
		// 经度
		lastLongitude = Double.valueOf(point.getLongitudeE6() / 1E6);
		// 纬度
		lastLatitude = Double.valueOf(point.getLatitudeE6() / 1E6);
		final double lookupLatitude = lastLatitude;
		final double lookupLongitude = lastLongitude;
		// Each lookup gets a new number, and the handler drops any reply that is not the latest;
		// after presses 1 and 2, a late reply for press 1 cannot overwrite the label.
		final int seq = ++lookupSeq;
		new Thread() {
			@Override
			public void run() {
				String address = AddressResolver.getAddress(lookupLatitude + "", lookupLongitude + "");
				// What code 2 is the only one the handler reads; the sequence number travels in
				// arg1 and the address in obj.
				Message msg = handler.obtainMessage(2, seq, 0, address);
				handler.sendMessage(msg);
			}
		}.start();
		return point;
	}

	/**
	 * 退出此页
	 */
	private void exitPage() {
		// Detaches from the shared LocationManager before finishing so that it stops calling back
		// into this page.
		LocationManager.getInstance().removeListener(locationListener);
		LocationManager.getInstance().stopLocation();
		finish();
	}

	/**
	 * 是否在顶部区域下方
	 */
	private boolean isBelowHeader(float yPosition) {
		// Strict comparison: a press exactly at headerHeight is ignored.
		return yPosition > headerHeight;
	}

	/**
	 * Created on the main thread during construction, so lookup replies update views here rather
	 * than on the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.arg1 != lookupSeq) {
					break;
				}
				final String address = (String) msg.obj;
				// An empty result discards both models, so completeSelection then returns a null
				// view model.
				if (StringUtils.isEmpty(address)) {
					mTvAddress.setText(R.string.find_map_get_address_fail);
					viewModel=null;
					viewModelInfo=null;
				} else {
					mTvAddress.setText(address);
					if(viewModel==null){
						
						viewModel= new LocationViewModel();
					}
					//通过touch地图获取到的地址信息
					viewModel.setAddressName(address);
					// Without viewModelInfo the coordinates are unknown, so the model is dropped
					// rather than returned with only a name.
					if(viewModelInfo!= null){
		
						viewModel.setGeoPointLat(viewModelInfo.getGeoPointLat());
						viewModel.setGeoPointLong(viewModelInfo.getGeoPointLong());
					
					}else{
					
						viewModel=null;
					}
					AreaModel city = BaseDataService.getInstance().getCurrentCity();
					// With no current city, or with an address containing the city name, the
					// address becomes addressResult; otherwise addressResult keeps its old value
					// and the out-of-city dialog opens.
					if (city == null || address.contains(city.AreaName)) {
						
						LogUtil.logDebug(TAG_NAME, "\u5728handler\u4e2d\u7684\u5730\u5740\u4e3a:  " + address);
						LogUtil.logDebug(TAG_NAME, "\u5f53\u524d\u7684\u57ce\u5e02\u4e3a:  " + (city != null ? city.AreaName : null));
						addressResult = address;
					} else {
					
						if (!isFinishing()) {
							showDialog(DIALOG_MESSAGE_FROM_SERVER);
						}
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		//100毫秒之后 隐藏全览文本
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				tv_findAll.setVisibility(View.GONE);
			}
		}, 100);
		
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Besides the map, the location listener is removed and locating is stopped, which covers
		// exits that bypass exitPage.
		super.onDestroy();
		mapView.destroy();
		LocationManager.getInstance().removeListener(locationListener);
		LocationManager.getInstance().stopLocation();
	}

	@Override
	public void onLongPress(final float xPosition, final float yPosition) {
		// The action runs through PdwActivityBase.postDeduped with this page's tag and 1500.
		// Coordinates are zeroed first, and updateAddressAt sets them again from the press point.
		PdwActivityBase.postDeduped(TAG_NAME, 1500, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				if (isBelowHeader(yPosition)) {
					currentAddressText = getString(R.string.is_getting_address);
					lastLongitude = 0;
					lastLatitude = 0;
					animateMarker(xPosition, yPosition);
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		PdwActivityBase.postDeduped(TAG_NAME, 1500, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {

			
				// Stays empty for unknown ids, and the event below is still logged with it.
				String actId = "";
				switch (v.getId()) {
				case R.id.title_with_back_title_btn_left:
					actId = getString(R.string.title_with_back_title_btn_left_find_map);
					
					// 退出此处
					exitPage();
					break;
				case R.id.iv_relocate:
					actId = getString(R.string.iv_relocate_find_map);
					// 刷新位置信息
					relocate();
					break;

				case R.id.title_with_back_title_btn_right:
					actId = getString(R.string.title_with_back_title_btn_right_find_map);
					
					// 完成选择地址
					completeSelection();
					break;

				default:
					break;
				}

				
				TitleBarHelper.onEvent(context, actId, actId, 1);
			}
		});
	}

	/**
	 * Offline, it only warns, clears the map and shows the placeholder. Online, it also discards
	 * the chosen models, disables confirm and asks for a new fix, which will overwrite the
	 * placeholder label and recenter the map.
	 */
	private void relocate() {
		if (!NetworkUtil.isNetworkAvailable()) {
			Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_LONG).show();
		}
		if (mapOverlay != null) {
			mapOverlay.clearOverlay();
		}
		mTvAddress.setText(getString(R.string.is_getting_address));
		if (NetworkUtil.isNetworkAvailable()) {
			LocationManager.getInstance().requestLocation();
			viewModel=null;
			viewModelInfo=null;
			mRightButton.setEnabled(false);
			LocationManager.getInstance().addListener(locationListener);
		}
	}

	/**
	 * 创建Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		int message;
		switch (id) {
		case DIALOG_MESSAGE_FROM_SERVER:
			message = R.string.is_out_of_city;
			// The city is fetched again here; the handler opens this dialog only after seeing a
			// non-null city.
			dialog = createDialog(this, getString(R.string.dialog_title), getString(message, BaseDataService.getInstance().getCurrentCity().AreaName), getString(R.string.btn_text_ensure), null).create(id);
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
		case DIALOG_MESSAGE_FROM_SERVER:
			// Accepting the out-of-city warning restarts locating and discards the dropped pin's
			// address.
			relocate();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		//结束地图页面
		String exitId = getString(R.string.title_with_back_title_btn_left_find_map);
		TitleBarHelper.onEvent(context, exitId, exitId, 1);
		// super.onBackPressed finishes the page; exitPage then removes the listener and stops
		// locating.
		super.onBackPressed();
		exitPage();
	}
}

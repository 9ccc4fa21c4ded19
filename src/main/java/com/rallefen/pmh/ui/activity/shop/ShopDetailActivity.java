/*
 * Shows one shop's details. onCreate inflates a network-error screen and the main layout and reads
 * the shop id and options from the launching Intent; onResume starts a background load whenever no
 * detail is held yet. Each background job reports back by posting a numbered message to one
 * Handler, whose cases dismiss the loading dialog, redraw the page from shopDetail, flip the
 * favourite state, show errors or open member-card screens. Row clicks go through one shared
 * listener that checks the network and starts booking, dish, coupon, address, phone, chain-shop or
 * member-card flows from the loaded shopDetail. Broadcasts about favourites and member cards patch
 * shopDetail in place and then redraw the favourite button.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.ActivityInfoDataModel;
import com.rallefen.pmh.model.datamodel.CardInfoDataModel;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.model.viewmodel.ShopOpenTimeJsonViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.order.BookDiningActivity;
import com.rallefen.pmh.ui.activity.user.MemberCardDetailActivity;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AsyncTaskRunner;
import unnamed.CustomPagerAdapter;
import unnamed.DialListAdapter;
import unnamed.CachedImageLoader;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.UserManager;
import unnamed.MemberCardService;
import unnamed.NetworkUtil;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ShopBookService;
import unnamed.ShopDataAccess;
import unnamed.ShopService;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;

public class ShopDetailActivity extends ActivityBase implements OnClickListener {

	/**
	 * Used as the log tag, as the key passed to postDedupedMessage in onClick, and as the tag for
	 * the logo image load.
	 */
	private static String TAG = "ShopDetailActivity";

	/**
	 * Pages for headerAdapter, refilled by refreshHeaderViews: the discount view always comes
	 * first, then the coupon view once it exists.
	 */
	private final List<View> headerViews = new ArrayList<View>();

	private LoadingDialog loadingDialog;
	private PopupWindow telephonePopup;// 拨打电话列表弹出层

	private TextView collectButton;
	private LinearLayout titleLeftButton;// 返回按钮
	private LinearLayout titleRightButton;
	private TextView titleText;

	/**
	 * Set while loadShopDetail or fetchMemberCardData has a request in flight, and cleared in
	 * their callbacks. Either method returns at once while it is true, so those two requests never
	 * overlap and repeated taps don't queue duplicates.
	 */
	private boolean loading;

	private RelativeLayout addressLayout;// 地址
	private RelativeLayout otherShopLayout;// 连锁店
	private LinearLayout telephoneLayout;// 电话
	private TextView shopNameText;// 店名
	private TextView telephoneText;// 电话
	private TextView addressText;// 地址
	private TextView bookMoneyText;// 订金
	private TextView otherShopText;// 连锁店
	private RelativeLayout memberCardLayout;// 会员卡
	private TextView memberCardText;

	// 优惠
	private RelativeLayout couponLayout;// 优惠
	private TextView couponText;

	// 付款
	private RelativeLayout paymentLayout;
	private TextView paymentText;

	// 预订
	private RelativeLayout orderBookLayout;// 预订
	private TextView orderBookText;
	// 点菜
	private RelativeLayout orderDishLayout;// 点菜
	private TextView orderDishText;

	private ImageView shopLogoView;// 店铺logo

	private ScrollView scrollView;
	private LinearLayout paymentInfoLayout;

	private LinearLayout telephoneListLayout;
	private ListView telephoneListView; // 电话列表

	private DialListAdapter telephoneAdapter;
	private List<String> telephoneList;

	// 参数
	private ShopListViewModel shopListViewModel;
	/**
	 * Read from key_jump_from_my_shop. It is passed to every getShopDetail call and gates the
	 * logon check in loadShopDetail.
	 */
	private boolean fromMyShop;
	private View networkDisabledView;
	private View mainView;
	private RelativeLayout rootLayout;
	private TextView averagePriceText;// 人均
	private TextView cuisineText;// 菜系
	private CustomPagerAdapter headerAdapter;
	private String shopId;
	/**
	 * Set only by a successful loadShopDetail. The update methods called from refreshShopView read
	 * it directly, which holds because message 100 is posted right after it is assigned.
	 */
	private ShopDetailViewModel shopDetail;

	// 打折
	private View discountView;

	private LinearLayout priceTypeLayout;
	private View paymentInfoLine;// 订金信息下分隔线

	// 连锁店分隔线
	private View otherShopLine;

	// 优惠和活动
	private View couponView;

	/**
	 * False until onResume first finds no shop detail and starts the initial load; only after that
	 * does onResume compare login status.
	 */
	private boolean resumed;
	/**
	 * Login status last seen by onResume. It starts at -1 and is reassigned only when a later
	 * resume sees a different value, and that change also triggers a reload without the dialog.
	 */
	private int statusCode = -1;

	/**
	 * Open-time data fetched by loadOpenTime and handed to the booking screen in openBookDining.
	 */
	private ShopOpenTimeJsonViewModel openTimeViewModel;
	private View telSplitLine;
	private View footerView;

	private MessageViewModel messageViewModel;

	/**
	 * Entries of telephoneList come from splitting the shop's phone string in updateTelephoneView,
	 * so the clicked position indexes straight into that list.
	 */
	private final AdapterView.OnItemClickListener telephoneItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String phone = telephoneList.get(position);
			if (phone != null && phone.trim().length() > 0) {
				// 调出拨号界面
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				// ACTION_DIAL only opens the dialer with the number filled in. A device with no
				// dialer throws here, and the exception is logged instead of crashing the screen.
				try {
					startActivity(intent);
				} catch (Exception e) {
					LogUtil.logWarnThrowable(TAG, e);
				}
			}
			// The popup closes after any row tap, including a blank entry that dials nothing.
			if (telephonePopup != null && telephonePopup.isShowing()) {
				telephonePopup.dismiss();
			}
		}
	};

	/**
	 * The Handler is created with the activity on the main thread, so every callback that calls
	 * sendHandlerMessage has its result handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100: posted after loadShopDetail stored a new shopDetail; every section is redrawn
			// from it.
			case 100:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				refreshShopView();
				break;
			case 101:
				titleRightButton.setClickable(true);

				// The collect status toggles with XOR: 0 becomes 1 (now a favourite) and 1 becomes
				// 0 (removed). The local shop cache below is then updated to match the new value.
				shopDetail.setShopCollectStatus(shopDetail.getShopCollectStatus() ^ 1);
				updateCollectButton();

				if (shopDetail.getShopCollectStatus() == 0) {
					if (!StringUtils.isEmpty(shopId)) {
						ShopDataAccess.getInstance().deleteShopById(shopId);
					}

					showMessage(getString(R.string.collect_cancel_success));
					showToast(R.string.ana_id_collect_shop_detail);
				} else if (shopDetail.getShopCollectStatus() == 1) {
					if (shopListViewModel != null) {
						ShopDataAccess.getInstance().cacheShopListItem(shopListViewModel);
					}

					showMessage(getString(R.string.collect_success));
					showToast(R.string.ana_id_collected_shop_detail);
				}

				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("shop_detail_is_collect", shopDetail.getShopCollectStatus());
				params.put("shop_id", shopDetail.getShopId());
				// Feeds the new status through this activity's own broadcast handler. That handler
				// matches the shop id, writes the status into shopDetail and posts 106 to redraw
				// the button.
				onBroadcastReceived("SHOP_DETAIL_BIND_USER_DATA_CHANGE", params);

				// Records true under KEY_FAVOURITE_SHOP in the com.rallefen.system.config
				// preferences after each toggle, in either direction.
				PreferenceUtil.saveValue(ShopDetailActivity.this, "com.rallefen.system.config",
						"KEY_FAVOURITE_SHOP", Boolean.valueOf(true));

				if (shopId != null) {
					// Reloads the detail without the dialog so the rest of the page follows the
					// server. The reload is skipped if another request already holds the loading
					// flag.
					loadShopDetail(shopId, false);
				}
				break;
			// 105: the collect request failed. The button is re-enabled first so the user can
			// retry. Messages show only while logged in: the server's error when the response
			// carries data, otherwise a generic add or remove failure chosen from the unchanged
			// status.
			case 105:
				titleRightButton.setClickable(true);
				if (UserManager.isLoggedIn()) {
					ApiResponse serviceResult = (ApiResponse) msg.obj;
					if (serviceResult != null && serviceResult.data != null) {
						showResultError((ApiResponse) msg.obj);
					} else {
						if (shopDetail.getShopCollectStatus() == 1) {
							showMessage(getString(R.string.shop_detail_cancel_shop_fail));
						} else if (shopDetail.getShopCollectStatus() == 0) {
							showMessage(getString(R.string.shop_detail_collect_shop_fail));
						}
					}
				}
				break;
			// 106: posted after broadcasts or refreshShopStatus changed shopDetail's bind fields;
			// only the favourite button is redrawn.
			case 106:
				titleRightButton.setClickable(true);
				LogUtil.logDebug(TAG, "刷新绑定数据");
				refreshCollectStatus();
				break;
			case 107:
				loadingDialog.dismiss();
				break;
			// 3: the open-time request started by loadOpenTime failed.
			case 3:
				ApiResponse serviceResult = (ApiResponse) msg.obj;
				showResultError(serviceResult);
				break;
			// 108: the shop detail failed to load. Offline with nothing loaded yet, the retry
			// screen replaces the page. Offline with an earlier detail, the current page stays.
			// Online, the error is shown and the activity closes.
			case 108:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if (!NetworkUtil.isNetworkAvailable()) {
					if (shopDetail == null) {
						setContentView(networkDisabledView);
					}
				} else {
					showResultError((ApiResponse) msg.obj);
					finish();
				}
				break;
			case 109:
				loadingDialog.dismiss();
				break;
			// 200: the member-card lookup succeeded. A non-empty card id in the reply means the
			// user already holds this merchant's card, so its detail screen opens. Otherwise the
			// card screen opens with the ids taken from shopDetail.
			case 200:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ApiResponse srv = (ApiResponse) msg.obj;
				CardInfoDataModel cardInfo = (CardInfoDataModel) srv.data;
				if (!StringUtils.isEmpty(cardInfo.getMemberCardId())) {
					// 该会员已经领取了会员卡.
					Intent intent = new Intent(ShopDetailActivity.this, MemberCardDetailActivity.class);
					intent.putExtra("KEY_JUMP_MEMBERCARD_ID", cardInfo.getMemberCardId());
					intent.putExtra("Merchant_Id", shopDetail.getMerchantId());
					ShopDetailActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(ShopDetailActivity.this, ShopMemberCardActivity.class);
					intent.putExtra("membercard_id", shopDetail.getMemberCardId());
					intent.putExtra("merchant_id", shopDetail.getMerchantId());
					intent.putExtra("shop_id", shopDetail.getShopId());
					intent.putExtra("other_card", false);
					ShopDetailActivity.this.startActivity(intent);
				}
				break;
			// 201: the member-card lookup failed; the dialog closes and the server's error is
			// shown.
			case 201:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				showResultError((ApiResponse) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Acts only when the network is back: it restores the main layout and reloads with the dialog,
	 * passing an empty id when the Intent carried none.
	 */
	private final View.OnClickListener networkRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetworkUtil.isNetworkAvailable()) {
				setContentView(mainView);
				loadShopDetail(shopId == null ? "" : shopId, true);
			}
		}
	};

	/**
	 * Shared by every row of the page. Each case first calls showToast with its ana_id string, and
	 * most then refuse to act while offline.
	 */
	private final OnClickListener sectionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_shop_detail_description_show_all:
				showToast(R.string.ana_id_shop_detail_description);
				break;
			case R.id.rl_shop_detail_order_book:
				showToast(R.string.ana_id_shop_detail_book);
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					loadOpenTime();
				}
				break;
			case R.id.rl_shop_detail_order_dish:
				showToast(R.string.ana_id_shop_detail_dish);
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					if (shopDetail != null) {
						openDishList(shopDetail.getShopId(), shopDetail.getShopName());
					}
				}
				break;
			case R.id.rl_shop_detail_coupon:
				showToast(R.string.ana_id_shop_detail_coupon);
				openCoupon();
				break;
			
			case R.id.rl_shop_detail_member_card:
				showToast(R.string.ana_id_shop_detail_membercard);
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					// There are three outcomes. A guest goes to the card screen. A user whose
					// shopDetail already carries a card id goes to that card's detail. Any other
					// logged-in user triggers fetchMemberCardData, which asks the server first.
					if (!UserManager.isLoggedIn()) {// 未登录
						Intent intent = new Intent(ShopDetailActivity.this, ShopMemberCardActivity.class);
						intent.putExtra("membercard_id", shopDetail.getMemberCardId());
						intent.putExtra("merchant_id", shopDetail.getMerchantId());
						intent.putExtra("shop_id", shopDetail.getShopId());
						intent.putExtra("other_card", false);
						ShopDetailActivity.this.startActivity(intent);
					} else if (!StringUtils.isEmpty(shopDetail.getMemberCardId())) {
						// 该会员已经领取了会员卡.
						Intent intent = new Intent(ShopDetailActivity.this, MemberCardDetailActivity.class);
						intent.putExtra("KEY_JUMP_MEMBERCARD_ID", shopDetail.getMemberCardId());
						intent.putExtra("Merchant_Id", shopDetail.getMerchantId());
						ShopDetailActivity.this.startActivity(intent);
					} else {
						fetchMemberCardData();
					}
				}
				break;
			case R.id.rl_shop_detail_address:
				showToast(R.string.ana_id_shop_detail_address);
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					openShopPosition();
				}
				break;
			case R.id.ll_shop_detail_tel:
				showToast(R.string.ana_id_shop_detail_telephone);
				// The popup is built in initTelephonePopup. Its list is filled only when the shop
				// has a phone string.
				if (telephonePopup != null) {
					telephonePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.tv_shop_detail_activity_look:
				openActivityWebView();
				break;
			case R.id.tv_shop_detail_traffic_show_all:
				showToast(R.string.ana_id_shop_detail_traffic);
				break;
			case R.id.rl_shop_detail_orther_shop:
				showToast(R.string.ana_id_shop_detail_other_shop);
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					openChainShop();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Asks the server for the user's card from this merchant. The result comes back as message 200
	 * or 201, whose cases close the dialog and pick the next screen.
	 */
	private void fetchMemberCardData() {
		if (loading) {
			LogUtil.logDebug(TAG, "中断获取已领取会员卡的数据......");
			return;
		}
		loading = true;
		// Any dialog already showing is dismissed first, so only one is up at a time. It is
		// shown here on the UI thread (a dialog can't be shown from the worker).
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// loadingDialog is created during onCreate, before any row click can reach this method.
		loadingDialog.show();
		AsyncTaskRunner runner = new AsyncTaskRunner();
		runner.execute(this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(ItemData result) {
				onDataFailed((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onDataLoaded((ApiResponse) result);
			}

			public void onDataLoaded(ApiResponse response) {
				// Both callbacks clear loading before posting, so the next shop or card request is
				// not blocked.
				loading = false;
				sendHandlerMessage(200, response);
			}

			public void onDataFailed(ApiResponse response) {
				loading = false;
				sendHandlerMessage(201, response);
			}

			public ApiResponse fetchData() {
				ApiResponse serviceResult = MemberCardService.getInstance().getShopCardInfo(shopDetail.getMerchantId());
				return serviceResult;
			}
		});
	}

	/**
	 * Only enter_shop_detail has an action here. It is wrapped in the base class's
	 * postDedupedMessage with this activity's tag and 500.
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		super.postDedupedMessage(TAG, 500, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				switch (viewId) {
				case R.id.enter_shop_detail:
					openOrderShopDetail();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Opens the order-side detail screen with the loaded shopDetail passed as the key_shop_service
	 * extra.
	 */
	private void openOrderShopDetail() {
		Intent intent = new Intent(this, OrderShopDetailActivity.class);
		intent.putExtra("key_shop_service", shopDetail);
		startActivity(intent);
	}

	/**
	 * The order of steps matters. Both init view methods call initTitleBar, and the second call
	 * leaves the title fields pointing at the main layout. The dialog and shopId must exist before
	 * onResume loads. The phone listener needs the list view made by initTelephonePopup, and a
	 * jump message is read from the Intent before it is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug(TAG, "onCreate");
		initNetworkDisabledView();
		initShopDetailView();
		initDataAndIntent();
		bindTelephoneListListener();

		// Runs once per launch because handleJumpAction nulls messageViewModel. A dish jump also
		// replaces shopId before onResume loads it.
		if (messageViewModel != null) {
			handleJumpAction();
		}
	}

	/**
	 * Inflated once. Case 108 shows it when offline with no data, and its refresh button runs
	 * networkRetryListener.
	 */
	private void initNetworkDisabledView() {
		if (networkDisabledView == null) {
			networkDisabledView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
			Button networkRetry = (Button) networkDisabledView.findViewById(R.id.btn_refresh);
			networkRetry.setOnClickListener(networkRetryListener);
			initTitleBar(networkDisabledView, false);

		}
	}

	/**
	 * Rebinds the four title fields to this view's bar on each call, so they refer to whichever
	 * view was set up last. isShowCollect only sets the initial visibility; refreshShopView later
	 * makes the right button visible.
	 */
	private void initTitleBar(View view, boolean isShowCollect) {
		titleText = (TextView) view.findViewById(R.id.title_with_back_title_btn_mid);
		titleLeftButton = (LinearLayout) view.findViewById(R.id.title_with_back_title_btn_left);
		titleRightButton = (LinearLayout) view.findViewById(R.id.title_with_back_title_btn_right);
		collectButton = (TextView) view.findViewById(R.id.tv_title_with_right);

		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.shop_service);
		titleLeftButton.setVisibility(View.VISIBLE);
		if (isShowCollect) {
			titleRightButton.setVisibility(View.VISIBLE);
		} else {
			titleRightButton.setVisibility(View.INVISIBLE);
		}
		titleLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast(R.string.ana_id_title_with_back_title_btn_left_shop_detail);
				finish();
			}
		});

		collectButton.setBackgroundResource(R.drawable.btn_collect);
		// The button is disabled while a collect request runs. Message 101 or 105 re-enables it,
		// or it is re-enabled at once when there is no shop detail to collect.
		titleRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable()) {
					showMessage(getString(R.string.network_is_not_available));
				} else {
					titleRightButton.setClickable(false);
					if (shopDetail != null) {
						// 进行收藏
						collectShop();
					} else {
						titleRightButton.setClickable(true);
					}
				}
			}
		});
	}

	private void bindTelephoneListListener() {
		telephoneListView.setOnItemClickListener(telephoneItemClickListener);
	}

	/**
	 * On a resume after the first, a login-status change starts a reload without the dialog.
	 * Independently, while shopDetail is still null the main layout is set and a load with the
	 * dialog starts. The loading guard drops the second request if both fire.
	 */
	@Override
	protected void onResume() {
		final int currentStatus = UserManager.getLoginStatus();
		if (resumed) {
			if (statusCode != currentStatus) {
				LogUtil.logDebug(TAG, "状态码不一致，获取数据，先前的状态码：" + statusCode + "现在的状态码：" + currentStatus);
				statusCode = currentStatus;
				loadShopDetail(shopId, false);
			}
		}

		if (shopDetail == null) {
			setContentView(mainView);
			resumed = true;
			loadShopDetail(shopId, true);
		}
		super.onResume();
	}

	private void initDataAndIntent() {
		initLoadingDialog();
		readIntentExtras();
	}

	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this, true);
	}

	private void initShopDetailView() {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.ana_id_shop_detail_activity_name));

		if (mainView == null) {
			mainView = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.shop_detail, null); // 获取布局文件
			initTitleBar(mainView, false);
			initMainViews();
			initTelephonePopup();
		}

	}

	/**
	 * Builds a full-screen popup with a translucent background. The phone list sits inside
	 * telephoneListLayout, and touches outside that layout close the popup.
	 */
	private void initTelephonePopup() {
		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(R.layout.shop_detail_dial_menu, null);

		telephoneListLayout = (LinearLayout) popupView.findViewById(R.id.ll_telephone_number);
		telephoneListView = (ListView) popupView.findViewById(R.id.lv_telephone_number);

		telephonePopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		telephonePopup.setFocusable(true);
		telephonePopup.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
		telephonePopup.setAnimationStyle(R.style.shop_detail_tel_list_Popwindow_anim_style);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.menu_show);
		popupView.startAnimation(anim);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.logDebug(TAG, "onTouch");
				// Touch Y is compared with the list layout's top and bottom, so a tap above or
				// below it dismisses the popup. Returning false lets rows still receive their
				// taps.
				if (event.getY() < telephoneListLayout.getTop() || event.getY() > telephoneListLayout.getBottom()) {
					telephonePopup.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Called on every refresh from refreshHeaderViews, after initDiscountView has looked up the
	 * chain-shop, member-card and phone rows bound here.
	 */
	private void bindLayoutClickListeners() {
		addressLayout.setOnClickListener(sectionClickListener);

		memberCardLayout.setOnClickListener(sectionClickListener);
		otherShopLayout.setOnClickListener(sectionClickListener);
		telephoneLayout.setOnClickListener(sectionClickListener);
		orderBookLayout.setOnClickListener(sectionClickListener);
		orderDishLayout.setOnClickListener(sectionClickListener);
		paymentLayout.setOnClickListener(sectionClickListener);
		couponLayout.setOnClickListener(sectionClickListener);
		mainView.findViewById(R.id.tv_shop_detail_activity_look).setOnClickListener(sectionClickListener);

		memberCardLayout.setOnClickListener(sectionClickListener);
	}

	/**
	 * Called only from message 100. Header pages are rebuilt first because that step creates the
	 * views the later updates write to.
	 */
	private void refreshShopView() {
		refreshHeaderViews();

		boolean newPriceView = updateAveragePriceView();
		boolean newCuisineView = updateCuisineView();

		// The price-and-cuisine row shows if either part has content. For example, an average
		// price of 0 with a cuisine set still shows the row.
		if (newPriceView || newCuisineView) {
			priceTypeLayout.setVisibility(View.VISIBLE);
		} else {
			priceTypeLayout.setVisibility(View.GONE);
		}

		updateBookMoneyView();
		updateChainShopView();
		loadShopLogo();
		updateMemberCardView();
		updateCollectButton();
		updateTelephoneView();
		updateOrderViews();
		updatePaymentView();
		updateDiscountView();

		if (shopNameText != null && !StringUtils.isEmpty(shopDetail.getShopName())) {
			shopNameText.setText(shopDetail.getShopName());
		}

		// 地址
		if (!StringUtils.isEmpty(shopDetail.getAddress())) {
			addressLayout.setVisibility(View.VISIBLE);
			addressText.setText(shopDetail.getAddress());
		} else {
			// Without an address, the separator line near the phone row is hidden as well.
			telSplitLine.setVisibility(View.GONE);
			addressLayout.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(shopDetail.getTelephone())) {
			telephoneLayout.setVisibility(View.VISIBLE);
			telephoneText.setText(shopDetail.getTelephone());
		} else {
			telephoneLayout.setVisibility(View.GONE);
		}

		scrollView.setVisibility(View.VISIBLE);
		rootLayout.setVisibility(View.VISIBLE);
		titleRightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * discountView is created on the first call and reused after that. couponView is created only
	 * when hasDiscountOrActivity is true, and once created it stays in the list on later
	 * refreshes.
	 */
	private void refreshHeaderViews() {
		headerViews.clear();

		// 优惠
		if (discountView == null) {
			initDiscountView();

		}
		headerViews.add(discountView);

		// 优惠和活动
		if (couponView == null && hasDiscountOrActivity()) {
			initCouponView();

		}
		if (couponView != null) {
			headerViews.add(couponView);
		}

		// Must follow initDiscountView, which assigns the otherShopLayout and telephoneLayout used
		// by the binder.
		bindLayoutClickListeners();

		headerAdapter.notifyDataSetChanged();
	}

	private void updateDiscountView() {
		setOptionEnabled(shopDetail.getHasDiscount() == 1, couponLayout, couponText);
	}

	private void updatePaymentView() {
		setOptionEnabled(false, paymentLayout, paymentText);
	}

	/**
	 * The section is hidden when book money is empty or exactly "0". A value ending in %, such as
	 * "20%", uses the rate template; anything else, such as "50", uses the amount template.
	 */
	private void updateBookMoneyView() {
		if (StringUtils.isEmpty(shopDetail.getBookMoney()) || shopDetail.getBookMoney().equals("0")) {
			paymentInfoLayout.setVisibility(View.GONE);
			paymentInfoLine.setVisibility(View.GONE);
		} else {
			paymentInfoLine.setVisibility(View.VISIBLE);
			paymentInfoLayout.setVisibility(View.VISIBLE);
			if (shopDetail.getBookMoney().endsWith("%")) {
				bookMoneyText.setText(String.format(getString(R.string.bookmony_content_rate), shopDetail.getBookMoney()));
			} else {
				bookMoneyText.setText(String.format(getString(R.string.bookmony_content_number), shopDetail.getBookMoney()));
			}
		}
	}

	private void updateOrderViews() {
		setOptionEnabled(shopDetail.getSupportOrder() == 1, orderBookLayout, orderBookText);
		setOptionEnabled(shopDetail.isSupportSelfOrder(), orderDishLayout, orderDishText);
	}

	/**
	 * Enabled options take clicks and show black text. Disabled ones stop taking clicks and use
	 * the main_menu_line_color text. Nothing happens if either view is null.
	 */
	private void setOptionEnabled(Boolean enabled, RelativeLayout layout, TextView text) {
		if (layout != null && text != null) {
			if (enabled) {
				layout.setEnabled(true);
				text.setTextColor(getResources().getColor(R.color.black));
			} else {
				layout.setEnabled(false);
				text.setTextColor(getResources().getColor(R.color.main_menu_line_color));
			}
		}
	}

	/**
	 * Numbers are separated by "、", so a string "111、222" becomes two rows in the dial list. A new
	 * adapter replaces the old one on each refresh.
	 */
	private void updateTelephoneView() {
		if (!StringUtils.isEmpty(shopDetail.getTelephone())) {
			telephoneLayout.setVisibility(View.VISIBLE);
			String telephoneNumber = shopDetail.getTelephone();
			telephoneList = Arrays.asList(telephoneNumber.split("、"));

			telephoneAdapter = new DialListAdapter(ShopDetailActivity.this, telephoneList);
			telephoneListView.setAdapter(telephoneAdapter);
		}
	}

	/**
	 * The image is set inside runOnUiThread whatever thread the callback arrives on. A null bitmap
	 * falls back to the same default drawable passed as the placeholder.
	 */
	private void loadShopLogo() {
		ImageLoader.getInstance(ShopDetailActivity.this).display(0,
				shopLogoView, null, shopDetail.getShopLogo(), R.drawable.tongyong_morentupian_f,
				TAG, new CachedImageLoader.ImageCallback() {
					@Override
					public void onLoaded(String uri, final Bitmap bitmap) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (bitmap != null) {
									shopLogoView.setImageDrawable(new BitmapDrawable(bitmap));
								} else {
									shopLogoView.setImageResource(R.drawable.tongyong_morentupian_f);
								}
							}
						});
					}
				});
	}

	/**
	 * A count of zero or less hides the row and its line. Otherwise the count is formatted into
	 * show_detail_other_shop.
	 */
	private void updateChainShopView() {
		if (shopDetail.getChainShopNum() <= 0) {
			otherShopLayout.setVisibility(View.GONE);
			otherShopLine.setVisibility(View.GONE);
		} else {
			otherShopLine.setVisibility(View.VISIBLE);
			otherShopLayout.setVisibility(View.VISIBLE);
			otherShopText.setText(getString(R.string.show_detail_other_shop, shopDetail.getChainShopNum()));
		}
	}

	private boolean updateCuisineView() {
		boolean newPart = false;
		if (shopDetail.getCuisine() == null || StringUtils.isEmpty(shopDetail.getCuisine())) {
			cuisineText.setVisibility(View.GONE);
		} else {
			cuisineText.setVisibility(View.VISIBLE);
			cuisineText.setText(shopDetail.getCuisine());
			newPart = true;
		}
		return newPart;
	}

	/**
	 * Returns false for zero or negative prices, and true after writing the text.
	 */
	private boolean updateAveragePriceView() {
		boolean newPart = true;
		if (shopDetail.getAvgPrice() <= 0) {
			newPart = false;
		} else {
			// The "#0" pattern rounds to a whole number with half-even rounding, so 88.4 gives
			// "88" and 45.5 gives "46". The yuan unit and "/人" are appended after
			// StringUtils.formatNumber.
			DecimalFormat df = new DecimalFormat("#0");
			String money = StringUtils.formatNumber(df.format(shopDetail.getAvgPrice())) + getString(R.string.rmb_yuan) + "/人";
			averagePriceText.setText(money);
		}
		return newPart;
	}

	/**
	 * Fetches the detail again but copies only the favourite status, the card-obtained flag and
	 * the card id into the current shopDetail, then posts 106. It does not use the loading flag,
	 * so it runs even during a full load, and a failure is only logged.
	 */
	private void refreshShopStatus(final String shopId) {
		AsyncTaskRunner runner = new AsyncTaskRunner();
		runner.execute(this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(ItemData result) {
				onDataFailed((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onDataLoaded((ApiResponse) result);
			}

			public void onDataLoaded(ApiResponse response) {
				ShopDetailViewModel obj = (ShopDetailViewModel) response.data;
				shopDetail.setShopCollectStatus(obj.getShopCollectStatus());
				shopDetail.setHasObtained(obj.getHasObtained());
				shopDetail.setMemberCardId(obj.getMemberCardId());
				sendHandlerMessage(106, null);
			}

			public void onDataFailed(ApiResponse response) {
				LogUtil.logDebug(TAG, "状态刷新失败");
			}

			public ApiResponse fetchData() {
				ApiResponse serviceResult = ShopService.getInstance().getShopDetail(shopId, fromMyShop);
				return serviceResult;
			}
		});
	}

	/**
	 * The row is enabled only when a detail is loaded and its support-card value is 1.
	 */
	private void updateMemberCardView() {
		setOptionEnabled(shopDetail != null && shopDetail.getSupportCard() == 1, memberCardLayout,
				memberCardText);
	}

	/**
	 * A status of 0 shows the collect icon; any other value shows the collected icon.
	 */
	private void updateCollectButton() {
		if (shopDetail.getShopCollectStatus() == 0) {
			collectButton.setBackgroundResource(R.drawable.btn_collect);
		} else {
			collectButton.setBackgroundResource(R.drawable.btn_collected);
		}
	}

	private void refreshCollectStatus() {
		updateCollectButton();
	}

	/**
	 * 是否有 打折、活动或优惠
	 */
	private boolean hasDiscountOrActivity() {
		// True if any of four conditions hold: the discount text and title are both non-empty, the
		// activity info passes its own check, the activity list is non-empty, or the coupon list
		// is non-empty.
		return (!StringUtils.isEmpty(shopDetail.getDiscountInfo()) && !StringUtils.isEmpty(shopDetail.getDiscountTitle()))
				|| ((shopDetail.getActivityInfo() != null) && (shopDetail.getActivityInfo()
						.checkActivityInfo())) || ((shopDetail.getActivityList() != null) && (shopDetail
						.getActivityList().size() > 0))
				|| (shopDetail.getCouponList() != null && shopDetail.getCouponList().size() > 0);
	}

	/**
	 * 初始化主view
	 */
	private void initMainViews() {
		// Every option row starts disabled below, so nothing can be tapped before data arrives;
		// the updates in refreshShopView re-enable the rows that apply.
		rootLayout = (RelativeLayout) mainView.findViewById(R.id.ll_shop_detail);

		initHeaderViews();

		scrollView = (ScrollView) mainView.findViewById(R.id.sv_shop_detail_view);

		orderBookLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_order_book);
		orderBookText = (TextView) mainView.findViewById(R.id.tv_shop_detail_order_book);

		orderDishLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_order_dish);
		orderDishText = (TextView) mainView.findViewById(R.id.tv_shop_detail_order_dish);

		paymentLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_payment);
		paymentText = (TextView) mainView.findViewById(R.id.tv_shop_detail_payment);

		couponLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_coupon);
		couponText = (TextView) mainView.findViewById(R.id.tv_shop_detail_coupon);

		memberCardLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_member_card);
		memberCardText = (TextView) mainView.findViewById(R.id.tv_shop_detail_member_card);

		telSplitLine = mainView.findViewById(R.id.line_shop_detail_tel_spit);

		setOptionEnabled(false, orderBookLayout, orderBookText);
		setOptionEnabled(false, orderDishLayout, orderDishText);
		setOptionEnabled(false, paymentLayout, paymentText);
		setOptionEnabled(false, couponLayout, couponText);
		setOptionEnabled(false, memberCardLayout, memberCardText);
	}

	private void initCouponView() {
		if (couponView == null) {
			couponView = LayoutInflater.from(this).inflate(R.layout.shop_detail_coupon, null);
		}
	}

	/**
	 * 初始化头部view
	 */
	private void initHeaderViews() {
		shopNameText = (TextView) mainView.findViewById(R.id.tv_shop_name); // 店名

		priceTypeLayout = (LinearLayout) mainView.findViewById(R.id.ll_shop_detail_average_price_and_type);
		averagePriceText = (TextView) mainView.findViewById(R.id.tv_shop_detail_average_price);
		cuisineText = (TextView) mainView.findViewById(R.id.tv_shop_detail_cuisine_content);

		addressLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_address);
		addressText = (TextView) mainView.findViewById(R.id.tv_shop_detail_address);
		// 店铺logo
		shopLogoView = (ImageView) mainView.findViewById(R.id.iv_shop_detail_shop_logo);

		headerAdapter = new CustomPagerAdapter(headerViews);

	}

	/**
	 * 初始化打折view
	 */
	private void initDiscountView() {
		// Looks up rows from two layouts: the payment and chain-shop views come from the discount
		// page, and the member-card and phone views from the main layout.
		if (discountView == null) {
			discountView = LayoutInflater.from(this).inflate(R.layout.shop_detail_discount, null);

			paymentInfoLayout = (LinearLayout) discountView.findViewById(R.id.ll_shop_detail_payment_info);
			memberCardLayout = (RelativeLayout) mainView.findViewById(R.id.rl_shop_detail_member_card); // 会员
			otherShopLayout = (RelativeLayout) discountView.findViewById(R.id.rl_shop_detail_orther_shop);// 连锁店
			telephoneLayout = (LinearLayout) mainView.findViewById(R.id.ll_shop_detail_tel); // 电话

			bookMoneyText = (TextView) discountView.findViewById(R.id.tv_shop_detail_payment_info);// 订金
			telephoneText = (TextView) mainView.findViewById(R.id.tv_shop_detail_tel);// 电话
			memberCardText = (TextView) mainView.findViewById(R.id.tv_shop_detail_member_card);// 会员卡
			otherShopText = (TextView) discountView.findViewById(R.id.tv_shop_detail_orther_shop);// 连锁店

			initDiscountLines();

		}

	}

	private void initDiscountLines() {
		paymentInfoLine = discountView.findViewById(R.id.line_shop_detail_payment_info);
		otherShopLine = discountView.findViewById(R.id.line_shop_detail_orther_shop);
	}

	/**
	 * A null Intent finishes the activity. Otherwise a missing jump_shop_id leaves shopId null,
	 * which networkRetryListener turns into an empty string.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			shopId = intent.getStringExtra("jump_shop_id");
			messageViewModel = (MessageViewModel) intent.getSerializableExtra("MESSAGE_JUMP_TO_ACTIVITY_DATA");
			fromMyShop = intent.getBooleanExtra("key_jump_from_my_shop", false);
			shopListViewModel = (ShopListViewModel) intent.getSerializableExtra("JUMP_SHOP_LIST_VIEW_MODEL");
		} else {
			finish();
		}
	}

	/**
	 * 收藏店铺
	 */
	private void collectShop() {
		new AsyncTaskRunner().execute(this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(ItemData result) {
				onDataFailed((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onDataLoaded((ApiResponse) result);
			}

			public ApiResponse fetchData() {
				LogUtil.logDebug(TAG, "开始收藏 ！");
				// Sends the current status plus one, so 0 is sent as 1 and 1 as 2. Success goes to
				// message 101, which flips the local status, and failure goes to 105.
				int bindStatus = shopDetail.getShopCollectStatus() + 1;
				ApiResponse response = ShopService.getInstance().doCollectShop(shopId, shopDetail,
						bindStatus);
				return response;
			}

			public void onDataLoaded(ApiResponse response) {
				LogUtil.logDebug(TAG, "成功！");
				sendHandlerMessage(101, response);
			}

			public void onDataFailed(ApiResponse response) {
				LogUtil.logDebug(TAG, "失败！");
				sendHandlerMessage(105, response);
			}

		});

	}

	/**
	 * 加载店铺数据 ,loading
	 * 
	 * @param shopId
	 *            店铺id
	 */
	private void loadShopDetail(final String shopId, final boolean showLoadingDialog) {
		// 防止重复提交
		if (loading) {
			LogUtil.logDebug(TAG, "中断获取店铺数据......");
			return;
		}
		// The flag is set before the dialog or the runner start, so a second call made in the
		// meantime returns at the guard above.
		loading = true;
		// The dialog is shown here on the UI thread (a dialog can't be shown from the worker).
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (showLoadingDialog) {
			loadingDialog.show();
		}

		new AsyncTaskRunner().execute(this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return fetchData();
			}

			@Override
			public void onError(ItemData result) {
				onDataFailed((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onDataLoaded((ApiResponse) result);
			}

			// The new detail is stored before 100 is posted, so refreshShopView reads the fresh
			// object.
			public void onDataLoaded(ApiResponse response) {
				loading = false;
				shopDetail = (ShopDetailViewModel) response.data;
				sendHandlerMessage(100, null);
			}

			public void onDataFailed(ApiResponse response) {
				loading = false;
				sendHandlerMessage(108, response);
			}

			public ApiResponse fetchData() {
				ApiResponse response = ShopService.getInstance().getShopDetail(shopId, fromMyShop);
				// This applies only to a dialog-backed load opened from the user's own shops. A
				// successful response whose detail says the user isn't logged on has its status
				// rewritten from "1" to "3" while online, so it no longer carries the success
				// code.
				if (response != null && "1".equals(response.status)
						&& fromMyShop && showLoadingDialog) {
					ShopDetailViewModel shopDetailViewModel = (ShopDetailViewModel) response.data;
					if (shopDetailViewModel != null && !shopDetailViewModel.isLogon()) {
						if (NetworkUtil.isNetworkAvailable()) {
							response.status = "3";
						}
					}
				}
				return response;
			}
		});
	}

	/**
	 * 打开 优惠
	 */
	private void openCoupon() {
		if (!NetworkUtil.isNetworkAvailable()) {
			showMessage(getString(R.string.network_is_not_available));
		} else {
			Intent intent = new Intent(ShopDetailActivity.this, ShopCouponActivity.class);
			intent.putExtra("jumpviewdata", shopDetail.getShopId());
			startActivity(intent);
		}
	}

	/**
	 * 连锁店
	 */
	private void openChainShop() {
		if (shopDetail != null) {
			Intent intent = new Intent(this, ChainShopActivity.class);
			intent.putExtra("jump", 7);
			intent.putExtra("KEY_JUMP_AREA_ID", shopDetail.getAreaId());
			intent.putExtra("SHOP_INFO_DATA_MODEL", shopDetail);
			startActivity(intent);
		}
	}

	/**
	 * 根据店铺 位置
	 */
	private void openShopPosition() {
		if (shopDetail != null) {
			Intent intent = new Intent(ShopDetailActivity.this, ShopPositionActivity.class);
			intent.putExtra("shop_latitude", shopDetail.getLatitude());
			intent.putExtra("shop_longitude", shopDetail.getLongitude());
			intent.putExtra("jump_shop_name", shopDetail.getShopName());
			intent.putExtra("jump_shop_address", shopDetail.getAddress());
			startActivity(intent);
		}
	}

	/**
	 * CHANGE events apply when the shop id matches or the notify type is notify_membercard; each
	 * key present updates shopDetail, and 106 redraws. UPDATE events for this shop re-fetch the
	 * bind fields through refreshShopStatus. Message 101 also calls this method directly.
	 */
	@Override
	protected void onBroadcastReceived(String eventType, Object eventData) {
		if (eventType.equals("SHOP_DETAIL_BIND_USER_DATA_CHANGE")) {
			// 处理界面更新，同步shopDetail对应的收藏、会员卡相关的字段
			LogUtil.logDebug(TAG, "加载绑定数据；");
			HashMap<String, Object> bindData = (HashMap<String, Object>) eventData;
			if (bindData.get("shop_id").equals(shopDetail.getShopId())
					|| bindData.get("notify_type") != null && bindData.get("notify_type").equals("notify_membercard")) {
				Integer collectStatus = (Integer) bindData.get("shop_detail_is_collect");
				Integer obtainMembercard = (Integer) bindData.get("shop_detail_obtain_membercard");
				Integer deleteMembercard = (Integer) bindData
						.get("shop_detail_delete_membercard");
				String membercardId = (String) bindData.get("shop_detail_membercard_id");

				if (collectStatus != null) {
					shopDetail.setShopCollectStatus(collectStatus);
				}

				// A card counts as obtained only when both the obtain flag and the card id arrive.
				// A delete flag only clears hasObtained and keeps the old card id.
				if (obtainMembercard != null && membercardId != null) {
					shopDetail.setHasObtained(1);
					shopDetail.setMemberCardId(membercardId);
				}

				if (deleteMembercard != null) {
					shopDetail.setHasObtained(0);
				}

				sendHandlerMessage(106, null);
			}
		} else if (eventType.equals("SHOP_DETAIL_BIND_USER_DATA_UPDATE")) {
			HashMap<String, Object> bindData = (HashMap<String, Object>) eventData;
			if (bindData.get("shop_id") != null) {
				if (bindData.get("shop_id").equals(shopDetail.getShopId())) {
					// 收藏、领取会员卡
					String shopId = (String) bindData.get("shop_id");
					refreshShopStatus(shopId);
				}

			}
		}
	};

	/**
	 * Does not check the loading flag. Success with data opens the booking screen, and a failure
	 * posts 3 to show the error; the dialog closes in both cases.
	 */
	private void loadOpenTime() {
		if (shopDetail != null) {
			loadingDialog.show();
			new AsyncTaskRunner().execute(this, new PushResultListener() {

				@Override
				public ItemData onAsyncRun() {
					return fetchData();
				}

				@Override
				public void onError(ItemData result) {
					onDataFailed((ApiResponse) result);
				}

				@Override
				public void onSuccess(ItemData result) {
					onDataLoaded((ApiResponse) result);
				}

				public ApiResponse fetchData() {
					ApiResponse serviceResult = ShopBookService.getInstance().getShopOpenTimes(
							shopDetail.getShopId());
					return serviceResult;
				}

				public void onDataLoaded(ApiResponse response) {
					if (response != null) {
						openTimeViewModel = (ShopOpenTimeJsonViewModel) response.data;
						if (openTimeViewModel != null) {
							openBookDining();
						}
					}

					loadingDialog.dismiss();
				}

				// Posts message 3 with the failed response so case 3 shows its error.
				public void onDataFailed(ApiResponse response) {
					Message msg = handler.obtainMessage(3, response);
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}

			});
		}
	}

	/**
	 * 打开预定到店
	 */
	private void openBookDining() {
		// Passes the open times fetched just before by loadOpenTime, along with the shop's book
		// money and consumption description.
		if (shopDetail != null) {
			Intent intent = new Intent(this, BookDiningActivity.class);
			intent.putExtra("jump_shop_id", shopDetail.getShopId());
			intent.putExtra("jump_ConsumptionPointDesc", shopDetail.getConsumptionPointDesc()); // 与预计消费对应
			intent.putExtra("jump_shop_name", shopDetail.getShopName());
			intent.putExtra("jump_activity_key_from_type",
					"JUMP_FROM_SHOP_DETAIL_FLAG");
			intent.putExtra("jump_shop_opentime_jsonviewmodel", openTimeViewModel);
			// 预订金
			intent.putExtra("jump_ordered_info_bookmoney", shopDetail.getBookMoney());
			startActivity(intent);
		}
	}

	/**
	 * 打开点餐
	 * 
	 * @param shopId
	 *            店铺id
	 * @param shopName
	 *            店铺名字
	 */
	private void openDishList(String shopId, String shopName) {
		// Both the name and the id must be non-empty, or nothing opens.
		if (!StringUtils.isEmpty(shopName) && !StringUtils.isEmpty(shopId)) {
			Intent intent = new Intent(this, DishListActivityGroup.class);
			intent.putExtra("jump_shop_id", shopId);
			intent.putExtra("jump_shop_name", shopName);
			startActivity(intent);
		}
	}

	/**
	 * 活动
	 */
	private void openActivityWebView() {
		// Nothing opens when the shop has no activity info. Otherwise the activity's description
		// becomes the page title and its URL is loaded.
		ActivityInfoDataModel activityDataModel = shopDetail.getActivityInfo();
		if (activityDataModel != null) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webviewloadingtype", 1);
			intent.putExtra("jump", 10);
			intent.putExtra("webviewtitle", activityDataModel.getActivityDesc());
			intent.putExtra("loadingtypeurl", activityDataModel.getActivityUrl());
			startActivity(intent);
		}
	}

	/**
	 * obtainMessage takes a message from the Handler's pool. what selects the handler case, and
	 * obj carries the ApiResponse or null.
	 */
	private void sendHandlerMessage(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The base handling runs first, then the same ana_id used by the title back button is
		// passed to showToast.
		super.onBackPressed();
		showToast(R.string.ana_id_title_with_back_title_btn_left_shop_detail);
	}

	/**
	 * Action 9 reads shopId and shopName from the action's JSON, stores the id in shopId so
	 * onResume loads that shop, and opens the dish list. Action 11 opens the card screen with an
	 * empty card id. A bad or missing key is logged and that jump is skipped; messageViewModel is
	 * then cleared so the jump never runs twice.
	 */
	public void handleJumpAction() {
		switch (messageViewModel.getAction()) {
		case 9:// 点餐
			JSONObject shopJSONObject;
			try {
				shopJSONObject = new JSONObject(messageViewModel.getActionData());
				shopId = shopJSONObject.getString("shopId");
				openDishList(shopId, shopJSONObject.getString("shopName"));
			} catch (JSONException e) {
				LogUtil.logWarnThrowable(TAG, e);
			}
			break;
		case 11:// 会员卡
			try {
				JSONObject memberCardJSONObject = new JSONObject(messageViewModel.getActionData());
				Intent intent = new Intent(this, ShopMemberCardActivity.class);
				intent.putExtra("membercard_id", "");
				intent.putExtra("merchant_id", memberCardJSONObject.getString("MerchantId"));
				intent.putExtra("shop_id", memberCardJSONObject.getString("ShopId"));
				intent.putExtra("other_card", false);
				startActivity(intent);
			} catch (Exception e) {
				LogUtil.logWarnThrowable(TAG, e);
			}

			break;
		default:
			break;
		}

		messageViewModel = null;
	}

}

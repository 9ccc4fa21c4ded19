/*
 * Shows a web page in one WebView, either by loading a URL passed in the intent extras or by
 * loading HTML built from a shop or coupon model, and swaps the whole content view between that
 * page and a network-error screen. The extras set loadingType and jumpType, and loadContent picks
 * the loading path from those two values. Background work runs through AsyncTaskRunner, a plain
 * Thread or a Timer, and each path hands its result to messageHandler, whose integer message codes
 * drive the WebView and button updates on the main thread. Order pages (jumpType 6) add a delete
 * menu, an SMS button and a 30-second loading timeout. Pages titled with the activity string get
 * JavaScript callbacks that read the page title and description and feed a share dialog with a
 * WebView screenshot.
 */
package com.rallefen.pmh.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rallefen.framework.encrypt.CMyEncrypt;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponDataModel;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.HtmlUtil;
import unnamed.LogUtil;
import unnamed.FileUtil;
import unnamed.HttpClientUtil;
import unnamed.ImageUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.ItemData;
import unnamed.MessageRouter;
import unnamed.OrderService;
import unnamed.ShopCouponService;
import unnamed.ShopService;
import unnamed.ShopDataAccess;
import unnamed.PushResultListener;
import unnamed.FeatureFlags;
import unnamed.ServerApiUrls;

/***
 * 功能：网页加载显示
 */
public class WebViewActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * contentView is inflated once and reused; changeView sets one of the two as the activity
	 * content and viewType records which.
	 */
	private View contentView, networkErrorView; // 主内容View,网络异常view

	/**
	 * Created only when the intent has extras, so both stay null otherwise; submitDialog cannot be
	 * cancelled by the user while a delete runs, loadingDialog can.
	 */
	private ProgressDialog submitDialog, loadingDialog;

	private WebView webView;
	// 传递过来的参数url, 标题
	private String url, title;
	// 主体类型 1 显示View 2 网络异常View
	private int viewType;

	/**
	 * Values shared by changeView, getCurrentView and viewType; viewType stays 0 until the first
	 * changeView, so getCurrentView returns null before then.
	 */
	private final int mainViewState = 1;
	private final int errorViewState = 2;
	/**
	 * Counts loadFromNetwork attempts; its parity decides whether the cookie refresh runs, so it
	 * is incremented on every attempt, including those that skip the refresh.
	 */
	private int retryCount;
	// 传递参数
	private Bundle extras;
	// 跳转类型,根据状态从bundle中获取参数
	private int jumpType;
	// 店铺environment model,套餐 model
	private ShopDetailViewModel shopDetail;
	/**
	 * Set from the extras only for jumpType 6; the order menu, title bar and delete request read
	 * it under that same condition.
	 */
	private OrderInfoDataModel orderInfo;
	/**
	 * Read by loadDetailHtml and loadCouponDetail; its Details field holds the coupon HTML that
	 * gets displayed.
	 */
	private CouponDataModel coupon;

	// 获取信息的方式, 1 url 2 业务model
	private int loadingType;

	/**
	 * These two fields are reassigned by both initContentView and initNetworkErrorView, so they
	 * refer to the widgets of whichever ran last; changeView reruns initContentView before showing
	 * the main view to point them back at it.
	 */
	private LinearLayout titleRightLayout;
	private TextView refreshButton;

	private LinearLayout menuLayout;
	private LinearLayout menuCancelLayout;
	private LinearLayout menuUpdateLayout;
	private LinearLayout menuCancelClickLayout;
	private LinearLayout menuUpdateClickLayout;
	private ImageView updateIcon;
	private TextView updateText;

	/**
	 * Only looked up on activity pages; message 5, which makes it visible, is also only sent then.
	 */
	private TextView shareButton;
	/**
	 * Guards playDismissAnimation so a dismiss animation is not started while this flag is set.
	 */
	private boolean isAnimating;
	private Animation dismissAnimation;
	private View animatedView;
	private PopupWindow popupWindow;
	/**
	 * Single pending 30-second timeout for the order loading dialog; startTimeoutTimer and
	 * cancelTimeoutTimer keep at most one timer and task alive.
	 */
	private DialogTimeTask timeoutTask;
	private Timer timeoutTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps must run in this order: readIntentExtras sets jumpType, url and
		// isActivityPage, which initViews uses for the JavaScript interfaces and title-bar
		// buttons, and setupOrderMenu then shows the main view and starts loading.
		this.readIntentExtras();
		this.initViews();
		this.setupOrderMenu();
		this.setTitleText();
	}

	private void readIntentExtras() {
		extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key gives 0, which matches neither loading branch in loadContent, so
			// nothing is loaded.
			loadingType = extras.getInt("webviewloadingtype");

			submitDialog = new ProgressDialog(this);
			submitDialog.setCancelable(false);
			submitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			submitDialog
					.setMessage(getString(R.string.ordering_order_info_submit));

			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(true);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog
					.setMessage(getString(R.string.ordering_order_info_get));

			if (loadingType == 1) { // url 加载
				title = extras.getString("webviewtitle");
				// isActivityPage must be known before initContentView runs, since it decides
				// whether the title and description JavaScript interfaces and the share button are
				// set up.
				isActivityPage = getString(R.string.huodong).equals(title);
				url = extras.getString("loadingtypeurl");
			}

			// jumpType 6 is an order and 7 a shop; loadContent also treats 8 as the coupon path
			// and 10 or 14 as URL loads without the cookie step.
			jumpType = extras.getInt("jump");
			switch (jumpType) {
			case 6:
				LogUtil.logDebug("WebViewActivity", "从我的订单跳转过来");
				orderInfo = (OrderInfoDataModel) extras
						.getSerializable("KEY_JUMP_ORDER_MODEL");

				// 订单信息页面加载对话框
				if (loadingDialog != null) {
					// The dialog is shown before any view is set; unless progress 100, an offline
					// check or onDestroy cancels the timer first, the timeout dismisses it and
					// switches to the error view.
					loadingDialog.show();
					startTimeoutTimer();
				}
				break;

			case 7:
				LogUtil.logDebug("WebViewActivity", "从店铺详情跳转过来");

				shopDetail = (ShopDetailViewModel) extras
						.getSerializable("jumpbinddatashop");

				if (shopDetail != null) {
					title = shopDetail.getShopName();
					LogUtil.logDebug("WebViewActivity",
							"店铺model：" + shopDetail.getShopName());
				} else {
					// Without a shop model there is nothing to show; finish only schedules the
					// close, so onCreate still runs its remaining steps.
					this.finish();
				}
				break;

			default:
				break;
			}
		}
		
	}

	/**
	 * After this pair runs, titleRightLayout and refreshButton point at the error view's widgets
	 * until changeView shows the main view again.
	 */
	private void initViews() {
		initContentView();
		initNetworkErrorView();
	}

	/**
	 * 订单类型加载菜单
	 */
	private void setupOrderMenu() {
		// Only orders get the cancel and update menu; cancel always gets a click listener, while
		// update is clickable only when OrderStatus is "1" and is otherwise greyed out with no
		// listener.
		if (jumpType == 6) {
			menuLayout.setBackgroundResource(R.drawable.webview_menu_bg);
			menuCancelLayout.setVisibility(View.VISIBLE);
			menuUpdateLayout.setVisibility(View.VISIBLE);
			menuCancelClickLayout.setOnClickListener(this);

			if ("1".equals(orderInfo.OrderStatus)) {
				menuUpdateClickLayout.setOnClickListener(this);
			} else {
				updateIcon.setImageResource(R.drawable.icon_update_disable);
				updateText.setTextColor(getResources().getColor(R.color.gray));
			}
		}
		// onCreate runs on the main thread, where runOnUiThread executes at once, so the main view
		// is in place before loading starts.
		changeView(mainViewState);
		loadContent();
	}

	/**
	 * 加载网页内容
	 */
	private void loadContent() {
		// Message 0 only logs in the handler; orders skip it because they show loadingDialog
		// instead.
		if (jumpType != 6) {
			messageHandler.sendEmptyMessage(0);
		}
		if (loadingType == 1) { // url 加载
			// Jump types 10 and 14 load the URL straight away; every other URL load first goes
			// through the cookie step in loadFromNetwork.
			if (jumpType != 10 && jumpType != 14) {
				loadFromNetwork();
			} else {
				loadUrlDirect();
			}
		} else if (loadingType == 2) { // 对象加载
			// For loadingType 2 only jump types 8 and 7 load anything; any other value leaves the
			// page empty.
			if (jumpType == 8) {
				loadDetailHtml();
			} else if (jumpType == 7) {
				loadShopDetail();
			}
		}
	}

	/**
	 * 带身份认证的url加载
	 */
	private void loadFromNetwork() {
		if (NetworkUtil.isNetworkAvailable()) {
			changeView(mainViewState);

			AsyncTaskRunner loadUrlTask = new AsyncTaskRunner();
			PushResultListener loadListener = new PushResultListener() {
				@Override
				public void onSuccess(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					// Both callbacks end with message 2, which loads the url field on the main
					// thread, so the page is attempted whether or not the cookie step ran.
					Message message = messageHandler.obtainMessage(2);
					message.obj = result;
					messageHandler.sendMessage(message);
				}

				@Override
				public ApiResponse onAsyncRun() {
					// Worked example: the first call sees retryCount 0, so status becomes "3" with
					// no cookie work; the second sees 1 and refreshes the cookie; the third sees 2
					// and skips again. Post-increment means the old value is tested.
					ApiResponse result = new ApiResponse();
					// 每隔一次请求刷新一次cookie
					if ((retryCount++) % 2 == 0) {
						result.status = "3";
					} else {
						result.status = "1";

						// 刷新客户身份信息
						String domain;
						try {
							URL baseUrl = new URL(ServerApiUrls.getBaseUrl());
							domain = baseUrl.getHost();
						} catch (MalformedURLException e) {
							LogUtil.logException("WebViewActivity",
									e);
							domain = "app.example";
						}
						// CookieSyncManager.getInstance requires createInstance first; sync pushes
						// the new cookie to the WebView's store before message 2 loads the page.
						CookieSyncManager.createInstance(getApplication());
						CookieManager cookieManager = CookieManager
								.getInstance();
						// The text fetched for the domain is stored as that domain's cookie
						// string.
						String value = HttpClientUtil.fetchText(domain);
						cookieManager.setAcceptCookie(true);
						cookieManager.setCookie(domain, value);
						CookieSyncManager.getInstance().sync();
					}
					return result;
				}

				@Override
				public void onError(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					// For orders an error closes the activity; message 2 is still sent below in
					// both cases.
					if (jumpType == 6) {
						WebViewActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WebViewActivity.this.finish();
							}
						});
					}

					Message message = messageHandler.obtainMessage(2);
					message.obj = result;
					messageHandler.sendMessage(message);
				}
			};

			loadUrlTask.execute(this, loadListener);
		} else {
			// Offline: the order's loading dialog and its timeout are cleared here, so the timeout
			// cannot fire later over the error view.
			if (jumpType == 6) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
			cancelTimeoutTimer();
			changeView(errorViewState);
		}
	}

	/**
	 * 仅使用URL加载
	 */
	private void loadUrlDirect() {
		if (NetworkUtil.isNetworkAvailable()) {
			changeView(mainViewState);
			// Message 2 carries no payload; the handler reads the url field.
			Message message = messageHandler.obtainMessage(2);
			messageHandler.sendMessage(message);
		} else {
			changeView(errorViewState);
		}
	}

	/**
	 * 套餐详情 从服务器获取
	 */
	private void loadDetailHtml() {
		changeView(mainViewState);
		// A separate thread is used because loadCouponDetail makes a blocking network call;
		// changeView and messageHandler both hand their work to the main thread, so they can be
		// called from here.
		Thread loadHtml = new Thread() {
			@Override
			public void run() {
				// loadCouponDetail returns true on every path, so coupon.Details is always passed
				// on; an empty value is dropped by handler message 4.
				if (loadCouponDetail()) // 获取当时固定框的html 从网络端获取不到，从本地获取； 加载html

				{
					setWebViewHtml(coupon.Details);
				}
			}
		};
		loadHtml.start();
	}

	/**
	 * 加载店铺详情
	 */
	private void loadShopDetail() {
		// Offline goes straight to the error view without trying cached HTML; message 1 resets the
		// refresh button.
		if (NetworkUtil.isNetworkAvailable()) {
			changeView(mainViewState);
			fetchShopHtml();
		} else {
			changeView(errorViewState);
			messageHandler.sendEmptyMessage(1);
		}
	}

	private void fetchShopHtml() {
		if (NetworkUtil.isNetworkAvailable()) {
			AsyncTaskRunner runner = new AsyncTaskRunner();
			PushResultListener listener = new PushResultListener() {
				@Override
				public ApiResponse onAsyncRun() {
					// Runs as the background step; the callbacks below only post to the handler or
					// call changeView, both of which reach the main thread.
					return ShopService.getInstance().getShopMoreInfo(
							shopDetail);
				}

				@Override
				public void onSuccess(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					// The server payload is converted to HTML, saved on the model and cached per
					// shop, which is what the error path below falls back to.
					String html = HtmlUtil.toHtml(result.data.toString());
					shopDetail.setDetails(html);
					ShopDataAccess.getInstance().cacheShopDetail(shopDetail);
					LogUtil.logDebug("WebViewActivity",
							"店铺 html:-----:" + html);
					setWebViewHtml(html);
				}

				@Override
				public void onError(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					// A failed request falls back to the cached HTML for this shop id; only when
					// that is also empty does the error view appear.
					String html = ShopDataAccess.getInstance().getShopDetails(
							shopDetail.getShopId());
					if (StringUtils.isEmpty(html)) {
						changeView(errorViewState);
						messageHandler.sendEmptyMessage(1);
						LogUtil.logDebug("WebViewActivity",
								"网络可用，店铺环境页面不存在");
					} else {
						LogUtil.logDebug("WebViewActivity",
								"缓存店铺 html:-----:" + html);
						setWebViewHtml(html);
					}
				}
			};
			runner.execute(this, listener);
		} else if (StringUtils.isEmpty(shopDetail.getDetails())) {
			changeView(errorViewState);
		}
	}

	/**
	 * 加载套餐详情
	 * @return 返回值  布尔类型  
	 */
	private boolean loadCouponDetail() {
		if (NetworkUtil.isNetworkAvailable()) {
			// Content is accepted only when it is non-null, non-empty and not equal to the text of
			// FeatureFlags.isFirstFeatureEnabled; anything else leaves coupon.Details unchanged.
			String content = ShopCouponService.getInstance().getCouponShowInfo(
					coupon.CouponId);
			if (content != null && !"".equals(content)
					&& !FeatureFlags.isFirstFeatureEnabled.toString().equals(content)) {
				coupon.Details = content;
				// 发送广播 (套餐框请求)
				Intent intent = new Intent("ACTION_SUBDETAIL_GET_DETAIL");
				// The same intent is set as this activity's result and broadcast as
				// ACTION_SUBDETAIL_GET_DETAIL, so both a waiting caller and any receiver get the
				// updated coupon.
				intent.putExtra("data", coupon);
				setResult(RESULT_OK, intent);
				LogUtil.logDebug("WebViewActivity", "网络可用，加载到的详情：\n "
						+ coupon.Details);
				sendBroadcast(intent);
			} else {
				LogUtil.logDebug("WebViewActivity", "网络可用，详情页面不存在");
			}
		} else {
			// 网络不可用，无缓存，切换网络异常页面
			if (StringUtils.isEmpty(coupon.Details)
					|| FeatureFlags.isFirstFeatureEnabled.toString().equals(coupon.Details)) {
				// Offline with usable Details keeps the main view and shows them; the same two
				// rejected values as above switch to the error view.
				LogUtil.logDebug("WebViewActivity", "网络不可用，无详情，切换到网络异常页面");
				changeView(errorViewState);
			}
		}
		// Always true, so the caller cannot tell success from failure; the empty check in handler
		// message 4 is what skips a blank load.
		return true;
	}

	/**
	 * 使用构造好的html载入内容来显示
	 */
	private void setWebViewHtml(String data) {
		LogUtil.logDebug("WebViewActivity", "进入setWebView");
		messageHandler.sendEmptyMessage(0);
		LogUtil.logDebug("WebViewActivity", "开始加载");
		LogUtil.logDebug("WebViewActivity", "开始加载时的data:  " + data);
		// Messages 0, 4 and 1 are queued in that order on the handler's thread, so the
		// refresh-button reset from message 1 runs right after loadDataWithBaseURL is called, not
		// when the page finishes.
		Message msg = new Message();
		msg.what = 4;
		msg.obj = data;
		messageHandler.sendMessage(msg);
		// 发送消息使其停止加载对话框显示
		messageHandler.sendEmptyMessage(1);
	}

	private void initContentView() {
		LogUtil.logDebug("WebViewActivity", "findPrivelegeView");
		// Inflated only once, so each later changeView to the main view reuses the same WebView
		// and its loaded page while the lookups and settings below are reapplied.
		if (contentView == null) {
			contentView = View.inflate(this, R.layout.webview, null);
		}

		titleRightLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_right);
		refreshButton = (TextView) contentView.findViewById(R.id.tv_title_with_right);
		titleRightLayout.setVisibility(View.VISIBLE);

		menuLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_webview_menu);
		menuCancelLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_webview_menu_cancel);
		menuCancelClickLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_webview_menu_cancel_click);
		menuUpdateLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_webview_menu_update);
		menuUpdateClickLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_webview_menu_update_click);
		updateIcon = (ImageView) contentView.findViewById(R.id.iv_webview_menu_update);
		updateText = (TextView) contentView.findViewById(R.id.tv_webview_menu_update);
		
		webView = (WebView) contentView.findViewById(R.id.webview);
		// JavaScript is required for the title and description scripts injected in onPageFinished.
		webView.getSettings().setJavaScriptEnabled(true);
		// 滚动条覆盖在内容内部
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(createWebViewClient());

		// 扩大比例的缩放
		webView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		// 设置可以支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 ends loading in both modes: non-orders reset the refresh button,
				// orders close loadingDialog and cancel its timeout.
				if (progress == 100) {
					LogUtil.logDebug("WebViewActivity", "加载完成");
					
					webView.scrollTo(0, 0);
					if (jumpType != 6) {
						messageHandler.sendEmptyMessage(1);
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							cancelTimeoutTimer();
						}
					}
					
					if (isActivityPage) {
						// On activity pages the share button appears now and the screenshot for
						// sharing is taken 300 ms after progress reached 100.
						messageHandler.sendEmptyMessage(5);
						messageHandler.sendEmptyMessageDelayed(6, 300);
					}
				}
				super.onProgressChanged(view, progress);
			}
		});

		if (isActivityPage) {
			// Two instances of the same class are registered under different names; the injected
			// scripts call getTitle through one and getDescription through the other.
			webView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"getTitle");
			webView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"getDescription");
		}

		initTitleBar();
	}

	private void initTitleBar() {
		if (jumpType == 6) {
			// 判断订单状态，决定是否显示右侧按钮
			refreshButton.setText("");
			// Status "3" hides the right-hand button entirely; other order statuses keep it
			// visible as the SMS button.
			if ("3".equals(orderInfo.OrderStatus)) {
				titleRightLayout.setVisibility(View.GONE);
			} else {
				titleRightLayout.setVisibility(View.VISIBLE);
			}
		}

		refreshButton.setDuplicateParentStateEnabled(false);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (jumpType == 6) {
					// For orders the right button opens the SMS composer prefilled with
					// orderInfo.Message; if starting it throws, the exception is only logged.
					String message = orderInfo.Message;
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", message);
					it.setType("vnd.android-dir/mms-sms");
					try {
						startActivity(it);
					} catch (Exception e) {
						LogUtil.logWarnThrowable("WebViewActivity",
								e);
					}
				} else {
					// For other pages it reloads through loadContent, which reruns the whole
					// chosen loading path, including the cookie step.
					if (NetworkUtil.isNetworkAvailable())// 刷新按钮功能
					{
						loadContent();
					} else {
						changeView(errorViewState);
					}
				}
			}
		});

		if (isActivityPage) {
			// The share button sits in the main content view and is wired up only on activity
			// pages, where message 5 later makes it visible.
			shareButton = (TextView) contentView
					.findViewById(R.id.tv_title_with_refreash);
			shareButton.setBackgroundResource(R.drawable.btn_share_selector);
			shareButton.setDuplicateParentStateEnabled(false);
			shareButton.setOnClickListener(this);
		}
	}

	/**
	 * 初始化网络异常页面
	 */
	private void initNetworkErrorView() {
		LogUtil.logDebug("WebViewActivity", "findNetworkError");
		LayoutInflater factory = LayoutInflater.from(this);
		networkErrorView = factory.inflate(R.layout.network_is_disabled, null);
		// 标题加载

		LinearLayout returnLayout = (LinearLayout) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_left);
		TextView titleLeft = (TextView) networkErrorView
				.findViewById(R.id.tv_title_with_back_left);
		titleLeft.setBackgroundResource(R.drawable.back_btn_bk);
		returnLayout.setVisibility(View.VISIBLE);
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebViewActivity.this.finish();
			}
		});
		// 标题
		TextView titleText = (TextView) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_mid);
		// The error screen shows this fixed string until setTitleText replaces it with the page
		// title.
		titleText.setText(getResources().getString(
				R.string.my_paidui_item_my_card_package));
		titleText.setVisibility(View.VISIBLE);

		titleRightLayout = (LinearLayout) networkErrorView
				.findViewById(R.id.title_with_back_title_btn_right);
		// Reassigns the shared title-bar fields to the error view's widgets; handler message 1
		// then styles this button until the main view is shown again.
		refreshButton = (TextView) networkErrorView
				.findViewById(R.id.tv_title_with_right);
		titleRightLayout.setVisibility(View.VISIBLE);
		refreshButton.setBackgroundResource(R.drawable.btn_refreash_selector);
		refreshButton.setText(R.string.refresh);
		titleRightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetworkUtil.isNetworkAvailable()) {
					loadContent();
				} else {
					showToast(getResources().getString(R.string.network_is_not_available));
				}
			}
		});

		// Both this button and the title-bar area retry the same way: reload when online,
		// otherwise a toast and the error view stays.
		Button refreashButton = (Button) networkErrorView
				.findViewById(R.id.btn_refresh);
		refreashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (NetworkUtil.isNetworkAvailable()) {
					loadContent();
				} else {
					showToast(getResources().getString(R.string.network_is_not_available));
				}
			}
		});
	}

	/***
	 * 设置title文字
	 */
	private void setTitleText() {
		// Before the first changeView viewType is still 0, so nothing changes apart from a warning
		// log.
		View v = getCurrentView();
		if (v != null) {
			TextView titletext = (TextView) v
					.findViewById(R.id.title_with_back_title_btn_mid);
			titletext.setText(title);

			// Looked up through the activity, so it comes from whichever view was last set as
			// content; its click reaches onClick, which finishes the activity.
			LinearLayout titleRight = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setOnClickListener(this);
		} else {
			LogUtil.logWarn("WebViewActivity", "get content view, null");
		}
	}

	/**
	 * Maps viewType to the inflated view; any value other than 1 or 2 gives null.
	 */
	private View getCurrentView() {
		View v = null;
		switch (viewType) {
		case mainViewState:
			v = contentView;
			break;
		case errorViewState:
			v = networkErrorView;
			break;
		default:
			v = null;
			break;
		}
		return v;
	}

	/**
	 * @param flag
	 *            1  主体信息，2 网络异常页面
	 */
	private void changeView(final int flag) {
		// runOnUiThread runs at once on the main thread and posts otherwise, so worker threads and
		// timer callbacks can call this directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.logDebug("WebViewActivity", "changeView, "
						+ flag);
				switch (flag) {
				case mainViewState:
					viewType = flag;
					// initContentView is rerun before the main view is set so the shared title-bar
					// fields point back at its widgets after the error view took them over.
					initContentView();
					setContentView(contentView);
					setTitleText();
					break;
				case errorViewState:
					viewType = flag;
					setContentView(networkErrorView);
					setTitleText();
					break;
				default:
					break;
				}
			}
		});
	}


	private WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果含有其他请求，wap页面上的出现的不属于wap页面内容信息,跳转到
				if (StringUtils.isEmpty(url) || !handleUrlIntent(url)) {
					webView.loadUrl(url); // 直接加载原页面url
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only URL mode blanks the page and shows the error view; HTML-from-model mode
				// keeps the current view and only resets the refresh button.
				if (loadingType == 1) {
					webView.loadUrl("about:blank");// 避免出现默认的错误界面
					// 空白页面
					webView.setVisibility(View.INVISIBLE);
					changeView(errorViewState);
				}
				messageHandler.sendEmptyMessage(1);
				LogUtil.logWarn("WebViewActivity", "error code:"
						+ errorCode + description);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished page, including about:blank after an error; the scripts
				// reach Java only where the interfaces were registered.
				injectPageScripts();
			}
		};
	}

	/**
	 * 根据URI智能选择意图，如果存在意图，处理意图并返回true; 如果没有对应意图，返回false.
	 * @param url
	 * @return 返回值  布尔类型  
	 */
	private boolean handleUrlIntent(String url) {
		boolean handled = false;
		Uri uri = Uri.parse(url);
		if (uri != null) {
			Intent intent = null;
			String action = uri.getHost();
			MessageRouter messageRouter = new MessageRouter();
			MessageViewModel messageViewModel = messageRouter.parseDeepLink(
					uri, action);
			if (messageViewModel != null) {
				intent = messageRouter.buildClickIntent(this, messageViewModel);
			}
			if (intent != null) {
				startActivity(intent);
				// After launching, home and order-list targets also close this page; other targets
				// leave it open underneath.
				if (messageViewModel.getAction() == MessageViewModel.ACTION_2_HOME
						|| messageViewModel.getAction() == MessageViewModel.ACTION_3_ORDER_LIST) {
					finish();
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * 删除订单
	 */
	protected void deleteOrder() {
		if (!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
		} else {
			// The dialog is shown only while the activity is not finishing, since showing a window
			// for a finishing activity can fail.
			if (!isFinishing()) {
				submitDialog.show();
			}
			AsyncTaskRunner loadTask = new AsyncTaskRunner();
			PushResultListener loadListener = new PushResultListener() {
				@Override
				public ApiResponse onAsyncRun() {
					LogUtil.logDebug("WebViewActivity",
							"RESULT_CODE_NOLOGIN");
					ApiResponse result = OrderService.getInstance()
							.deleteOrder(orderInfo.OnlineOrderId);
					// Statuses other than "1" and "0" are rewritten to "0" with the no-network
					// text, so e.g. a status "2" reply ends up carrying that text as its data.
					if (!result.status.equals("1")
							&& !result.status.equals("0")) {
						result.status = "0";
						result.data = getString(R.string.network_is_not_available);
					}
					return result;
				}

				@Override
				public void onSuccess(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					WebViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitDialog.dismiss();
							showToast(getResources().getString(
									R.string.delete_order_succes));

							// Tells listeners of ACTION_DEL_MY_ORDER, with no payload, that the
							// order was removed, before this page closes.
							WebViewActivity.this.sendAction(
									"ACTION_DEL_MY_ORDER", (String) null);

							WebViewActivity.this.finish();
						}
					});
				}

				@Override
				public void onError(ItemData resultData) {
					final ApiResponse result = (ApiResponse) resultData;
					WebViewActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							submitDialog.dismiss();
							LogUtil.logDebug("WebViewActivity",
									"RESULT_CODE_ERROR");
							// A failure with no data only closes the dialog, with no toast.
							if (result.data != null) {
								showToast(result.data.toString());
							}
						}
					});
				}
			};
			loadTask.execute(this, loadListener);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog 1 is the delete confirmation opened from the cancel menu; its yes button arrives
		// in onPositiveClick and starts deleteOrder.
		case 1:
			dialog = createDialog(
					this,
					getString(R.string.dialog_title),
					getString(R.string.order_detail_del_msg),
					getString(R.string.btn_txt_yes),
					getString(R.string.btn_txt_no)).create(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}

	@Override
	protected void onResume() {
		// Coming back online while the error view is showing triggers a reload, e.g. after the
		// network was turned on in settings.
		if (NetworkUtil.isNetworkAvailable()) {
			if (getCurrentView() == networkErrorView)
				loadContent();
		}
		super.onResume();
	}

	@Override
	public void onPositiveClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case 1: // 删除订单
			deleteOrder();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// tv_title_with_refreash is the share button on activity pages and
		// title_with_back_title_btn_left the back area wired in setTitleText.
		switch (v.getId()) {
		case R.id.tv_title_with_refreash:
			showShareDialog();
			break;
		case R.id.title_with_back_title_btn_left:
			finish();
			break;

		case R.id.linearlayout_webview_menu_cancel_click:
			showDialog(1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		default:
			break;

		// Request 1 returning RESULT_OK reloads an order page; other results and request codes do
		// nothing.
		case 1:
			if (resultCode == RESULT_OK) {
				if (jumpType == 6) {
					loadContent();
				}
			}
			break;
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts message 3 and lets the handler touch the
	 * dialog and views on the main thread.
	 */
	class DialogTimeTask extends TimerTask {
		@Override
		public void run() {
			Message msg = messageHandler
					.obtainMessage(WEB_LOAD_DATA_HTML_OVERTIME);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Any earlier timer is cancelled first, so repeated calls restart the 30-second countdown
	 * instead of stacking timeouts.
	 */
	private void startTimeoutTimer() {
		cancelTimeoutTimer();

		timeoutTimer = new Timer();
		timeoutTask = new DialogTimeTask();
		LogUtil.logDebug("WebViewActivity", "启动超时计时器...");
		timeoutTimer.schedule(timeoutTask, 30000);
	}

	/**
	 * Fields are nulled after cancelling, so a second call, as in onDestroy after a finished load,
	 * does nothing.
	 */
	private void cancelTimeoutTimer() {
		if (timeoutTask != null) {
			LogUtil.logDebug("WebViewActivity", "关闭超时计时器...");
			timeoutTask.cancel();
			timeoutTask = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs are closed to avoid leaking their windows, and the timer is cancelled so message
		// 3 cannot arrive for a destroyed activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (submitDialog != null) {
			submitDialog.dismiss();
		}
		cancelTimeoutTimer();

		// Removes the share screenshot file written by prepareShareImage.
		FileUtil.deleteFile(shareImagePath);

		super.onDestroy();
	}

	/**
	 * Created with the activity on the main thread, so every message below runs there; codes 0 to
	 * 2 are literals and 3 to 8 the constants declared after this field.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			LogUtil.logDebug("WebViewActivity", "接受到的消息:" + msg.what);
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					LogUtil.logDebug("WebViewActivity", "开始动画");

					break;
				case 1:
					LogUtil.logDebug("WebViewActivity", "停止动画");
					
					// Whichever widget refreshButton currently points to gets the refresh
					// background, depending on which view last initialised it.
					refreshButton
							.setBackgroundResource(R.drawable.btn_refreash_selector);
					LogUtil.logDebug("WebViewActivity",
							"停止动画之后是否设置按钮背景");
					break;
				case 2: // 加载载入内容
					LogUtil.logDebug("WebViewActivity",
							"WebView的加载URL：" + url);
					// Loads the url field, not msg.obj, so message 2 works with or without the
					// ApiResponse attached by loadFromNetwork.
					webView.loadUrl(url);
					webView.setVisibility(View.VISIBLE);
					break;

				case 3: // 加载超时
					cancelTimeoutTimer();

					// The error view is shown only if the dialog is still up, so a page that
					// already reached progress 100 keeps its content; changeView(2) is the error
					// view.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						LogUtil.logDebug("WebViewActivity",
								"WebView的加载超时");
						loadingDialog.dismiss();

						changeView(2);
					}
					break;

				case WEB_LOAD_HTML_NOT_NULL: // 加载网页内容
					String data = (String) msg.obj;
					// Empty HTML is ignored; with a null base URL the WebView treats the page as
					// about:blank.
					if (!StringUtils.isEmpty(data)) {
						webView.loadDataWithBaseURL(null, data, "text/html",
								"UTF-8", null);
						webView.setVisibility(View.VISIBLE);
					}
					break;

				case MSG_WHAT_SHOW_SHARING_BUTTON:
					// shareButton is non-null here because message 5 is only sent on activity
					// pages, where initTitleBar looked it up.
					shareButton.setVisibility(View.VISIBLE);
					break;

				case MSG_WHAT_SEND_BITMAP:
					prepareShareImage();
					break;

				case MSG_WHAT_DID_GOT_TITLE:
					// initShare runs first so the title can arrive before the share dialog is
					// opened; an empty page title falls back to the default share title.
					initShare();
					String t = "";
					if (StringUtils.isEmpty(pageTitle)) {
						t = getString(R.string.share_default_title);
					} else {
						t = pageTitle;
					}
					oneKeyShare.setTitle(t);
					break;

				case MSG_WHAT_DID_GOT_DESCRIPTION:
					initShare();

					String content = "";
					// Both an empty description and the text "undefined" fall back to the default
					// text; the url is appended with no separator, e.g. "Sale" becomes "Sale"
					// directly followed by the address.
					if (StringUtils.isEmpty(pageDescription)
							|| "undefined".equals(pageDescription)) {
						content = getString(R.string.share_default_content)
								+ url;
					} else {
						content = pageDescription + url;
					}
					oneKeyShare.setText(content);
					break;

				default:
					super.handleMessage(msg);

				}
			}
		}
	};
	/**
	 * Written from the JavaScript bridge in InJavaScriptLocalObj and read on the main thread in
	 * the handler.
	 */
	private String pageTitle;
	private String pageDescription;
	private OnekeyShare oneKeyShare;
	/**
	 * True only when loadingType is 1 and the passed title equals the activity string; it controls
	 * the JavaScript interfaces, the share button and the screenshot.
	 */
	private boolean isActivityPage;
	/**
	 * Both are cached after the first prepareShareImage call and reused for every later share from
	 * this activity.
	 */
	private String shareImagePath;
	private Bitmap shareBitmap;

	private final static int WEB_LOAD_HTML_NOT_NULL = 4; // 拼完就去加载
	private final static int WEB_LOAD_DATA_HTML_OVERTIME = 3;// 时间过长
	/**
	 * Codes 5 to 8 drive sharing and must stay distinct from the literal codes 0, 1 and 2 used for
	 * loading.
	 */
	private final static int MSG_WHAT_SHOW_SHARING_BUTTON = 5;
	private final static int MSG_WHAT_SEND_BITMAP = 6;
	private final static int MSG_WHAT_DID_GOT_TITLE = 7;
	private final static int MSG_WHAT_DID_GOT_DESCRIPTION = 8;

	private void playDismissAnimation() {
		if (!isAnimating) {
			animatedView.startAnimation(dismissAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back first closes a showing popup through its dismiss animation and consumes the
			// key; otherwise the default back handling runs.
			if (popupWindow != null && popupWindow.isShowing()) {
				playDismissAnimation();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each javascript: URL runs in the current page: the first sends the first title element's
	 * inner HTML, the second the content of the first meta tag named description, leaving its
	 * variable unset when there is none.
	 */
	private void injectPageScripts() {
		webView.loadUrl("javascript:var title, title=document.getElementsByTagName('title')[0].innerHTML;"
				+ "window.getTitle.getTitle(title);");
		webView.loadUrl("javascript:var meta , objMeta=document.getElementsByTagName('meta');for(var i=0;i<objMeta.length;i++){ if(objMeta[i].name=='description'){meta = objMeta[i].content ; break;}} ;"
				+ "window.getDescription.getDescription(meta);");

	}

	/**
	 * The WebView calls bridge methods on a background thread, so each method only stores the
	 * value and posts a message that the handler applies.
	 */
	final class InJavaScriptLocalObj {
		public void getTitle(String data) {
			pageTitle = data;
			messageHandler.sendEmptyMessage(MSG_WHAT_DID_GOT_TITLE);
		}

		public void getDescription(String description) {
			pageDescription = description;
			messageHandler.sendEmptyMessage(MSG_WHAT_DID_GOT_DESCRIPTION);

		}
	}

	/**
	 * initShare makes sure the sharer exists, and prepareShareImage reuses the screenshot taken
	 * 300 ms after load if there is one, or takes it now.
	 */
	private void showShareDialog() {
		initShare();

		prepareShareImage();

		oneKeyShare.setImagePath(shareImagePath);
		oneKeyShare.show(this);
	}

	private void initShare() {
		// Set up only once; url is read here, so a later change of url does not reach the sharer's
		// links.
		if (oneKeyShare == null) {
			ShareSDK.initSDK(this);
			oneKeyShare = new OnekeyShare();
			oneKeyShare.disableSSOWhenAuthorize();
			oneKeyShare.setNotification(R.drawable.ic_launcher,
					getString(R.string.app_name));
			oneKeyShare.setTitleUrl(url);
			oneKeyShare.setUrl(url);
			oneKeyShare.setComment("");
			oneKeyShare.setSite(getString(R.string.app_name));
			oneKeyShare.setSiteUrl(url);
		}
	}

	private void prepareShareImage() {
		// The screenshot is taken once and scaled with 400 and 320, and the file name comes from
		// the page url through CMyEncrypt.getShortUrl; once a bitmap and path exist neither step
		// repeats, so later shares reuse the first capture.
		if (shareBitmap == null) {
			shareBitmap = ImageUtil.scaleBitmap(
					ImageUtil.captureView(webView), 400, 320);
		}

		if (StringUtils.isEmpty(shareImagePath)) {
			shareImagePath = ImageUtil.saveBitmap(
					CMyEncrypt.getShortUrl(url), shareBitmap);
		}
	}
}

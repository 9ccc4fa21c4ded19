/*
 * Runs a third-party login inside an embedded WebView. The intent's "weibotype" extra chooses an
 * authorize URL and a SinaListener with login type 1 or 2. The WebView loads that URL behind a
 * progress dialog. WebClient watches each navigation, and a URL containing "User/SnsCallBack" goes
 * to handleRedirectUrl, which parses it into a Bundle and routes it to the listener by Status. On
 * success the listener stores the WebView cookie, then either sends an account-less user to
 * ChangeForThirdUserActivity or saves the session on a background thread and finishes. Both
 * WebView hooks share the redirected flag so that, after one success, callback URLs are no longer
 * handled.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.HttpClientUtil;
import unnamed.LogUtil;
import unnamed.LoginCookieManager;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.UserManager;
import unnamed.UserSessionStore;
import unnamed.WeiboError;
import unnamed.WeiboException;
import unnamed.WeiboListener;

/**
 * 微博登录页面
 */
public class LoginWeiboActivity extends ActivityBase {
	/**
	 * Chosen in initLoginView by login type; handleRedirectUrl reports every parsed callback to
	 * it.
	 */
	private WeiboListener weiboListener;
	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * Authorize URL loaded first; onPageFinished also uses it as a prefix to decide when the
	 * WebView becomes visible.
	 */
	private String requestUrl;

	// 标记：回调地址是否已经处理
	private boolean redirected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_weibo);

		initLoginView();
	}

	/*
	 * 初始化标题栏和webview
	 */
	private void initLoginView() {
		// "sina" gives type 1 with the second authorize URL, and "qq" gives type 2 with
		// getWeiboAuthorizeUrl. For any other value or a missing extra, finish() only marks the
		// activity to close, so the rest of this method still runs with weiboListener and
		// requestUrl left null.
		final String weibotype = getIntent().getStringExtra("weibotype");

		TextView midTitle = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		if ("sina".equals(weibotype)) {
			midTitle.setText(getResources()
					.getString(R.string.login_btn_sina_login));
			// Both types use SinaListener; the int only selects the success message and is passed
			// on as LoginType.
			weiboListener = new SinaListener(1);
			requestUrl = UserService.getInstance().getSecondWeiboAuthorizeUrl();
		} else if ("qq".equals(weibotype)) {
			midTitle.setText(getResources().getString(R.string.login_btn_qq_login));
			weiboListener = new SinaListener(2);
			requestUrl = UserService.getInstance().getWeiboAuthorizeUrl();
		} else {
		    // 无效类型
		    finish();
		}
		LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "Request URL:" + requestUrl);

		LinearLayout leftButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginWeiboActivity.this.finish();
			}
		});

		// Runs before initWebView, so the cookie sync happens before the WebView's first load.
		LoginCookieManager.getInstance().syncCookies(getApplication());
		
		initWebView();
	}

	private void initWebView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("Loading...");
		// For an unknown weibotype finish() has already been called, so this check keeps the
		// dialog from being shown over a closing activity.
		if(!isFinishing()){
			progressDialog.show();
		}
		
		webView = (WebView) findViewById(R.id.wv_weibo_login);
		// Stays hidden until onPageFinished reports a URL that does not start with requestUrl, so
		// the dialog covers the authorize page's own loads.
		webView.setVisibility(View.INVISIBLE);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebClient());
		webView.loadUrl(requestUrl);
	}

	@Override
	protected void onBroadcastReceived(String action, Object mode) {
		LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(),
				"Login processBroadReceiver action:" + action + " data: " + mode + " ,parent:" + getParent());

		// Also reached directly from SinaListener.onComplete with this same action and mode;
		// action must be non-null because equals is called on it.
		if (action.equals("action.userRegister")
				&& "register".equals(mode)) {
			finish();
		}
	}

	/**
	 * 处理重定向URL
	 */
	private void handleRedirectUrl(WebView view, String url) {
		// Only the "Status" and "message" keys decide the branch; on success the whole Bundle is
		// handed to onComplete.
		Bundle values = HttpClientUtil.parseCallbackUrl(url);

		String statusCode = values.getString("Status");
		String message = values.getString("message");
		LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "Status Code:" + statusCode);
		
		// Success needs Status "1" and an empty message; "1" with a message falls to the last
		// branch. "0" goes to onError. Any other status, including a missing or non-numeric one,
		// goes to onWeiboException.
		if ("1".equals(statusCode) && StringUtils.isEmpty(message)) {
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "handleRedirectUrl: " + values);
			weiboListener.onComplete(values);
			// Set only on success, so after a failed callback a later callback URL is still
			// processed.
			redirected = true;
		} else if ("0".equals(statusCode)){
			// This branch requires Status "0", so Integer.valueOf yields 0 here.
			weiboListener.onError(new WeiboError(message, Integer.valueOf(statusCode), url));
		} else {
			int code;
			try {
				// For example, Status "2" gives code 2, while a missing Status (null) or "abc"
				// throws NumberFormatException and gives -1.
				code = Integer.parseInt(statusCode);
			} catch (NumberFormatException e) {
				code = -1;
			}
			weiboListener.onWeiboException(new WeiboException(message, code));
		}
	}

	class WebClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from navigating by itself, so every URL that is not a
		 * callback is loaded explicitly with loadUrl to keep browsing working.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "Redirect URL: " + url);
			// The error-callback prefix closes the screen, but the checks below still run for the
			// same URL.
			if(url.startsWith("http://api.login.example/PMH/User/RRLoginCallBack?error")) {
				progressDialog.dismiss();
				finish();
			}  
			
			// Once redirected is true, callback URLs fall to the else branch and load like any
			// other page.
			if (url.contains("User/SnsCallBack") && !redirected) {
				handleRedirectUrl(view, url);
				progressDialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "onPageStarted URL: " + url);

			// The callback URL is also handled here until `redirected` is set, so one
			// callback can reach handleRedirectUrl from both hooks. The load is stopped so the
			// callback page itself is never shown.
			if (url.contains("User/SnsCallBack")) {
				LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(),
						"handleRedirectUrl");
				if (!redirected) {
					handleRedirectUrl(view, url);
				}
				view.stopLoading();
				progressDialog.dismiss();

			} else {
				// Pages other than the callback show the dialog again if it was dismissed, unless
				// the activity is closing.
				super.onPageStarted(view, url, favicon);
				if (!progressDialog.isShowing() && !isFinishing()) {
					progressDialog.show();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			// A page whose URL starts with requestUrl keeps the WebView hidden and the dialog up;
			// the first finished page with another URL reveals it.
			if (!url.startsWith(requestUrl)) {
				webView.setVisibility(View.VISIBLE);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * A null title, as both listener error paths pass, gives an alert without a title.
	 */
	public static void showAlert(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.create().show();
	}

	/*
	 * 微博登录回调接口
	 */
	class SinaListener implements WeiboListener {
		/**
		 * 登录类型1：sina，2：qq
		 */
		private int loginType;

		public SinaListener(int loginType) {
			this.loginType = loginType;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil
					.logDebug(LoginWeiboActivity.class.getSimpleName(), "sinaWeiboListener onWeiboException... ");
			// The exception's message and code are not shown; both failure paths display the same
			// tip.
			showAlert(webView.getContext(), null, getResources().getString(
					R.string.login_error_tip_fail));
		}

		@Override
		public void onError(WeiboError e) {
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "sinaWeiboListener onError... ");

			showAlert(webView.getContext(), null, getResources().getString(
					R.string.login_error_tip_fail));
		}

		@Override
		public void onComplete(Bundle bundle) {
			// The keys UserId and UserAccount come from the callback URL parsed in
			// handleRedirectUrl.
			String userId = bundle.getString("UserId");
			String userAccount = bundle.getString("UserAccount");
			// 登录成功后，缓存新的session值到cookie中
			final String cookie = LoginCookieManager.getInstance().getCookies(getApplication());
			// The cookie read from the WebView store is saved under resolveDomain's domain, and
			// the same value later becomes SessionID.
			LoginCookieManager.getInstance().saveCookieEntry(LoginCookieManager.getInstance().resolveDomain(), cookie);
			LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(),
					"cookie ------>" + (cookie == null ? "null" : "***"));

			if (loginType == 1) {
				LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), "sina  onComplete 登录成功！userId:" + userId
						+ " userAccount:" + userAccount);
				showMessage(LoginWeiboActivity.this, getString(R.string.analy_login_blog_success));
			} else {
				LogUtil.logDebug(LoginWeiboActivity.class.getSimpleName(), " qq onComplete 登录成功！userId:" + userId
						+ " userAccount:" + userAccount);
				showMessage(LoginWeiboActivity.this, getString(R.string.analy_login_QQ_success));
			}

			// An empty account sends the UserId and LoginType to ChangeForThirdUserActivity and
			// closes this screen; otherwise the session is set up off the main thread.
			if (StringUtils.isEmpty(userAccount)) {
				Intent intent = new Intent(LoginWeiboActivity.this,
						ChangeForThirdUserActivity.class);
				intent.putExtra("UserId", userId);
				intent.putExtra("LoginType", loginType);
				LoginWeiboActivity.this.startActivity(intent);
				LoginWeiboActivity.this.finish();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Cleared first, so the user info fetched next does not mix with what was
						// stored before.
						UserSessionStore.clearUserInfo();

						// 获取用户信息
						if (!UserService.getInstance().updateLocalUserInfo()) {
							// A second attempt runs only if the first returns false, and its
							// result is not checked.
							UserService.getInstance().updateLocalUserInfo();
						}

						// 设置本地设置，登录方式，Cookie
						UserSessionStore.saveSessionState(
								"LoginType", loginType);
						// cookie was read on the main thread before the thread started and is
						// captured as final.
						UserSessionStore.saveSessionState(
								"SessionID", cookie);
						UserManager.setLoggedIn(true);

						// Called directly on this background thread, not sent as a broadcast; the
						// action and mode match the check that finishes the activity.
						onBroadcastReceived("action.userRegister", "register");
					}
				}).start();
			}
		}
	}
}

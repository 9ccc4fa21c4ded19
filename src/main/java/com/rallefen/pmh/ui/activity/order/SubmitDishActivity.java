/*
 * Collects a diner's name, salutation, phone number and SMS verification code, then submits the
 * dish order carried in the launching Intent and opens the order detail screen. onCreate reads the
 * Intent, binds views and listeners and registers an SMS content observer; onResume reloads the
 * current user and pre-fills the fields, either from the user or from static fields on
 * OrderDishesActivity that finish() writes back. Verification-code requests run in VerifyCodeTask
 * and start the shared SmsCountdown on success. Order submission runs on AsyncTaskRunner, and its
 * outcome reaches messageHandler as message 5 or 6. isRequesting is shared by the code request and
 * the submit click.
 */
package com.rallefen.pmh.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.OrderInfoViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.ui.activity.shop.OrderDishesActivity;
import com.rallefen.pmh.widget.EnbaleButton;

import unnamed.AsyncTaskRunner;
import unnamed.DensityUtil;
import unnamed.ItemData;
import unnamed.JumpFlags;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ShopBookService;
import unnamed.SmsCodeObserver;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.TitleBarHelper;

/**
 * 点菜发送验证码页面
 */
@SuppressLint("HandlerLeak")
public class SubmitDishActivity extends ActivityBase implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Set true inside VerifyCodeTask's background work and reset when its result is handled; while
	 * true, both the submit click and new code requests are ignored.
	 */
	private boolean isRequesting;
	private UserViewModel user;
	private OrderedInfoViewModel orderedInfo;
	private OrderInfoViewModel orderInfo;
	private LoadingDialog loadingDialog;

	private String shopId;
	private String shopName;

	private LinearLayout backButton;
	private LinearLayout loginInfoLayout;
	private TextView titleText;
	private RadioGroup bindGroup;
	private RadioButton bindRadio1;
	private RadioButton bindRadio2;
	private RelativeLayout bookLayout;
	private TextView bookText;
	private EditText phoneInput;
	private EditText verifyCodeInput;
	private EditText nameInput;
	private EnbaleButton getVerifyCodeButton;
	/**
	 * The three filled flags are kept current by the text watchers and combined by
	 * updateSubmitEnabled.
	 */
	private boolean isNameFilled;
	private boolean isPhoneFilled;
	private boolean isVerifyCodeFilled;
	private String userName;
	/**
	 * Sent to doOrder; onCheckedChanged writes 0 for rb_order_bind_1 and 1 for rb_order_bind_2, so
	 * it follows whichever radio fillUserInfo or the user checks.
	 */
	private int sex = 1;
	private String phoneNumber;
	/**
	 * Recomputed on each submission from whether orderedInfo already has an online order id, then
	 * passed to the detail screen.
	 */
	private boolean isForChange;
	private String verifyCode;
	/**
	 * When the countdown ends, the code button is re-enabled, but only if it is still disabled.
	 */
	private SmsCountdown.CompleteListener countdownCallback = new SmsCountdown.CompleteListener() {

		@Override
		public void onComplete() {
			if (!getVerifyCodeButton.isEnabled()) {
				getVerifyCodeButton.setEnabled(true);
			}

		}
	};
	// 传给短信验证码观察者的Handler
	public Handler handler = new Handler() {
	};

	/**
	 * Created in initContentObserver and unregistered in onDestroy.
	 */
	private SmsCodeObserver contentObserver;

	public void initContentObserver() {
		// Needs verifyCodeInput already bound, so onCreate calls this after initView; descendants
		// of SmsCodeObserver.smsUri are observed too, because true is passed as
		// notifyForDescendants.
		contentObserver = new SmsCodeObserver(this, handler, verifyCodeInput);

		getContentResolver().registerContentObserver(SmsCodeObserver.smsUri,
				true, contentObserver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_bind_view);

		// The order matters: the Intent data (shopName) must be loaded before initView sets the
		// title, and the views must exist before setListeners and initContentObserver use them.
		loadIntentData();
		initTitle();
		initView();
		setListeners();
		initContentObserver();
	}

	/**
	 * 加载Intent传递的数据
	 */
	private void loadIntentData() {
		loadingDialog = new LoadingDialog(this, true);
		user = UserService.getInstance().getCurrentUser();

		Intent intent = getIntent();
		if (intent != null) {
			orderedInfo = (OrderedInfoViewModel) intent
					.getSerializableExtra("jump_ordered_info_viewmodel");
			shopName = intent.getStringExtra("jump_shop_name");
			shopId = intent.getStringExtra("jump_shop_id");
			// The serialized order info, shop id and shop name are all required; if any is missing
			// or empty, the screen closes.
			if (orderedInfo == null || StringUtils.isEmpty(shopId)
					|| StringUtils.isEmpty(shopName)) {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 关闭loading 对话框
	 */
	private void dismissLoading() {
		stopCallback(loadingDialog);
	}

	private void initView() {
		findViews();
	}

	/**
	 * 查找View
	 */
	private void findViews() {
		backButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		loginInfoLayout = (LinearLayout) findViewById(R.id.v_login_info);
		getVerifyCodeButton = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
		// Swaps the button background whenever its enabled state changes, so disabling it during a
		// countdown also greys it out.
		getVerifyCodeButton.setOnEnableListener(new EnbaleButton.EnableListener() {
			@Override
			public void onEnabled() {
				getVerifyCodeButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.btn_login_selector));
			}

			@Override
			public void onDisabled() {
				getVerifyCodeButton
						.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.border_radius_drawable_login_disable));
			}
		});
		// A countdown started by an earlier instance of this screen keeps running in SmsCountdown,
		// so the new button is bound to it rather than re-enabled.
		if (SmsCountdown.isRunning()) {
			SmsCountdown.bindButton(getVerifyCodeButton);
		} else {
			getVerifyCodeButton.setEnabled(true);
		}

		bindGroup = (RadioGroup) findViewById(R.id.rd_order_bind);
		bindRadio1 = (RadioButton) findViewById(R.id.rb_order_bind_1);
		bindRadio2 = (RadioButton) findViewById(R.id.rb_order_bind_2);
		bookLayout = (RelativeLayout) findViewById(R.id.rv_book);
		bookText = (TextView) findViewById(R.id.tv_book);
		phoneInput = (EditText) findViewById(R.id.edt_telphone_input);

		verifyCodeInput = (EditText) findViewById(R.id.edt_enter_verify_code);

		nameInput = (EditText) findViewById(R.id.edt_order_bind_name);
		
		//手动输入信息位置显示返回按钮
		backButton.setVisibility(View.VISIBLE);
		if (titleText != null && !StringUtils.isEmpty(shopName)) {
			titleText.setText(shopName);
		}

		DensityUtil.show(verifyCodeInput);
		DensityUtil.show(getVerifyCodeButton);

		bookText.setText(getString(R.string.submit));

		// Names are limited to 6 characters and must pass nameFilter.
		nameInput.setFilters(new InputFilter[] {
				nameFilter,
				new InputFilter.LengthFilter(6) });

		// The watchers are added before the first updateSubmitEnabled, so later text changes,
		// including those made by fillUserInfo, keep the submit area in sync.
		addTextWatchers();
		updateSubmitEnabled();
	}

	private void addTextWatchers() {
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					isVerifyCodeFilled = true;
				} else {
					isVerifyCodeFilled = false;
				}

				updateSubmitEnabled();
			}
		});

		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					isPhoneFilled = true;
				} else {
					isPhoneFilled = false;
				}

				updateSubmitEnabled();
			}
		});

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					isNameFilled = true;
				} else {
					isNameFilled = false;
				}

				updateSubmitEnabled();
			}
		});
	}

	private void updateSubmitEnabled() {
		// Only visible inputs count. For example, if the code field is hidden and the name and
		// phone fields are filled, enabled stays true even though isVerifyCodeFilled is false.
		boolean enabled = true;

		if (verifyCodeInput != null
				&& verifyCodeInput.getVisibility() == View.VISIBLE) {
			enabled &= isVerifyCodeFilled;
		}

		if (nameInput != null && nameInput.getVisibility() == View.VISIBLE) {
			enabled &= isNameFilled;
		}

		if (phoneInput != null && phoneInput.getVisibility() == View.VISIBLE) {
			enabled &= isPhoneFilled;
		}

		bookLayout.setEnabled(enabled);
	}

	/**
	 * An inserted chunk is rejected whole if any of its characters is neither Chinese nor a
	 * letter. Pasting "Li3" fails on '3', so "" replaces the entire insertion; returning null
	 * keeps the input as typed.
	 */
	private InputFilter nameFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 循环判断source
			for (int i = start; i < end; i++) {
				char charTo = source.charAt(i);
				if (!StringUtils.isChineseChar(charTo)
						&& !Character.isLetter(charTo)) {
					return "";
				}
			}

			return null;
		}
	};

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		TitleBarHelper.setTitle(this, getResources().getString(R.string.book_check_activity_name));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is re-read on every resume, so returning from the login screen updates the
		// login entry and the pre-filled fields.
		user = UserService.getInstance().getCurrentUser();
		updateLoginInfoVisibility();
		fillUserInfo();
	}

	/**
	 * 更新登录入口的可见性
	 */
	private void updateLoginInfoVisibility() {
		if (loginInfoLayout != null) {
			if (user != null && user.UserInfo != null
					&& !StringUtils.isEmpty(user.UserInfo.UserId)) {
				// INVISIBLE hides the login entry but keeps its space in the layout.
				loginInfoLayout.setVisibility(View.INVISIBLE);
			} else {
				loginInfoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 填充用户信息到输入框
	 */
	private void fillUserInfo() {
		String realName = "";
		int userSex = 0;
		if (user != null) {
			realName = user.RealName;
			userSex = user.Sex;
		}

		if (bindRadio2 != null) {

			// Sex values 1, 2 and -1 check rb_order_bind_2, and anything else checks
			// rb_order_bind_1. With no user, userSex stays 0, so rb_order_bind_1 is checked and
			// onCheckedChanged sets sex to 0.
			if (1 == userSex
					|| 2 == userSex
					|| -1 == userSex) {
				bindRadio2.setChecked(true);
			} else {
				bindRadio1.setChecked(true);
			}
		}

		if (phoneInput != null && verifyCodeInput != null && nameInput != null) {
			// The account's real name takes priority over the name cached in pendingDishRemark by
			// an earlier exit.
			if (!StringUtils.isEmpty(realName)) {
				nameInput.setText(realName);
				DensityUtil.setCursorToEnd(nameInput);
				DensityUtil.show(nameInput);
			} else if (StringUtils
					.isEmpty(OrderDishesActivity.pendingDishRemark) == false) {
				// 检查输入框中是否有上次退出时保存的预定信息，如果有的话则填充
				nameInput.setText(OrderDishesActivity.pendingDishRemark);
			}
			if (StringUtils.isEmpty(OrderDishesActivity.pendingDishId) == false) {
				phoneInput.setText(OrderDishesActivity.pendingDishId);
				DensityUtil.setCursorToEnd(phoneInput);
				DensityUtil.show(phoneInput);
			}
			// Without a logged-in user who has a mobile number, the code field and button are
			// shown and the cached pendingDishName text is restored. Otherwise the fields are
			// hidden and the screen returns RESULT_OK and closes at once.
			if (user == null
					|| StringUtils.isEmpty(user.UserInfo.UserId)
					|| StringUtils.isEmpty(user.UserInfo.Mobile)) {
				if (StringUtils.isEmpty(OrderDishesActivity.pendingDishName) == false) {
					verifyCodeInput
							.setText(OrderDishesActivity.pendingDishName);
					DensityUtil.setCursorToEnd(verifyCodeInput);
				}
				DensityUtil.show(verifyCodeInput);
				DensityUtil.show(getVerifyCodeButton);
			} else {
				verifyCodeInput.setText("");
				DensityUtil.hide(verifyCodeInput);
				DensityUtil.hide(getVerifyCodeButton);
				setResult(RESULT_OK);
				finish();
			}
		}
		updateSubmitEnabled();
	}

	/**
	 * 设置控件监听器
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
		loginInfoLayout.setOnClickListener(this);
		bookLayout.setOnClickListener(this);
		getVerifyCodeButton.setOnClickListener(this);
		bindGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 提交点菜
	 */
	private void submitOrder() {
		// Checks connectivity before showing the loading dialog, so the dialog never appears for
		// an offline attempt.
		if (NetworkUtil.isNetworkAvailable() == false) {
			showMessage(this.getString(R.string.network_is_not_available));
			return;
		}

		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		new AsyncTaskRunner().execute(this, new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				return submitOrderRequest();
			}

			@Override
			public void onError(ItemData errorResult) {
				handleError((ApiResponse) errorResult);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleSuccess((ApiResponse) result);
			}

			public void handleSuccess(ApiResponse result) {
				// Both outcomes go through messageHandler as what=5 (success) or what=6 (error)
				// instead of touching views in the callback.
				sendResultMessage(5, result);
			}

			public void handleError(ApiResponse result) {
				sendResultMessage(6, result);
			}

			public ApiResponse submitOrderRequest() {
				// userName and sex come from fields that validateInput and onCheckedChanged set
				// before submission, while phone and code are read fresh from the inputs.
				isForChange = !StringUtils.isEmpty(orderedInfo.getOnlineOrderId());
				return ShopBookService.getInstance().doOrder(orderedInfo,
						phoneInput.getText().toString(),
						verifyCodeInput.getText().toString(), userName, sex,
						true);
			}
		});
	}

	/**
	 * 发送异步执行结果消息
	 * 
	 * @param messageType
	 * @param result
	 */
	private void sendResultMessage(int messageType, ApiResponse result) {
		Message msg = messageHandler.obtainMessage(messageType, result);
		messageHandler.sendMessage(msg);
	}

	/**
	 * 异步消息接收处理Handler对象
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ApiResponse result = (ApiResponse) msg.obj;
			switch (msg.what) {
			case 5:
				if (result != null) {
					// A null response still counts as success here; orderInfo then keeps its
					// previous value, and navigateToDetail returns early if it has no online order
					// id.
					orderInfo = (OrderInfoViewModel) result.data;
				}
				// Dereferences the static DishListActivityGroup.instance, so that group must still
				// exist when an order succeeds.
				DishListActivityGroup.instance.setSpecialLimitEnabled(true);
				dismissLoading();
				if (!isFinishing()) {
					navigateToDetail();
				}
				break;
			case 6:
				// The error is shown only while the activity is alive, but the dialog is dismissed
				// in every case.
				if (!isFinishing()) {
					showResultError(result);
				}
				dismissLoading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回上一页
	 */
	private void goBack() {
		showToast(R.string.btn_check_back);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed here and routed through goBack, which shows a toast before finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// 清楚异步消息队列
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public void finish() {
		// Every way of closing the screen, including the automatic finish in fillUserInfo, caches
		// the current inputs first.
		saveInputToCache();
		super.finish();
	}

	/**
	 * 验证用户名、手机、验证码等
	 */
	private boolean validateInput() {
		if (phoneInput == null && verifyCodeInput == null) {
			return false;
		}
		verifyCode = verifyCodeInput.getText().toString();
		phoneNumber = phoneInput.getText().toString();

		userName = nameInput.getText().toString();
		// A name made only of whitespace is rejected as well as an empty one.
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(userName.trim())) {
			showMessage(this.getString(R.string.login_error_tip_name_error));
			return false;
		}
		if (!StringUtils.isEmpty(phoneNumber)) {
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				// 手机号码格式不正确
				showMessage(this.getString(R.string.login_error_tip_mobile_error));
				return false;
			}
		} else {
			showMessage(this.getString(R.string.login_error_tip_mobile_error));
			return false;
		}
		// A code is required whenever there is no logged-in user id or the code field is visible;
		// a logged-in user with the field hidden may submit without one.
		if (user == null || StringUtils.isEmpty(user.UserInfo.UserId)
				|| verifyCodeInput.getVisibility() == View.VISIBLE) {
			if (StringUtils.isEmpty(verifyCode)) {
				showMessage(this.getString(R.string.ordering_baseinfor_verify_code));
				return false;
			}
		}

		return true;
	}

	/**
	 * 保存姓名/手机号码到缓存，方便下次输入
	 */
	private void saveInputToCache() {
		if (phoneInput != null) {
			// The phone text is cached when a user is logged in, even if it is empty; for a guest
			// with an empty phone, the cache is cleared to null.
			if ((user != null && !StringUtils.isEmpty(user.UserInfo.UserId))
					|| !"".equals(phoneInput.getText().toString())) {
				OrderDishesActivity.pendingDishId = phoneInput.getText()
						.toString();
			} else {
				OrderDishesActivity.pendingDishId = null;
			}
		}
		if (verifyCodeInput != null) {
			OrderDishesActivity.pendingDishName = verifyCodeInput.getText()
					.toString();
		}
		if (nameInput != null) {
			OrderDishesActivity.pendingDishRemark = nameInput.getText()
					.toString();
		}
	}

	private void checkAndSubmit() {
		if (!validateInput()) {
			return;
		}

		submitOrder();
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		// The click handling runs inside postDedupedMessage, keyed by this class name with a value
		// of 2000, and the id is captured as final for the callback.
		postDedupedMessage("SubmitDishActivity", 2000, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				switch (viewId) {
				case R.id.rv_book:
					if (isRequesting) {
						return;
					}
					// Each tap on the submit area shows a toast, then validates the inputs and
					// submits only if they pass.
					showToast(R.string.btn_check_submit);
					checkAndSubmit();
					break;
				case R.id.tv_login:
					jumpToLogin();
					break;
				case R.id.btn_get_verify_code:
					// Only emptiness is checked before asking for a code; the mobile-number format
					// is checked only at submit time.
					String mobileNo = "";
					if (phoneInput != null) {
						mobileNo = phoneInput.getText().toString();
					}
					if (StringUtils.isEmpty(mobileNo)) {
						showMessage(getString(R.string.login_error_tip_mobile_error));
						return;
					}
					requestVerifyCode(mobileNo);
					break;

				case R.id.title_with_back_title_btn_left:
					goBack();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * 跳转到登录界面
	 */
	private void jumpToLogin() {
		new AsyncTaskRunner().jumpToLogin(this, null, JumpFlags.JumpType.From_GetData_Type);
	}

	/**
	 * 请求验证码
	 * 
	 * @param mobile
	 */
	private void requestVerifyCode(String mobile) {
		// The loading dialog is shown and the task started only when no request is in flight.
		if (!isRequesting) {
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
			// The String[] becomes the varargs array itself, which is why doInBackground can cast
			// params straight back to String[].
			new VerifyCodeTask().execute(new String[] { mobile });
		}
	}

	class VerifyCodeTask extends AsyncTask {
		protected ApiResponse requestCode(String... mobile) {
			isRequesting = true;
			ApiResponse result = null;
			// With no number passed, null is returned, and handleResult then only dismisses the
			// loading dialog and clears isRequesting.
			if (mobile.length == 0) {
				return result;
			}
			String mobileNo = mobile[0];
			// The phone number is sent to UserService.getResetVerifyCode together with the fixed
			// argument "4".
			result = UserService.getInstance().getResetVerifyCode(mobileNo, "4");
			return result;
		}

		protected void handleResult(ApiResponse result) {
			super.onPostExecute(result);
			dismissLoading();
			// A status of "1" disables the button and starts the countdown; any other non-empty
			// status shows the server error; a null result or empty status shows nothing.
			if (result != null && !StringUtils.isEmpty(result.status)) {
				if (result.status.equals("1")) {
					getVerifyCodeButton.setEnabled(false);
					startCountdown();
				} else {
					dismissLoading();
					if (!isFinishing()) {
						showResultError(result);
					}
				}
			}

			// Cleared on every path, so a failed request does not block later attempts.
			isRequesting = false;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return requestCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((ApiResponse) result);
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		SmsCountdown.start(SubmitDishActivity.this, getVerifyCodeButton,
				countdownCallback);
	}

	/**
	 * 请求成功后跳转到点菜订单详情界面
	 */
	private void navigateToDetail() {
		LogUtil.logDebug("aaa", "验证码提交点菜成功");
		// Navigation needs the server's online order id plus the shop id and name from the Intent;
		// without them, the screen stays open.
		if (orderInfo == null
				|| StringUtils.isEmpty(orderInfo.getOnlineOrderId())) {
			LogUtil.logDebug("SubmitDishActivity", "点菜提交后服务器返回数据错误");
			return;
		}

		if (StringUtils.isEmpty(shopId) || StringUtils.isEmpty(shopName)) {
			return;
		}

		Intent intent = new Intent(this, DishListDetailActivity.class);
		intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 1);
		intent.putExtra("KEY_ONLINE_ORDER_ID", orderInfo.getOnlineOrderId());
		intent.putExtra("JUMP_FROM_IS_FOR_CHANGE", isForChange);
		intent.putExtra("jump_shop_id", shopId);
		intent.putExtra("jump_shop_name", shopName);
		startActivity(intent);
		// finish() runs saveInputToCache, which re-caches the phone and code, so the two cache
		// fields are cleared after it to drop them; the name cached in pendingDishRemark is kept.
		finish();

		// 清除缓存数据
		OrderDishesActivity.pendingDishId = null;
		OrderDishesActivity.pendingDishName = null;

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_order_bind_1:
			sex = 0;
			break;
		case R.id.rb_order_bind_2:
			sex = 1;
			break;
		default:
			break;
		}
	}

}

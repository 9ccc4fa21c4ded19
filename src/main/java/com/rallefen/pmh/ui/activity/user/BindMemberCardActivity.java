/*
 * Lets the user bind a member card by entering a mobile number and an SMS verification code.
 * Clicks go through the base class's postDedupedMessage and then to one of three actions: back,
 * request a code, or submit the binding. Requesting a code and submitting each run an AsyncTask
 * that calls UserService off the UI thread and handles the ApiResponse on it. Both actions share
 * the isRequesting flag, so only one request runs at a time. The code button's enabled state
 * follows SmsCountdown, and the title-bar "complete" button is enabled only while both fields hold
 * text.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.widget.EnbaleButton;

import unnamed.ApiResponse;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.UserService;

public class BindMemberCardActivity extends ActivityBase implements
		View.OnClickListener {
	private View mRootView;
	private EditText mEdtPhoneNumber;
	private EditText mEdtVerifyCode;
	private EnbaleButton mBtnGetVerifyCode;
	private LinearLayout mBtnLeft;
	private LinearLayout mBtnIsComplete;
	private TextView mTitleLeft;
	private TextView mMidTitle;
	private LoadingDialog mBindMemberCardLoadingDialog;
	/**
	 * Shared by VerifyCodeTask and BindCardTask. It is set true just before either task starts and
	 * reset in that task's result handler, so a second tap on either button is ignored until the
	 * first request answers.
	 */
	private boolean isRequesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = LayoutInflater.from(this).inflate(
				R.layout.membercard_bind_mobile, null);
		setContentView(mRootView);
		LogUtil.logDebug("BindMemberCardActivity",
				"BindMemberCardActivity onCreate...");
		// Order matters: findviews fills the fields that every later step uses. addListener runs
		// after initData, so filling in the stored mobile number does not fire the watchers, and
		// the complete button stays disabled until the user types.
		findviews();
		initTitleBar();
		setListener();
		initData();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImeUtil.setSoftInputVisible(this);
	}

	// 初始化界面控件
	private void findviews() {
		mBindMemberCardLoadingDialog = new LoadingDialog(this, true);
		mBtnLeft = (LinearLayout) mRootView.findViewById(R.id.title_with_back_title_btn_left);
		mTitleLeft = (TextView) mRootView.findViewById(R.id.tv_title_with_right);
		mMidTitle = (TextView) mRootView.findViewById(R.id.title_with_back_title_btn_mid);
		mEdtPhoneNumber = (EditText) mRootView.findViewById(R.id.edt_telphone_input);
		mEdtVerifyCode = (EditText) mRootView.findViewById(R.id.edt_enter_verify_code);
		mBtnGetVerifyCode = (EnbaleButton) mRootView.findViewById(R.id.btn_get_verify_code);
		// Looked up on the activity rather than on mRootView; this works because mRootView is
		// already the content view.
		mBtnIsComplete = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mTitleLeft.setText(R.string.btn_text_complete);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleLeft.setTextColor(getResources().getColorStateList(R.color.normal_white_pressed_half_green_disable_half_white));
		// Starts disabled; only the text watchers in addListener enable it.
		mBtnIsComplete.setEnabled(false);
		mMidTitle.setText(getString(R.string.membercard_bind));
		// Swaps the background drawable whenever the button is enabled or disabled, so its look
		// tracks its state.
		mBtnGetVerifyCode.setOnEnableListener(new EnbaleButton.EnableListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onEnabled() {
				mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onDisabled() {
				mBtnGetVerifyCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));
			}
		});
		mBtnIsComplete.setVisibility(View.VISIBLE);
	}

	// 设置监听器
	private void setListener() {
		mBtnLeft.setOnClickListener(this);
		mBtnGetVerifyCode.setOnClickListener(this);
		mBtnIsComplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Captured as final because the switch runs later, inside the ClickAction passed to
		// postDedupedMessage.
		final int viewId = v.getId();
		postDedupedMessage("BindMemberCardActivity", 1000, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				switch (viewId) {
					case R.id.title_with_back_title_btn_left :
						finish();
						break;
					case R.id.btn_get_verify_code :
						requestVerifyCode();
						break;
					case R.id.title_with_back_title_btn_right :
						submitBinding();
						break;
					default :
						break;
				}
			}
		});
	}

	/**
	 * 加载本地数据
	 */
	private void initData() {
		UserViewModel user = UserService.getInstance().getCurrentUser();
		// Prefills the number only when the stored mobile is neither "0" nor empty, then moves
		// focus to the code field.
		if (user != null && user.UserInfo != null && !"0".equals(user.UserInfo.Mobile)
				&& !StringUtils.isEmpty(user.UserInfo.Mobile)) {
			LogUtil.logDebug("BindMemberCardActivity", "bind loacl userinfo()...");
			mEdtPhoneNumber.setText(user.UserInfo.Mobile);
			focusInput(mEdtVerifyCode);
		}
		// The button is disabled first. If a countdown is still running it is bound to that
		// countdown, which leaves it disabled. Otherwise it is enabled at once.
		mBtnGetVerifyCode.setEnabled(false);
		if (SmsCountdown.isRunning()) {
			SmsCountdown.bindButton(mBtnGetVerifyCode);
		} else {
			mBtnGetVerifyCode.setEnabled(true);
		}
		// Registered in both cases, so the button is re-enabled when a countdown ends, whether it
		// started here or earlier.
		SmsCountdown.setCompleteListener(mButtonEnabler);
	}
	private void focusInput(EditText input) {
		input.setFocusable(true);
		input.requestFocus();
		input.setFocusableInTouchMode(true);
	}
	/**
	 * Re-enables the code button when a countdown completes. The same listener is passed to
	 * SmsCountdown.start in startCountdown.
	 */
	private SmsCountdown.CompleteListener mButtonEnabler = new SmsCountdown.CompleteListener() {
		@Override
		public void onComplete() {
			if (!mBtnGetVerifyCode.isEnabled()) {
				mBtnGetVerifyCode.setEnabled(true);
			}
		}
	};

	// 发送获取验证码请求
	private void requestVerifyCode() {
		LogUtil.logDebug("BindMemberCardActivity",
				"Buttom GetVerify is run...");
		if (!isRequesting) {

			// 输入检查
			if (0 == mEdtPhoneNumber.getText().length()
					|| !StringUtils.isMobileNumber(mEdtPhoneNumber.getText()
							.toString())) {
				showToast(getString(R.string.login_error_tip_mobile_error));
			} else {
				// 判断网络状态
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					isRequesting = true;
					String mobile = String.valueOf(mEdtPhoneNumber.getText());
					
					startCallback(mBindMemberCardLoadingDialog);
					// The mobile is trimmed before sending. The second element is passed unchanged
					// as the type argument of getResetVerifyCode.
					new VerifyCodeTask().execute(new String[] { mobile.trim(), "5" });
				}
			}
		}
	}

	private void startCountdown() {
		SmsCountdown.start(this, mBtnGetVerifyCode, mButtonEnabler);
	}

	class VerifyCodeTask extends AsyncTask<String, Object, ApiResponse> {
		String toGetMobile;

		@Override
		protected ApiResponse doInBackground(String... mobileAndType) {
			String mobile = mobileAndType[0];
			String type = mobileAndType[1];
			toGetMobile = mobile;
			ApiResponse response = UserService.getInstance()
					.getResetVerifyCode(toGetMobile, type);
			ApiResponse result = response;
			LogUtil.logDebug("BindMemberCardActivity", "getVerifyCode ResultCode: "
					+ result.status + " ResultObject:" + result.data);
			return result;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			showVerifyResult(result);
		}

		protected void showVerifyResult(ApiResponse result) {
			// Status "1" starts the SMS countdown. Any other status re-enables the button and
			// shows the error. Both paths clear isRequesting and stop the loading dialog.
			if (result.status.equals("1")) {
				startCountdown();
			} else {
				mBtnGetVerifyCode.setEnabled(true);
				showResultError(result);
			}
			isRequesting = false;
			stopCallback(mBindMemberCardLoadingDialog);
		}
	}

	@Override
	public void finish() {
		// Back and a successful bind both end in finish(), so the keyboard is hidden on either
		// exit.
		ImeUtil.hideSoftInput(this);

		super.finish();
	}

	private void addListener() {
		// The phone watcher and the code watcher mirror each other: complete is enabled only when
		// both fields are non-empty. For example, with a phone number typed and the code empty it
		// stays disabled; typing one code digit enables it, and deleting that digit disables it
		// again.
		mEdtPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() == 0
						|| mEdtVerifyCode.getText().length() == 0) {
					if (mBtnIsComplete.isEnabled()) {
						mBtnIsComplete.setEnabled(false);
					}
				} else {
					if (s.length() > 0 && !mBtnIsComplete.isEnabled()
							&& mEdtVerifyCode.getText().length() > 0) {
						mBtnIsComplete.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEdtVerifyCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				if (s.length() == 0
						|| mEdtPhoneNumber.getText().length() == 0) {
					if (mBtnIsComplete.isEnabled())
						mBtnIsComplete.setEnabled(false);
				} else {
					if (s.length() > 0 && !mBtnIsComplete.isEnabled()
							&& mEdtPhoneNumber.getText().length() > 0) {
						mBtnIsComplete.setEnabled(true);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Trims both values before calling verifyBindCardMobile. On status "1" it opens
	 * MyMemberCardActivity with IsFromBandMembercard set to true and finishes; otherwise it toasts
	 * result.data. Both paths clear isRequesting and dismiss the dialog.
	 */
	class BindCardTask extends AsyncTask<String, Object, ApiResponse> {
		String mobile;
		String verifyCode;

		@Override
		protected ApiResponse doInBackground(String... values) {
			return bindCard(values);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			showBindResult(result);
		}

		protected ApiResponse bindCard(String... values) {
			mobile = values[0].trim();
			verifyCode = values[1].trim();
			ApiResponse response = UserService.getInstance().verifyBindCardMobile(mobile,
					verifyCode);

			ApiResponse result = response;
			LogUtil.logDebug("BindMemberCardActivity", "BindCardMobile ResultCode: "
					+ result.status + " ResultObject:" + result.data);
			return result;
		}

		protected void showBindResult(ApiResponse result) {
			if (result.status.equals("1")) {
				Intent intent = new Intent(BindMemberCardActivity.this,
						MyMemberCardActivity.class);
				intent.putExtra("IsFromBandMembercard", true);
				startActivity(intent);
				finish();
			} else {
				showToast(result.data.toString());
			}
			isRequesting = false;
			mBindMemberCardLoadingDialog.dismiss();
		}
	}

	/**
	 * Checks run in order: no request in flight, valid mobile, non-empty code, network available.
	 * Only then are the dialog and the task started. The raw field text is passed on, and
	 * BindCardTask trims it.
	 */
	private void submitBinding() {
		if (!isRequesting) {
			// 输入检查
			if (0 == mEdtPhoneNumber.getText().length()
					|| !StringUtils.isMobileNumber(mEdtPhoneNumber.getText()
							.toString())) {
				showToast(getString(R.string.login_error_tip_mobile_error));
			} else if (mEdtVerifyCode.getText().length() == 0) {
				showToast(getString(R.string.login_error_tip_verify_isnull));
			} else {
				// 判断网络状态
				if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					isRequesting = true;
					String verifyCode = String.valueOf(mEdtVerifyCode.getText());
					String mmobile = mEdtPhoneNumber.getText().toString();
					mBindMemberCardLoadingDialog.show();
					new BindCardTask()
							.execute(new String[] { mmobile, verifyCode });
				}
			}
		}
	}
}

/*
 * Lets the user enter a new mobile number, request an SMS verification code for it, and submit the
 * number with the code to rebind it. requestVerifyCode checks the number and the network, fetches
 * a code in the background and, on success, starts SmsCountdown on the code button.
 * submitVerifyCode checks the input and runs VerifyCodeCorrectTask to check the code; only when
 * that returns status "1" does it chain a second background call to updateBindMobile and close the
 * screen. The shared submitting flag blocks a new request while either path is in flight. An
 * SmsCodeObserver is registered in onCreate and unregistered in onDestroy.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.widget.EnbaleButton;

import unnamed.LogUtil;
import unnamed.ImeUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.LoadingDialog;
import unnamed.AsyncTaskRunner;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.ItemData;
import unnamed.UserService;
import unnamed.SmsCodeObserver;
import unnamed.SmsCountdown;

/**
 * 修改或绑定手机号码界面
 */

public class ChangeBindMobileActivity extends ActivityBase implements View.OnClickListener {

	private EditText mobileInput;
	private EditText verifyCodeInput;
	private EnbaleButton verifyCodeButton;
	private LoadingDialog progressDialog;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so
	 * destroying an older screen cannot clear a newer one's reference; the bind-success handler
	 * finishes through it.
	 */
	public static ChangeBindMobileActivity instance = null;
	private LinearLayout rightTitleButton;
	/**
	 * Set when a code request or a submit starts, and reset by each success or error handler; both
	 * entry methods do nothing while it is true.
	 */
	private boolean submitting;
	private SmsCodeObserver contentObserver;
	/**
	 * Created when the activity is constructed, so it is tied to that thread's looper; it only
	 * serves as the handler given to SmsCodeObserver.
	 */
	public Handler handler = new Handler() {
	};
	/**
	 * Runs when the countdown ends and re-enables the code button that was disabled when the
	 * request started.
	 */
	private SmsCountdown.CompleteListener enableCallback = new SmsCountdown.CompleteListener() {

		public void onComplete() {
			if (!verifyCodeButton.isEnabled()) {
				verifyCodeButton.setEnabled(true);
			}
		}
	};

	/**
	 * Needs verifyCodeInput, so it must run after initViews; notifyForDescendants is true, so
	 * changes under child URIs of smsUri are reported too.
	 */
	public void registerObserver() {
		contentObserver = new SmsCodeObserver(this, handler, verifyCodeInput);
		getContentResolver().registerContentObserver(SmsCodeObserver.smsUri, true, contentObserver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug("ChangeBindMobileActivity", "ChangeBindMobileActivity onCreate...");
		instance = this;
		setContentView(R.layout.change_bind_mobile);
		initViews();
		bindTextWatchers();
		registerObserver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// contentObserver was created in onCreate, so it is never null here in the normal
		// lifecycle.
		getContentResolver().unregisterContentObserver(contentObserver);
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImeUtil.setSoftInputVisible(this);
	}

	private void initViews() {
		progressDialog = new LoadingDialog(this, true);
		LinearLayout leftTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		leftTitleButton.setVisibility(View.VISIBLE);
		leftTitleButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getString(R.string.my_paidui_change_bound_mobile_title));
		mobileInput = (EditText) findViewById(R.id.edt_telphone_input);
		verifyCodeButton = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
		verifyCodeButton.setOnEnableListener(new EnbaleButton.EnableListener() {

			public void onEnabled() {
				verifyCodeButton
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
			}

			public void onDisabled() {
				verifyCodeButton.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));
			}
		});
		verifyCodeInput = (EditText) findViewById(R.id.edt_enter_verify_code);
		rightTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView rightTitle = (TextView) findViewById(R.id.tv_title_with_right);
		rightTitle.setText(R.string.login_btn_submit);
		rightTitle.setTextColor(getResources().getColorStateList(
				R.color.normal_white_pressed_half_green_disable_half_white));
		// Submit starts disabled; the text watchers enable it once both fields hold text.
		rightTitleButton.setEnabled(false);
		verifyCodeButton.setOnClickListener(this);
		// If a countdown from an earlier visit is still running, the button stays disabled and is
		// handed to SmsCountdown; otherwise it is enabled at once.
		verifyCodeButton.setEnabled(false);
		if (SmsCountdown.isRunning()) {
			SmsCountdown.bindButton(verifyCodeButton);
		} else {
			verifyCodeButton.setEnabled(true);
		}
		// Registered in either case, so a countdown that ends while this screen is open re-enables
		// the button.
		SmsCountdown.setCompleteListener(enableCallback);
		rightTitleButton.setOnClickListener(this);
		LogUtil.logDebug("ChangeBindMobileActivity", "是否执行完");

	}

	public void onClick(final View v) {
		// Each click runs inside a ClickAction keyed by this class name and dispatched on the
		// clicked view's id.
		postDedupedMessage("ChangeBindMobileActivity", 300, new PdwActivityBase.ClickAction() {
			public void execute() {
				switch (v.getId()) {
				case R.id.title_with_back_title_btn_left:
					ImeUtil.hideSoftInput(ChangeBindMobileActivity.this);
					finish();
					break;
				case R.id.btn_get_verify_code:
					requestVerifyCode();
					break;
				case R.id.title_with_back_title_btn_right:
					submitVerifyCode();
					break;
				}
			}
		});
	}

	private void requestVerifyCode() {
		String mMobile = mobileInput.getText().toString().trim();
		LogUtil.logDebug("ChangeBindMobileActivity", "mMobile:" + mMobile);
		if (!submitting) {
			// 验证手机号码的合法性
			if (StringUtils.isEmpty(mMobile) || !StringUtils.isMobileNumber(mMobile)) {
				showMessage(getString(R.string.login_error_tip_mobile_error));
				return;
			}
			// 检查网络
			if (!NetworkUtil.isNetworkAvailable()) {
				showMessage(getString(R.string.network_is_not_available));
				return;
			}
			// The dialog, flag and disabled button are all set before the task starts, so a second
			// tap during the request finds submitting true and returns.
			startCallback(progressDialog);
			submitting = true;
			verifyCodeButton.setEnabled(false);
			AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
			asyncTaskRunner.start(this, true, new PushResultListener() {

				public ItemData onAsyncRun() {
					return fetchResult();
				}

				public void onError(ItemData itemData) {
					handleError((ApiResponse) itemData);
				}

				public void onSuccess(ItemData itemData) {
					handleSuccess((ApiResponse) itemData);
				}

				public void handleSuccess(ApiResponse result) {
					// The button is not re-enabled here; SmsCountdown owns it until the countdown
					// ends and enableCallback runs.
					SmsCountdown.start(ChangeBindMobileActivity.this, verifyCodeButton, enableCallback);
					stopCallback(progressDialog);
					submitting = false;
				}

				public void handleError(final ApiResponse result) {
					stopCallback(progressDialog);
					runOnUiThread(new Runnable() {
						public void run() {
							verifyCodeButton.setEnabled(true);
							// A server message is shown only when one exists and differs from the
							// generic error string, so a plain failure just re-enables the button.
							if (result.data != null && !result.data.equals(getString(R.string.error))) {
								LogUtil.logDebug("ChangeBindMobileActivity", "result" + result.data);
								showMessage(result.data.toString());
							}
							submitting = false;
						}
					});

				}

				public ApiResponse fetchResult() {
					// Reads the field again when the task runs and sends the trimmed text, matching
					// the check above.
					return UserService.getInstance().getRegisterVerifyCode(mobileInput.getText().toString().trim());
				}
			});

		}

	}

	private void bindTextWatchers() {
		mobileInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Submit is enabled only while both fields are non-empty: with mobile "138" and an
				// empty code it stays disabled, and typing "1" into the code enables it.
				if (s.length() == 0 || verifyCodeInput.getText().length() == 0) {
					if (rightTitleButton.isEnabled() == true) {
						rightTitleButton.setEnabled(false);
					}
				} else if (s.length() > 0 && rightTitleButton.isEnabled() == false
						&& verifyCodeInput.getText().length() > 0) {
					rightTitleButton.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the mobile watcher with the roles swapped, so editing either field
				// keeps the same rule.
				if (s.length() == 0 || mobileInput.getText().length() == 0) {
					if (rightTitleButton.isEnabled() == true) {
						rightTitleButton.setEnabled(false);
					}
				} else if (s.length() > 0 && rightTitleButton.isEnabled() == false
						&& mobileInput.getText().length() > 0) {
					rightTitleButton.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Each failed check shows a message and leaves submit enabled so the user can correct the
	 * input and tap again.
	 */
	private void submitVerifyCode() {
		String mVerifyCode = verifyCodeInput.getText().toString().trim();
		String mMobile = mobileInput.getText().toString().trim();
		if (!submitting) {
			if (StringUtils.isEmpty(mMobile) || !StringUtils.isMobileNumber(mMobile)) {
				showMessage(getString(R.string.login_error_tip_mobile_error));
				rightTitleButton.setEnabled(true);
				return;
			}
			if (StringUtils.isEmpty(mVerifyCode)) {
				showMessage(getString(R.string.login_error_tip_verify_isnull));
				rightTitleButton.setEnabled(true);
				return;
			}
			if (!NetworkUtil.isNetworkAvailable()) {
				showMessage(getString(R.string.network_is_not_available));
				rightTitleButton.setEnabled(true);
				return;
			}
			startCallback(progressDialog);
			submitting = true;
			// The dialog stays up and submitting stays true until handleResult or the chained
			// update handlers reset them.
			new VerifyCodeCorrectTask().execute();
		}

	}

	/**
	 * First step of the two-step submit: it checks the code, and handleResult starts the update
	 * only after a successful check.
	 */
	public class VerifyCodeCorrectTask extends AsyncTask<Void, Void, ApiResponse> {

		protected VerifyCodeCorrectTask() {
		}

		protected ApiResponse doInBackground(Void... params) {
			return checkVerifyCode(params);
		}

		protected void onPostExecute(ApiResponse result) {
			handleResult(result);
		}

		protected ApiResponse checkVerifyCode(Void... params) {
			ApiResponse result = UserService.getInstance().checkVerifyCode(
					mobileInput.getText().toString().trim(), verifyCodeInput.getText().toString().trim());
			LogUtil.logDebug("ChangeBindMobileActivity", "校正验证码得到的result:" + result.status + result.data);
			return result;
		}

		protected void handleResult(ApiResponse result) {
			// Only status "1" counts as a correct code; any other status shows the server message
			// and unlocks the screen without updating.
			if (result.status.equals("1")) {
				AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
				asyncTaskRunner.start(ChangeBindMobileActivity.this, true, new PushResultListener() {

					public ItemData onAsyncRun() {
						return fetchResult();
					}

					public void onError(ItemData itemData) {
						handleError((ApiResponse) itemData);
					}

					public void onSuccess(ItemData itemData) {
						handleSuccess((ApiResponse) itemData);
					}

					public void handleSuccess(ApiResponse result) {
						runOnUiThread(new Runnable() {
							public void run() {
								showMessage(getString(R.string.my_paidui_change_bound_mobile_succeed_tip));
								// instance is normally this same activity, and the plain finish()
								// follows; both calls run on the UI thread.
								if (instance != null) {
									instance.finish();
								}
								ImeUtil.hideSoftInput(ChangeBindMobileActivity.this);
								stopCallback(progressDialog);
								submitting = false;
								// Stopping the countdown means a later visit finds SmsCountdown
								// not running, so initViews enables the code button at once.
								SmsCountdown.stop();
								finish();
							}
						});

					}

					public void handleError(final ApiResponse result) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (result.data != null) {
									showMessage(result.data.toString());
								}
								// Submit is re-enabled and the flag cleared so the user can retry
								// after a failed update.
								rightTitleButton.setEnabled(true);
								submitting = false;
								stopCallback(progressDialog);
							}
						});

					}

					public ApiResponse fetchResult() {
						return UserService.getInstance().updateBindMobile(mobileInput.getText().toString().trim(),
								verifyCodeInput.getText().toString().trim());
					}
				});

			} else {
				if (result.data != null) {
					showMessage(result.data.toString());
				}
				submitting = false;
				stopCallback(progressDialog);
			}
		}

	}

}

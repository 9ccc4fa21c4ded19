/*
 * Signs a user in with a mobile number and password, and links to registration, password reset,
 * Sina/QQ login and, when requested, settings. Intent extras set the caller's identify string, a
 * request code for child screens and whether to show the settings button; they are read again when
 * a new intent arrives. The login button validates the fields and checks the network, then
 * LoginTask calls UserService in the background and hands the result to SettingsManager, which
 * finishes or fails the login for the caller identified by identify. Back navigation clears the
 * session state and returns to MainActivity through SettingsManager.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.MainActivity;

import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.JumpFlags;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ApiResponse;
import unnamed.SettingsManager;
import unnamed.StringUtils;
import unnamed.UserManager;
import unnamed.UserService;
import unnamed.TitleBarHelper;

public class LoginActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Sent from the caller under "Identify" and passed to each SettingsManager call so the login
	 * flow can return to that caller.
	 */
	private String identify;

	private LoadingDialog progress;

	// 所需要的控件
	private EditText accountEdit;
	private EditText passwordEdit;

	private LinearLayout leftNavLayout;
	private LinearLayout rightNavLayout;
	private TextView rightTitleText;

	private Button loginButton;
	private Button sinaLoginButton;
	private Button qqLoginButton;

	/**
	 * Request code from the "jump" extra, 0 if absent; used for the reset and register screens,
	 * and onActivityResult acts only on 100.
	 */
	private int requestCode;
	/**
	 * From "KEY_IS_NEED_SETTING"; when false, rightNavLayout is never looked up and stays null.
	 */
	private boolean showRightButton;
	private long lastLoginClickTime;
	private JumpFlags.JumpType loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);

		this.initState();
		this.bindViews();
		this.bindListeners();

		LogUtil.logDebug("LoginActivity", "---------onCreate---------");
	}

	@Override
	public void finish() {
		LogUtil.logDebug("LoginActivity", "---------finish---------");
		super.finish();
	}

	private void initState() {
		this.readIntentExtras();
		this.progress = new LoadingDialog(this, true);

	}
	
	/**
	 * Also called from onNewIntent so that a reused instance picks up the new caller's extras
	 * rather than keeping the old ones.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		this.identify = intent.getStringExtra("Identify");
		this.loginType = (JumpFlags.JumpType) intent.getSerializableExtra("LOGIN_TYPE");
		this.requestCode = intent.getIntExtra("jump", 0);
		this.showRightButton = intent.getBooleanExtra("KEY_IS_NEED_SETTING", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent comes first because readIntentExtras reads getIntent().
		this.setIntent(intent);
		this.readIntentExtras();
	}
	
	private void bindViews() {
		
		TitleBarHelper.setTitle(this, this.getResources().getString(
				R.string.analy_user_login));
		LogUtil.logDebug("LoginActivity", "bindViews Identify: " + this.identify);
		this.accountEdit = (EditText) this.findViewById(R.id.txt_account);
		this.passwordEdit = (EditText) this.findViewById(R.id.txt_password);
		
		TextView mid = (TextView) this.findViewById(R.id.title_with_back_title_btn_mid);
		mid.setText(getString(R.string.login_title_main));
		
		// Only when this flag is set are the right-hand views looked up and shown; bindListeners
		// checks the same flag before using rightNavLayout.
		if(this.showRightButton) {
			this.rightNavLayout = (LinearLayout) this.findViewById(R.id.title_with_back_title_btn_right);
			this.rightTitleText = (TextView) this.findViewById(R.id.tv_title_with_right);
			this.rightTitleText.setBackgroundResource(R.drawable.tongyong_shezhi_btn_bk);
			this.rightNavLayout.setVisibility(View.VISIBLE);
		}
		
		this.leftNavLayout = (LinearLayout) this.findViewById(R.id.title_with_back_title_btn_left);
		this.leftNavLayout.setVisibility(View.VISIBLE);
		
		this.loginButton = (Button) this.findViewById(R.id.btn_login);
		this.sinaLoginButton = (Button) this.findViewById(R.id.btn_sina_login);
		this.qqLoginButton = (Button) this.findViewById(R.id.btn_qq_login);
		
		// Both the preferences file and the key are "com.rallefen.system.mobile". With no saved account
		// the field stays blank; otherwise the cursor goes to the end.
		String lastLoginAccount = getSharedPreferences("com.rallefen.system.mobile", MODE_PRIVATE).getString("com.rallefen.system.mobile", "");
		if(!StringUtils.isEmpty(lastLoginAccount)) {
			this.accountEdit.setText(lastLoginAccount);
			DensityUtil.setCursorToEnd(this.accountEdit);
		}
	}

	// 绑定进入后的监听
	private void bindListeners() {

		// 登录
		this.loginButton.setOnClickListener(this);
		// 返回按钮
		this.leftNavLayout.setOnClickListener(this);
		// 注册
		this.findViewById(R.id.tv_register).setOnClickListener(this);
		// 忘记密码按钮
		this.findViewById(R.id.txt_getpwd).setOnClickListener(this);

		this.sinaLoginButton.setOnClickListener(this);

		this.qqLoginButton.setOnClickListener(this);

		if (this.showRightButton) {
			this.rightNavLayout.setOnClickListener(this);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Takes focus off the password field each time the screen returns.
		passwordEdit.clearFocus();
		
		progress.refresh();			
	}

	@Override
	protected void onBroadcastReceived(String action, Object data) {
		LogUtil.logDebug("LoginActivity", "Login processBroadReceiver action:" + action + " data: "
				+ data + " ,parent:" + this.getParent());
		if (!this.isFinishing()) {
			// A register broadcast finishes the login only for a top-level activity; when hosted
			// inside a parent it is ignored here.
			if (action.equals("action.userRegister")
					&& "register".equals(data)) {
				if (this.getParent() != null) {
					return;
				}

				SettingsManager.getInstance().finishLogin(this, identify);
			}
			// On user exit, both fields are emptied so no credentials stay on screen.
			if (action.equals("ACTION_USER_EXIT")) {
				accountEdit.setText("");
				passwordEdit.setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not just close the screen; it goes through the same path as the title-bar back
		// button.
		goBack();
	}
	
	private void goBack() {
		ImeUtil.hideSoftInput(this);
		navigateToMain();
	}
	
	private void navigateToMain() {
		showMessage(this, getString(R.string.analy_login_back));
		LogUtil.logDebug("LoginActivity", "backAction Identify: "+ this.identify);
		// Session state is cleared before backTo, so the return to MainActivity happens already
		// signed out.
		UserManager.clearSessionStates();
		SettingsManager.getInstance().backTo(this, identify, MainActivity.class);
	}

	/**
	 * 执行登录操作
	 */
	private void doLogin() {
		// 点击时间
		this.lastLoginClickTime = System.currentTimeMillis();
		// Checks in order: empty account, account not a mobile number, then empty password,
		// stopping at the first failure. The empty-password case shows the same message as the
		// empty account.
		if (this.accountEdit.getText().length() == 0) {
			showMessage(getString(R.string.login_error_tip_account_isnull));
		} else if (!StringUtils.isMobileNumber(this.accountEdit.getText().toString())) {
			showMessage(getString(R.string.login_error_tip_acount_isnottel));
		} else if (this.passwordEdit.getText().length() == 0) {
			showMessage(getString(R.string.login_error_tip_account_isnull));
		} else {
			
			ImeUtil.hideSoftInput(this);
			if (!NetworkUtil.isNetworkAvailable()) {
				showMessage(getString(R.string.network_is_not_available));
			} else {
				showMessage(this, getString(R.string.analy_login_login_button));
				String account = String.valueOf(accountEdit.getText());
				String password = String.valueOf(passwordEdit.getText());
				// The dialog stays up until onLoginResult dismisses it.
				this.progress.show();
				new LoginTask().execute(new String[] { account, password });
			}
		}
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		// Stays empty for login, back, Sina and QQ, so the showMessage call after the switch gets
		// an empty string in those cases.
		String analysisMsg = "";
		switch (v.getId()) {
			case R.id.btn_login:// 登录逻辑
				String loginTitle = "2131100104";
				// The login click goes through postDedupedMessage with the loginTitle key and a
				// 1000 argument instead of calling doLogin directly.
				this.postDedupedMessage(loginTitle, 1000, new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {
						doLogin();
						
					}
				});
				break;
				
			case R.id.txt_getpwd: // 重置密码
				analysisMsg = getString(R.string.analy_login_forget_pwd);
				startActivityForResult(new Intent(this, ResetPasswordActivity.class), this.requestCode);
				
				break;
				
			case R.id.tv_register:// 注册
				analysisMsg = getString(R.string.analy_login_register);
				startActivityForResult(new Intent(this, RegisterByTelActivity.class), this.requestCode);
				
				break;

			case R.id.title_with_back_title_btn_left: // 返回按钮
				this.goBack();
				break;

			case R.id.btn_sina_login: // 新浪微博登录
				// Sina and QQ both open LoginWeiboActivity; only the "weibotype" extra differs.
				startActivity(new Intent(this, LoginWeiboActivity.class).putExtra("weibotype", "sina"));
				break;

			case R.id.btn_qq_login: // QQ登录
				startActivity(new Intent(this, LoginWeiboActivity.class).putExtra("weibotype", "qq"));
				break;

			case R.id.title_with_back_title_btn_right: // 设置按钮
				analysisMsg = getString(R.string.title_with_back_title_btn_right_main_activity);
				startActivity(new Intent(this,SystemSettingActivity.class));
				
				break;

			default:
				break;
		}
		
		showMessage(this, analysisMsg);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 100 with RESULT_OK is handled; other results are left to the base
		// class.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				SettingsManager.getInstance().handleResultOk();
			}
		}
	}

	/**
	 * 联网登录服务
	 */
	class LoginTask extends AsyncTask<String, Void, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(String... params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			onLoginResult(result);
		}

		protected ApiResponse login(String... params) {

			// A missing account or password falls back to an empty string, so UserService.login is
			// never given a null argument from here.
			String account = "";
			String password = "";

			if(params != null) {
				if(params.length > 0) {
					account = params[0];
				}

				if(params.length > 1) {
					password = params[1];
				}
			}

			return UserService.getInstance().login(account, password);
		}

		protected void onLoginResult(ApiResponse result) {

			progress.dismiss();
			// Success means status "1". The login broadcast goes out before finishLogin, and on
			// failure the login button is made clickable again.
			if(result != null && "1".equals(result.status)) {

				sendAction("ACTION_USER_LOGIN", null);
				showMessage(LoginActivity.this, getString(R.string.analy_login_login_button_success));

				LogUtil.logDebug("LoginActivity", "identify:" + identify + " parent:" + getParent());
				SettingsManager.getInstance().finishLogin(LoginActivity.this, identify);

			} else {
				SettingsManager.getInstance().onLoginFailed(LoginActivity.this, identify);
				showResultError(result);
				loginButton.setClickable(true);
			}
		}
	}
}

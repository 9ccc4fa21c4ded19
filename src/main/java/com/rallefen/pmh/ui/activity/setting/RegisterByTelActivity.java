/*
 * Registers a user by phone in two steps: request an SMS code, then submit phone, password and
 * code. onClick wraps every click in postDedupedMessage and then dispatches to requestVerifyCode,
 * submitRegistration, openAgreement or finish. Each request validates input, sets registering,
 * shows loadingDialog and runs an AsyncTask whose onPostExecute clears the flag and stops the
 * dialog. The code button's state follows the shared SmsCountdown, which can already be running
 * when the screen opens, and an SmsCodeObserver registered with codeInput watches
 * SmsCodeObserver.smsUri. A successful registration sends the register action, sets RESULT_OK and
 * finishes.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.widget.EnbaleButton;

import unnamed.ApiResponse;
import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SmsCodeObserver;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.UserDataAccess;
import unnamed.UserService;
import unnamed.TitleBarHelper;

/**
 * 手机注册页面
 */
public class RegisterByTelActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Set to the newest instance in onCreate and cleared in onDestroy if it still refers to that instance.
	 */
	public static RegisterByTelActivity instance;
  private EditText phoneInput;
  private EditText codeInput;
  private EditText passwordInput;

  private EnbaleButton verifyCodeButton;
  private Button registerButton;
  /**
   * True while either task is in flight; both request methods do nothing while it is set, so only
   * one request runs at a time.
   */
  private boolean registering;

  /**
   * Assigned only inside openAgreement.
   */
  private String agreementUrl;

  private LoadingDialog loadingDialog;

  // 短信验证码监听
  private SmsCodeObserver smsObserver;
  /**
   * Created on the main thread and passed to SmsCodeObserver as its handler.
   */
  public Handler handler = new Handler() {

  };

  /** 短信验证码监听处理 */
  public void registerSmsObserver() {
    smsObserver = new SmsCodeObserver(this, handler, codeInput);
    // Descendant URIs are watched too (true); the observer is removed in onDestroy.
    getContentResolver().registerContentObserver(SmsCodeObserver.smsUri, true, smsObserver);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register);
    instance = this;
    initViews();
    registerSmsObserver();
  }

  protected void onDestroy() {
    super.onDestroy();
    // Unregistering here stops the observer from outliving the screen and the codeInput it was
    // given.
    getContentResolver().unregisterContentObserver(smsObserver);
    if (instance == this) {
      instance = null;
    }
  }

  protected void onResume() {
    super.onResume();
    ImeUtil.setSoftInputVisible(this);
  }

  private void initViews() {
    TitleBarHelper.setTitle(this, getResources().getString(R.string.analy_user_register_activity_name));
    TitleBarHelper.setTitle(this, getResources().getString(R.string.analy_login_register));
    loadingDialog = new LoadingDialog(RegisterByTelActivity.this, true);
    phoneInput = (EditText)findViewById(R.id.edt_telphone_input);
    codeInput = (EditText)findViewById(R.id.edt_enter_verify_code);
    passwordInput = (EditText)findViewById(R.id.et_register_password);

    LinearLayout backButton = (LinearLayout)findViewById(R.id.title_with_back_title_btn_left);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(this);

    findViewById(R.id.title_with_back_title_btn_right).setVisibility(View.INVISIBLE);

    verifyCodeButton = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
    verifyCodeButton.setOnEnableListener(new EnbaleButton.EnableListener() {
      public void onEnabled() {
        verifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));
      }

      public void onDisabled() {
        verifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));
      }
    });

    registerButton = (Button) findViewById(R.id.btn_register);
    // Starts disabled. If a countdown is already running, bindButton attaches this button to it;
    // otherwise the button is enabled at once.
    verifyCodeButton.setEnabled(false);
    verifyCodeButton.setOnClickListener(this);
    registerButton.setOnClickListener(this);

    if (SmsCountdown.isRunning()) {
      SmsCountdown.bindButton(verifyCodeButton);
    } else {
      verifyCodeButton.setEnabled(true);
    }

    // Registered on each creation, so a countdown that finishes re-enables this screen's button.
    SmsCountdown.setCompleteListener(countdownListener);

    TextView midTitle = (TextView)findViewById(R.id.title_with_back_title_btn_mid);
    midTitle.setText(getString(R.string.login_title_register));

    TextView agreementText = (TextView)findViewById(R.id.tv_register_txt_agreement);
    DensityUtil.decorateLink(agreementText);
    agreementText.setOnClickListener(this);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any child screen returning RESULT_OK passes OK up and closes this one; other result codes
    // are ignored.
    switch (resultCode) {
    case Activity.RESULT_OK:
      setResult(Activity.RESULT_OK);
      finish();
      break;
    }
  }

  class VerifyCodeTask extends AsyncTask<String, Void, ApiResponse> {
    /**
     * Records the requested phone, but RegisterTask reads its phone from the input field again.
     */
    String phone;
    protected ApiResponse doInBackground(String... params) {
      return requestCode(params);
    }

    protected void onPostExecute(ApiResponse result) {
      handleCodeResult(result);
    }

    protected ApiResponse requestCode(String... params) {
      String phone = params[0];
      String getVoiceCodeFlag = params[1];

      // 记录注册全过程的手机号码
      this.phone = phone;
      ApiResponse result = UserService.getInstance().getResetVerifyCode(phone,getVoiceCodeFlag);
      LogUtil.logDebug(RegisterByTelActivity.class.getSimpleName(), "getVerifyCode ResultCode: " + result.status
          + " ResultObject:" + result.data);
      return result;
    }

    protected void handleCodeResult(ApiResponse result) {
      // Status "1" starts the countdown. Any other status re-enables the button and shows the
      // server error.
      if (result.status.equals("1")) {
        startCountdown();
      } else {
        verifyCodeButton.setEnabled(true);
        showResultError(result);
      }

      // Cleared in both outcomes so the user can try again.
      registering = false;
      stopCallback(loadingDialog);
    }
  }

  class RegisterTask extends AsyncTask<String, Void, ApiResponse> {

    protected ApiResponse doInBackground(String... params) {
      return registerByPhone(params);
    }

    protected void onPostExecute(ApiResponse result) {
      handleRegisterResult(result);
    }

    protected ApiResponse registerByPhone(String... params) {
      String phone = params[0];
      String password = params[1];
      String verifyCode = params[2];
      ApiResponse result = UserService.getInstance().mobileRegister(phone, password, verifyCode);
      LogUtil.logDebug(RegisterByTelActivity.class.getSimpleName()
          , "mobileRegister ResultCode: " + result.status + " ResultObject:" + result.data);
      return result;
    }

    protected void handleRegisterResult(ApiResponse result) {
      // The action and mode sent here are the ones LoginWeiboActivity.onBroadcastReceived finishes
      // on.
      if (result.status.equals("1")) {
        showMessage(getString(R.string.register_succeed_tip));
        showMessage(RegisterByTelActivity.this, getString(R.string.analy_register_tel_success));

        sendAction("action.userRegister", "register");

        setResult(Activity.RESULT_OK);
        finish();
      } else {
        showResultError(result);
      }

      // Runs after finish() too, so the dialog is stopped and the flag reset even on success.
      stopCallback(loadingDialog);
      registering = false;
    }
  }

  /** 倒计时监听 */
  private SmsCountdown.CompleteListener countdownListener = new SmsCountdown.CompleteListener() {
    public void onComplete() {
      // Enables only a button that is still disabled.
      if (!verifyCodeButton.isEnabled()) {
        verifyCodeButton.setEnabled(true);
      }
    }
  };


  private void startCountdown() {
    // Passes this screen's button and listener, the same pair bound in initViews.
    SmsCountdown.start(this, verifyCodeButton, countdownListener);
  }

  /** 点击事件 */
  public void onClick(final View v) {
    // All four controls share one key and the value 300, so their clicks go through the same
    // deduplication.
    postDedupedMessage("RegisterByTelActivity", 300, new PdwActivityBase.ClickAction() {
      public void execute() {
        switch (v.getId()) {
        case R.id.btn_get_verify_code:
          requestVerifyCode();
          break;
        case R.id.btn_register:
          submitRegistration();
          break;
        case R.id.tv_register_txt_agreement:
          openAgreement();
          break;
        case R.id.title_with_back_title_btn_left:
          finish();
          break;
        }
      }
    });
  }

  /** 获取验证码 */
  private void requestVerifyCode() {
    LogUtil.logDebug(RegisterByTelActivity.class.getSimpleName(), "Buttom GetVerify is run...");
    if (!registering) {

      // Invalid input shows a tip and returns before registering is set, so no request starts.
      if (phoneInput.getText().length() == 0
          || !StringUtils.isMobileNumber(phoneInput.getText()
              .toString())) {
        showMessage(getString(R.string.login_error_tip_mobile_error));
        return;
      }
      if (!NetworkUtil.isNetworkAvailable()) {
        showMessage(getString(R.string.network_is_not_available));
        return;
      }

      registering = true;
      String phone = String.valueOf(phoneInput.getText());
      startCallback(loadingDialog);
      // 获取验证码的操作执行中去
      new VerifyCodeTask().execute(phone.trim(), "1");
    }
  }

  /** 打开协议 */
  private void openAgreement() {
    // The log runs before the assignment below, so the first click logs null.
    LogUtil.logDebug(RegisterByTelActivity.class.getSimpleName(), "用户协议点击事件" + agreementUrl);
    // The license URL is fetched again on each click and passed to WebViewActivity as
    // loadingtypeurl.
    agreementUrl = UserDataAccess.getInstance().getLicense();
    Intent intent = new Intent(RegisterByTelActivity.this, WebViewActivity.class);
    intent.putExtra("webviewloadingtype", 1);
    intent.putExtra("jump", 10);
    intent.putExtra("webviewtitle", getString(R.string.login_tip_mobile_register_agreement));
    intent.putExtra("loadingtypeurl", agreementUrl);
    startActivity(intent);
  }

  /** 提交注册 */
  private void submitRegistration() {
    // Checked in order: a valid phone, a non-empty code, a non-empty password, then the network.
    // The first failure shows its tip and returns without setting registering.
    if (!registering) {
      if (StringUtils.isEmpty(phoneInput.getText().toString())
          || !StringUtils.isMobileNumber(phoneInput.getText().toString())) {
        showMessage(getString(R.string.login_error_tip_mobile_error));
        return;
      }

      if (StringUtils.isEmpty(codeInput.getText().toString())) {
        showMessage(getString(R.string.login_error_tip_verify_isnull));
        return;
      }

      if (StringUtils.isEmpty(passwordInput.getText().toString())) {
        showMessage(getString(R.string.login_tip_set_password));
        return;
      }

      if (!NetworkUtil.isNetworkAvailable()) {
        showMessage(getString(R.string.network_is_not_available));
        return;
      }

      registering = true;
      startCallback(loadingDialog);
      // The order phone, password, code matches params[0..2] in registerByPhone. The phone is sent
      // untrimmed here, while the code request trims it.
      new RegisterTask().execute(phoneInput.getText().toString(), passwordInput.getText()
          .toString(), codeInput.getText().toString());
    }
  }

  public void finish() {
    // Every exit path, including the back button and success, hides the soft keyboard first.
    ImeUtil.setSoftInputHidden(this);
    super.finish();
  }
}

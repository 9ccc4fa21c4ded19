/*
 * Runs the first step of a password reset: the user requests an SMS code for a phone number, then
 * submits the number and the code. SendCodeTask and VerifyCodeTask make the UserService calls off
 * the main thread. The shared requesting flag stops either action from starting while one of them
 * is still running, and both result handlers clear it. The send-code button is tied to
 * SmsCountdown, whose completion listener enables it again; text watchers enable the next button
 * only while both fields hold text. A successful check opens SetPasswordActivity for a result and
 * passes that screen's RESULT_OK back to this screen's caller.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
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

import unnamed.ApiResponse;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.SmsCodeObserver;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.UserService;

public class ResetPasswordActivity extends ActivityBase implements View.OnClickListener{

    private EditText phoneInput;
    private EnbaleButton sendCodeButton;
    private EditText codeInput;
    private LoadingDialog loader;
    private LinearLayout nextButton;
    /**
     * Set to true on the main thread before a task starts and cleared in that task's main-thread
     * result handler, so a send and a verify never run at the same time.
     */
    private boolean requesting;


    /**
     *验证码事件监听器
     */
    private SmsCodeObserver codeObserver;

    /**
     * Created when the activity object is built and given to SmsCodeObserver; it has no message
     * handling of its own.
     */
    public Handler handler = new Handler() {};
    /**
     * 注册短信监听器
     */
    public void initCodeObserver() {
        // Must run after initViews, because codeInput is passed in and would still be null before
        // then.
        codeObserver = new SmsCodeObserver(this, handler, codeInput);
        // The true argument also delivers changes for URIs below smsUri; onDestroy unregisters
        // this observer.
        getContentResolver().registerContentObserver(SmsCodeObserver.smsUri, true, codeObserver);
    }

    /**
     * 验证码倒计时完成监听器
     */
    private SmsCountdown.CompleteListener countdownListener = new SmsCountdown.CompleteListener() {
        @Override
        public void onComplete() {
            // Enables the button only if it is disabled, so a finished countdown never toggles an
            // already enabled button.
            if( !sendCodeButton.isEnabled() ){
                sendCodeButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);

        LogUtil.logDebug("ResetPasswordActivity", "ResetPasswordActivity onCreate...");
        initViews();
        bindTextWatchers();
        initCodeObserver();

    }
    @Override
    protected void onDestroy() {
        // The observer is unregistered here because it was registered against the content resolver
        // in onCreate.
        super.onDestroy();
        /*  注销短信监听器 */
        getContentResolver().unregisterContentObserver(codeObserver);
    }
    @Override
    protected void onResume() {
        loader.refresh();
        super.onResume();
        // Raises the keyboard each time the screen resumes, after the loader refresh and the base
        // onResume.
        ImeUtil.setSoftInputVisible(this);
    }
    private void initViews(){
         /* 初始化进度框 */
        loader = new LoadingDialog(this);
        phoneInput = (EditText) findViewById(R.id.edt_telphone_input);
        sendCodeButton = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
        sendCodeButton.setOnEnableListener(new EnbaleButton.EnableListener() {

            @Override
            public void onEnabled() {
                // Swaps the drawable so the button looks enabled or disabled to match its state.
                sendCodeButton.setBackgroundDrawable( getResources().getDrawable(R.drawable.btn_login_selector));
            }

            @Override
            public void onDisabled() {
                sendCodeButton.setBackgroundDrawable( getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));
            }
        });

        codeInput = (EditText) findViewById(R.id.edt_enter_verify_code);
        nextButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        TextView rightTitleView = (TextView) findViewById(R.id.tv_title_with_right);
        rightTitleView.setText(R.string.login_btn_next);
        nextButton.setVisibility(View.VISIBLE);

        nextButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        rightTitleView.setTextColor(getResources().getColorStateList(R.color.normal_white_pressed_half_green_disable_half_white));
        // Both buttons start disabled; the next button waits for the text watchers, and the send
        // button stays disabled only while a countdown is running.
        nextButton.setEnabled(false);
        sendCodeButton.setEnabled(false);
        //绑定发送验证码按钮到短信模块
        if( SmsCountdown.isRunning() ){
            SmsCountdown.bindButton(sendCodeButton);
        }else{
            sendCodeButton.setEnabled(true);
        }
        // Replaces whatever listener SmsCountdown held before, so completion now re-enables this
        // instance's button.
        SmsCountdown.setCompleteListener(countdownListener);
        LinearLayout titleLeftView = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleLeftView.setVisibility(View.VISIBLE);
        titleLeftView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(getString(R.string.login_title_reset_password));

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from SetPasswordActivity is handled, and the requestCode is not checked;
        // any other result leaves this screen open for another attempt.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
    @Override
    public void onClick(final View v) {
        // All three buttons go through one postDedupedMessage call with the same key and the value
        // 300, and the switch on the view id picks the action.
        postDedupedMessage("ResetPasswordActivity", 300, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (v.getId()){
                    case R.id.btn_get_verify_code:
                        sendVerifyCode();
                        break;
                    case R.id.title_with_back_title_btn_left:
                        finish();
                        break;
                    case R.id.title_with_back_title_btn_right:
                        submitVerifyCode();
                        break;
                }
            }
        });
    }
    private void bindTextWatchers(){
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The next button is enabled only when both fields hold text; for example, phone
                // "138" with an empty code disables it, and typing a code digit later enables it
                // through the other watcher.
                if( (s.length() == 0 || codeInput.getText().length() ==0) && nextButton.isEnabled() ){
                    nextButton.setEnabled(false);
                }else if(s.length() > 0 && !nextButton.isEnabled() && codeInput.getText().length() > 0){
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the phone watcher, with the roles of the two fields reversed, so the
                // rule holds whichever field changes last.
                if( (s.length() == 0 || phoneInput.getText().length() ==0) && nextButton.isEnabled() ){
                    nextButton.setEnabled(false);
                }else if(s.length() > 0 && !nextButton.isEnabled() && phoneInput.getText().length() > 0){
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /*
    ***发送验证码***
     */
    private void sendVerifyCode(){
        if(requesting){
            return;
        }
        // An empty number or one that StringUtils.isMobileNumber rejects only shows a toast; no
        // request starts and requesting stays false.
        if (phoneInput.getText().length() == 0
                || !StringUtils.isMobileNumber(phoneInput.getText().toString()))
            showToast(getString(R.string.login_error_tip_mobile_error));
        else if (!NetworkUtil.isNetworkAvailable()) {
            showToast(getString(R.string.network_is_not_available));
        } else {
            requesting = true;
            String mobile = String.valueOf(phoneInput.getText());
            loader.show();
            // The number and the type "2" reach getResetVerifyCode as params[0] and params[1].
            new SendCodeTask().execute(new String[]{mobile,"2"});
        }
    }
    /*
    ***提交验证码***
 */
    private void submitVerifyCode(){
        if(requesting){
            return;
        }
        if (phoneInput.getText().length() == 0
                || !StringUtils.isMobileNumber(phoneInput.getText().toString()))
            showToast(getString(R.string.login_error_tip_mobile_error));
        else {
            // The phone check runs first, so an invalid number with an empty code reports only the
            // phone error.
            if (codeInput.getText().length() == 0) {
                showToast(getString(R.string.login_error_tip_verify_isnull));
            } else if (!NetworkUtil.isNetworkAvailable()) {
                showToast(getString(R.string.network_is_not_available));
            } else {
                requesting = true;
                String verifyCode = String.valueOf(codeInput.getText());
                String mobile = phoneInput.getText().toString();
                loader.show();
                // The raw text is passed here, and checkCode trims both values before the request.
                new VerifyCodeTask().execute(new String[]{mobile,verifyCode});
            }
        }
    }
    /**
     * 发送验证码
     */
    class SendCodeTask extends AsyncTask{
        /**
         * Kept on the task while the request runs; SendCodeTask only stores them.
         */
        String type;
        String phone;
        @Override
        protected Object doInBackground(Object... params) {
            return requestCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSendResult((ApiResponse) o);
        }
        protected ApiResponse requestCode(String... params){
            phone = params[0];
            type = params[1];
            ApiResponse result = UserService.getInstance().getResetVerifyCode(phone,type);
            LogUtil.logDebug("ResetPasswordActivity", "result code:" + result.status + " object:" + result.data);
            return result;
        }
        protected void onSendResult(ApiResponse result){
            if(result.status.equals("1")) {
                // On success the countdown takes over the send button along with
                // countdownListener.
                SmsCountdown.start(ResetPasswordActivity.this, sendCodeButton, countdownListener);
            } else {
                sendCodeButton.setEnabled(true);
                // A failure message equal to the app's generic error string is not shown, but the
                // button is re-enabled all the same.
                if(!result.data.equals(getString(R.string.error)))
                showToast( result.data.toString());
            }
            // Cleared on both outcomes so the user can send again or submit the code.
            requesting = false;
            loader.dismiss();
        }
    }
    /**
     * 短信验证码校验
     */
    class VerifyCodeTask extends AsyncTask{
        /**
         * The trimmed code and phone are stored so onCheckResult can forward exactly the values
         * that were verified.
         */
        String code;
        String phone;

        @Override
        protected Object doInBackground(final Object... params) {
            return checkCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCheckResult((ApiResponse) o);
        }
        protected ApiResponse checkCode(String... params){
            // Trimming means " 138 " and "138" produce the same request and the same extras for
            // SetPasswordActivity.
            phone = params[0].trim();
            code = params[1].trim();
            ApiResponse result = UserService.getInstance().checkVerifyCode(phone,code);
            LogUtil.logDebug("ResetPasswordActivity", "checkVerifyCode ResultCode: " + result.status + " ResultObject:" + result.data);
            return result;
        }
        protected void onCheckResult(ApiResponse result){
            if (result.status.equals("1")){
                Intent intent = new Intent(ResetPasswordActivity.this,SetPasswordActivity.class);
                intent.putExtra("from","resetpassword");
                intent.putExtra("verifycode",code);
                intent.putExtra("telphone",phone);
                // The result comes back through onActivityResult, which finishes this screen only
                // when the result is RESULT_OK.
                startActivityForResult(intent,0);
            } else {
                showToast(result.data.toString());
            }
            // Cleared even after SetPasswordActivity has opened, so a return without RESULT_OK
            // allows another attempt.
            requesting = false;
            loader.dismiss();
        }
    }
}

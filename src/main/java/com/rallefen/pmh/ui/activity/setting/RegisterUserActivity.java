/*
 * Registers a new user account: the screen collects an account, a password typed twice and an
 * agreement checkbox, checks them on the main thread in a fixed order, and then calls
 * UserService.register on a background RegisterTask. The submit click disables the submit button
 * and shows the loading dialog before it starts the task. The task's result handler either
 * finishes with RESULT_OK and sends the "action.userRegister" action, or shows the server message
 * and re-enables the button; it dismisses the dialog in both cases. The mobile-register link
 * finishes at once with result code 1 instead of RESULT_OK.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.WebViewActivity;

import unnamed.ApiResponse;
import unnamed.DensityUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.UserDataAccess;
import unnamed.UserService;

public class RegisterUserActivity extends ActivityBase {

    /**
     * Created in initViews, refreshed in onResume, shown by the submit click and dismissed by
     * RegisterTask when a result arrives.
     */
    private LoadingDialog loader;
    /**
     * Kept as a field, unlike the other views, because RegisterTask re-enables it after a failed
     * registration.
     */
    private LinearLayout submitButton;
    /**
     * This field and submitTime are only used to compute the durations written to the debug log.
     */
    private long startTime ;
    private long submitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the logged cost includes the base class setup as well as
        // layout inflation.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        LogUtil.logDebug("RegisterUserActivity","onCreate times :" + startTime);
        setContentView(R.layout.register_user);
        initViews();
        LogUtil.logDebug("RegisterUserActivity","onCreate end cost times:" + (System.currentTimeMillis() - startTime));
    }
    @Override
    protected void onResume() {
        // Relies on onCreate having already run initViews, which creates the loader.
        loader.refresh();
        super.onResume();
    }
    private void initViews(){
        loader = new LoadingDialog(this);
        final TextView passwordInput = (TextView) findViewById(R.id.et_register_password);
        final TextView confirmInput = (TextView) findViewById(R.id.et_register_password_comfirm);
        final TextView accountInput = (TextView) findViewById(R.id.et_register_account);
        final CheckBox agreementCheckBox = (CheckBox) findViewById(R.id.chk_register_user_agreement);
        TextView titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(getString(R.string.login_title_register_user));

        LinearLayout titleLeftView = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleLeftView.setVisibility(View.VISIBLE);
        titleLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mobileRegisterButton = (TextView) findViewById(R.id.tv_title_mobile_register);
        mobileRegisterButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(RegisterUserActivity.this,getString(R.string.analy_register_tel));
                // Result code 1 tells the caller the user chose mobile registration, as distinct
                // from RESULT_OK after a completed registration here.
                setResult(1);
                finish();
            }
        });


        TextView tv = (TextView) findViewById(R.id.tv_register_user_agreement);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterUserActivity.this,WebViewActivity.class);
                intent.putExtra("webviewloadingtype",1);
                intent.putExtra("jump",10);
                intent.putExtra("webviewtitle",getString(R.string.login_tip_mobile_register_agreement));
                // The agreement page address comes from UserDataAccess, and WebViewActivity reads
                // it under the "loadingtypeurl" key.
                intent.putExtra("loadingtypeurl", UserDataAccess.getInstance().getLicense());

                startActivity(intent);
            }
        });

        submitButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        TextView rightTitleView = (TextView) findViewById(R.id.tv_title_with_right);
        rightTitleView.setText(R.string.login_btn_submit);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitTime = System.currentTimeMillis();
                LogUtil.logDebug("RegisterUserActivity","onClick register buttom times :" + submitTime );
                String password = String.valueOf(passwordInput.getText());
                String confirmPassword = String.valueOf(confirmInput.getText());
                String account = String.valueOf(accountInput.getText());

                // Checks run in order and only the first failing one is reported; for example, an
                // empty account with mismatched passwords shows only the account toast and shakes
                // only the account field.
                if (StringUtils.isEmpty(account)) {
                    showToast(getString(R.string.login_error_tip_account_isnull));
                    DensityUtil.shake(true, accountInput);
                }else if (StringUtils.isEmpty(password)) {
                    showToast(getString(R.string.login_error_tip_account_isnull));
                    DensityUtil.shake(true, passwordInput);
                } else if (StringUtils.isEmpty(confirmPassword)) {
                    showToast(getString(R.string.login_error_tip_account_isnull));
                    DensityUtil.shake(true, confirmInput);
                } else if (!password.equals(confirmPassword)) {
                    showToast(getString(R.string.login_error_tip_password_noteq));
                    DensityUtil.shake(true, confirmInput);
                } else if (!agreementCheckBox.isChecked()) {
                    showToast(getString(R.string.login_error_tip_agreement_error));
                    DensityUtil.shake(true, agreementCheckBox);
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    showToast(getString(R.string.network_is_not_available));
                } else {
                    // Disabling the button before starting the task stops a second tap from
                    // starting a second registration; only a failed result enables it again.
                    submitButton.setEnabled(false);
                    loader.show();
                    // Because a String[] is an Object[], execute receives this array itself as its
                    // varargs array, which is what lets doInBackground cast it back to String[].
                    new RegisterTask().execute(new String[]{account,password});
                    LogUtil.logDebug("RegisterUserActivity","onClick register end cost times :" + (System.currentTimeMillis() - submitTime));
                }
            }
        });

    }
    /**
     * Raw AsyncTask, so parameters and result are passed as Object and cast on each side.
     */
    class RegisterTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object... params) {
            // The cast works only because the params array is the String[] built in the click
            // handler, with the account at index 0 and the password at index 1.
            return doRegister((String[]) params);
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so onRegisterResult can touch views and finish the
            // activity.
            onRegisterResult((ApiResponse) o);
        }
        protected ApiResponse doRegister(String ... params){
            String account = params[0];
            String password = params[1];
            ApiResponse result = UserService.getInstance().register(account,password);
            LogUtil.logDebug("RegisterUserActivity", "register ResultCode: " + result.status + " ResultObject:" + result.data);
            return result;
        }
        /**
         * Status "1" means success; any other status is treated as failure, and data is shown as
         * the error text.
         */
        protected void onRegisterResult(ApiResponse result){
            // Calls AsyncTask's own onPostExecute, not the override above, so it does not recurse.
            super.onPostExecute(result);
            if (result.status.equals("1")){
                showToast(getString(R.string.register_succeed_tip));
                showMessage(RegisterUserActivity.this,getString(R.string.analy_register_user_success));
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                sendAction("action.userRegister","register");
                finish();
            }else {
                showToast(result.data.toString());
                submitButton.setEnabled(true);
            }
            // Still runs after finish, because finish does not end the current method; the dialog
            // is closed whether registration succeeded or failed.
            loader.dismiss();
        }

    }
}

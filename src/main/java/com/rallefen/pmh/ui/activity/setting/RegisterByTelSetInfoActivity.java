/*
 * Collects a password, its confirmation and an account name for a phone-number registration,
 * checks them locally, then submits them with the phone number and verification code passed in by
 * the caller. The complete button starts RegisterTask, which calls UserService off the main thread
 * and hands the response to onRegisterResult. While a request runs, the button is disabled and the
 * loading dialog is shown, and onRegisterResult undoes both. On success the page returns RESULT_OK
 * to its caller and closes.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.AnalyticsAgent;
import unnamed.ApiResponse;
import unnamed.LogUtil;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.UserService;

/**
 * Name: 设置登录信息页面（填入密码等） <br>
 *
 */
public class RegisterByTelSetInfoActivity extends ActivityBase{
	
	/** 完成按钮*/
	private LinearLayout rightButton;
	
	/** 载入视图*/
	private LoadingDialog loadingDialog;
	
	/**
	 * 当Activity创建时
	 * @param savedInstanceState Bundle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.logDebug("RegisterPostActivity", "onCreate ...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_post_password);
		// Keeps the keyboard hidden when the page first opens, so it appears only when the user
		// taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initViews();
	}

	@Override
	protected void onResume() {
		// loadingDialog is created in initViews during onCreate, so it exists here; dismissing it
		// on each resume clears any dialog still showing when the page was left.
		this.loadingDialog.dismiss();
		super.onResume();
		AnalyticsAgent.getInstance().onResume(this);
	}

	/**
	 * 初始化全部视图
	 */
	private void initViews() {
		
		this.loadingDialog = new LoadingDialog(this);
		
		// The extra keys are read as spelled, "telphone" and "verifycode"; the caller must use the
		// same keys, or both values come back null and are sent as null.
		final String telephone = this.getIntent().getStringExtra("telphone");
		final String verifyCode = this.getIntent().getStringExtra("verifycode");
		final EditText passwordEdit = (EditText) findViewById(R.id.txt_register_password);
		final EditText confirmPasswordEdit = (EditText) findViewById(R.id.txt_register_password_comfirm);
		final EditText accountEdit = (EditText) findViewById(R.id.txt_account);
		
		// 头部返回按钮
		final LinearLayout leftButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final TextView rightTextView = (TextView) findViewById(R.id.tv_title_with_right);
		// 头部完成按钮
		this.rightButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		rightTextView.setText(R.string.btn_text_complete);
		this.rightButton.setVisibility(View.VISIBLE);
		
		this.rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String password = String.valueOf(passwordEdit.getText());
				String confirmPassword = String.valueOf(confirmPasswordEdit.getText());
				String account = String.valueOf(accountEdit.getText());
				
				// Checks run in order and stop at the first failure: empty password, empty
				// confirmation, mismatch, empty account, then network. For example, password "abc"
				// with confirmation "abd" stops at the mismatch toast before the account is
				// checked.
				if(StringUtils.isEmpty(password)) { 
					showToast(getString(R.string.login_error_tip_account_isnull));
				} 
				else if(StringUtils.isEmpty(confirmPassword)) {
					showToast(getString(R.string.login_error_tip_account_isnull)); 
				} 
				else if(!password.equals(confirmPassword)) {
					showToast(getString(R.string.login_error_tip_password_noteq)); 
				}
				else if(StringUtils.isEmpty(account)) {
					showToast(getString(R.string.login_error_tip_account_isnull)); 
				} 
				else if (!NetworkUtil.isNetworkAvailable()) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					// Disabling the button stops a second tap from starting a second request while
					// one is running; onRegisterResult enables it again.
					rightButton.setEnabled(false);
					loadingDialog.show();
					// Argument order must match the indexes read in register: 0 telephone, 1
					// account, 2 password, 3 verify code.
					new RegisterTask().execute(telephone, account, password, verifyCode);
					
				}
			}
		});
		
		TextView title=(TextView)findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getString(R.string.login_title_register_password));

	}
	
	class RegisterTask extends AsyncTask<String, Integer, ApiResponse>{  
        @Override  
        protected ApiResponse doInBackground(String ...params) { 
            return register(params);  
        }  
          
        @Override  
        protected void onPostExecute(ApiResponse result) {
        	 onRegisterResult(result);
        }
          
        /**
         * Runs on the background thread from doInBackground, so it must not touch views; the
         * response is passed unchanged to onPostExecute.
         */
        protected ApiResponse register(String ...params){
        	String telephone = params[0];
        	String account = params[1];
        	String password = params[2];
        	String verifyCode = params[3];
        	
            UserService userService = UserService.getInstance();
            ApiResponse result = userService.register(telephone, account, password, verifyCode);
            LogUtil.logDebug("RegisterPostActivity", "mobileRegister ResultCode: "+result.status+" ResultObject:"+result.data);
    		return result;
        }
        
        protected void onRegisterResult(ApiResponse result)
        {
        	// Status "1" means success: the caller gets RESULT_OK and the page closes. Any other
        	// code shows result.data as the message.
        	if(result.status.equals("1"))// 注册成功 
            { 
    			showToast(getString(R.string.register_succeed_tip)); 
    			showMessage(RegisterByTelSetInfoActivity.this, getString(R.string.analy_register_tel_success));
    			sendAction("action.userRegister", "register");
    			RegisterByTelSetInfoActivity.this.setResult(Activity.RESULT_OK);
                finish(); 
            }else{
            	showToast(result.data.toString());
            }
        	
        	// Runs after both branches, so after a failed attempt the button works again and the
        	// dialog goes away.
        	rightButton.setEnabled(true);
        	loadingDialog.hide();
        }
          
    }
	
}

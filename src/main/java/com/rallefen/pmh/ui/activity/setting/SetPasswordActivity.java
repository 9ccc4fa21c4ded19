/*
 * Lets the user set a new password in one of two modes picked by the "from" extra: reset mode
 * hides the old-password field and sends the phone number and verification code from the intent,
 * and change mode runs otherwise. In change mode the screen first asks UserService in a background
 * task whether the account's password has been changed. That answer decides which submit handler
 * is bound to the title bar's right button. Binding starts from onResume through checkResetMode,
 * and statusLoaded stops it from repeating once a mode is known. Each submit handler checks the
 * fields locally, shows the loading dialog and calls UserService off the click. On success it
 * shows a toast and finishes.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.PushResultListener;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.UserService;
import unnamed.TitleBarHelper;

/**
 *
 * 设置密码界面
 */
public class SetPasswordActivity extends ActivityBase {

	/** 改/重置密码的输入框 */
	private EditText newPasswordInput;
	/** 重复输入新密码的输入框 */
	private EditText confirmPasswordInput;
	/** 输入旧密码的输入框 */
	private EditText oldPasswordInput;
	/** 用户id */
	private String userId;
	/** 界面来源 */
	private String fromPage;
	/** 等待提示器 */
	private LoadingDialog loadingHelper;
	/** 是否已读取重置状态 */
	private boolean statusLoaded;

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_password);
		// initViews creates loadingHelper and reads the intent extras. onResume uses both, so
		// initViews must run here before the first resume.
		initViews();
	}

	@Override
	protected void onResume() {
		// The dialog created in initViews is refreshed on every resume, before any status request
		// that may use it.
		loadingHelper.refresh();
		
		// statusLoaded turns true only in reset mode or after a status reply with a non-null
		// payload. A failed or empty status request is therefore retried on the next resume, and
		// once the flag is true the listener bound earlier is kept.
		if (!statusLoaded) {
			checkResetMode();
		}

		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		
		// 初始化标题栏
		TitleBarHelper.setTitle(this, getResources().getString(R.string.set_password_activity_name));
		
		// 初始化等待提示器
		loadingHelper = new LoadingDialog(this);

		// 密码控件
		newPasswordInput = (EditText) findViewById(R.id.et_set_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_set_password_confirm);
		oldPasswordInput = (EditText) findViewById(R.id.et_set_old_password);

		// 取得界面来源（重置密码还是修改密码） 
		fromPage = getIntent().getStringExtra("from");
		
		// 获取用户id
		userId = getIntent().getStringExtra("user_id");
		
		// 重置密码界面
		TextView forgetPasswordTxt = (TextView)findViewById(R.id.title_with_back_title_btn_mid);
		// Only the exact string "resetpassword" selects reset mode; a missing extra (null) or any
		// other value falls into change mode.
		if ("resetpassword".equals(fromPage)) {
		    // 重置密码时，隐藏旧密码输入框
            oldPasswordInput.setVisibility(View.GONE);
            forgetPasswordTxt.setText(getString(R.string.login_title_reset_password));
		}
		// 修改密码界面
		else {
		    oldPasswordInput.setVisibility(View.VISIBLE);
		    forgetPasswordTxt.setText(getString(R.string.login_title_change_password));
		}
		
		// 绑定后退按钮事件
		LinearLayout backLyt = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		backLyt.setVisibility(View.VISIBLE);
		// The back button goes through the overridden finish, so the soft keyboard is hidden here
		// too.
		backLyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
	}
	
	/**
	 * 取得用户的密码状态
	 */
	private void loadPasswordStatus(){
		requestPasswordStatus(userId);
	}
	
	/**
	 * 请求用户状态
	 * @param userId 用户id
	 */
	private void requestPasswordStatus(final String userId){
		// onAsyncRun supplies the result, which the runner passes to onSuccess or onError; both
		// cast it to ApiResponse before handling it.
		new AsyncTaskRunner().execute(this, true, new PushResultListener(){

			@Override
			public void onError(ItemData data) {
				handleError((ApiResponse)data);
			}

			@Override
			public void onSuccess(ItemData data) {
				handleSuccess((ApiResponse)data);
			}

			@Override
			public ItemData onAsyncRun() {
				return fetchStatus();
			}
			
			// 请求用户状态成功
			public void handleSuccess(ApiResponse data) {
				LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "获取用户修改密码状态成功！");
				
				// 取得状态
				if(data != null && data.data != null) {
					// The payload is cast straight to Boolean, so data.data must hold a Boolean
					// here. A null response or null payload skips binding entirely and leaves
					// statusLoaded false.
					final boolean status = (Boolean)data.data;
					
					// The flag is set before the UI runnable is posted, so a resume that happens
					// in between won't start a second status request.
					statusLoaded = true;
					
					// 设置界面状态
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// 状态为false时，隐藏旧密码输入框
							if (!status) {
								// A false status means no old password is asked for: the field is
								// hidden and the handler that sends only the new password is
								// bound.
								oldPasswordInput.setVisibility(View.GONE);
								
								bindChangeSubmit(newPasswordInput, confirmPasswordInput, oldPasswordInput);
							}
							// 否则需要输入旧密码
							else {
								// A true status keeps the old-password field and binds the handler
								// with fromPage. On this path fromPage is never "resetpassword",
								// so that handler takes its change branch with the old-password
								// checks.
								bindResetSubmit(newPasswordInput, confirmPasswordInput, oldPasswordInput, fromPage);
							}
						}
					});
				}
			}

			// 请求用户状态失败
			public void handleError(ApiResponse data) {

				LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "获取用户修改密码状态失败！");
				
				showResultError(data);
			}

			// 请求用户状态
			public ApiResponse fetchStatus() {

				// userId is the "user_id" extra read in initViews and is null if the caller did
				// not pass it.
				return UserService.getInstance().checkPasswordChanged(userId);
			}
		});
	}
	
	/**
	 * 重置密码（忘记密码）或修改密码的提交按钮绑定操作
	 * @param newPasswordInput 新密码
	 * @param confirmPasswordInput 重复密码
	 * @param oldPasswordInput 旧密码
	 * @param fromPage 界面来源
	 */
	private void bindResetSubmit(final TextView newPasswordInput, final TextView confirmPasswordInput,
	        				     final TextView oldPasswordInput, final String fromPage) {
		
        // 取得手机号
        final String telphone = getIntent().getStringExtra("telphone");
        // 取得校验码
        final String verifycode = getIntent().getStringExtra("verifycode");
        
		// 提交按钮
		final LinearLayout submitLyt = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		// The submit label and visibility are set when the handler is bound, that is, once a mode
		// has been chosen.
		TextView loginTxt = (TextView) findViewById(R.id.tv_title_with_right);
		loginTxt.setText(R.string.login_btn_submit);
		submitLyt.setVisibility(View.VISIBLE);
		
		// Each bind call replaces any earlier click listener on this same button.
		submitLyt.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {

        	    // 取得新密码
				String newPassword = String.valueOf(newPasswordInput.getText());
				// 取得重复密码
				String confirmPassword = String.valueOf(confirmPasswordInput.getText());
				// 取得旧密码
				String oldPassword = String.valueOf(oldPasswordInput.getText());

				// 检验密码是否为空（重置密码时旧密码除外）
				if (!"resetpassword".equals(fromPage) && StringUtils.isEmpty(oldPassword)) {

                    // In reset mode the old password is not required, although the hidden field is
                    // still read above.
                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    return;
                }
                else if (StringUtils.isEmpty(newPassword)) {

                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    return;
                }
                else if (StringUtils.isEmpty(confirmPassword)) {

                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    return;
                }
				// 检验旧密码是否为数字、26个英文字母大小写或下划线"_"或中划线"-"
				else if (!"resetpassword".equals(fromPage) && !oldPassword.matches("^[a-zA-Z0-9_\\-]+$")) {
					
				    // The pattern accepts one or more ASCII letters, digits, underscores or
				    // hyphens. For example "ab_12-X" passes, while "ab 12" and "abc!" fail because
				    // of the space and the "!".
				    showMessage(getString(R.string.login_error_tip_passwrod_style_error));
				    return;
				}
				// 检验新密码是否为数字、26个英文字母大小写或下划线"_"或中划线"-"
				else if (!newPassword.matches("^[a-zA-Z0-9_\\-]+$")) {
					
				    showMessage(getString(R.string.login_error_tip_passwrod_style_error));
				    return;
				}
				// 检验重复密码是否正确
				else if (!newPassword.equals(confirmPassword)) {
				    
					// Equality is tested only after both format checks. An invalid new password
					// therefore reports the format error, not the mismatch.
					showMessage(getString(R.string.login_error_tip_password_noteq));
					return;
				}
				// 检查网络是否可用
				else if (!NetworkUtil.isNetworkAvailable()) {
					
					// The network check comes last, so field errors are reported even offline.
					showMessage(getString(R.string.network_is_not_available));
					return;
				}

				// 设置按钮不可用（防止连续点击）
				submitLyt.setClickable(false);
				
				// 显示等待框
				loadingHelper.show();
				
				// 忘记密码
                if ("resetpassword".equals(fromPage)) {
                    
                    // telphone and verifycode were read from the intent when this listener was
                    // bound; getStringExtra gives null for any extra the caller left out.
                    resetPassword(telphone, verifycode, newPassword, submitLyt);
                }
                // 修改密码
                else {
                
                    // The button view is passed along so the failure path can make it clickable
                    // again.
                    changePassword(oldPassword, newPassword, submitLyt);
                }
            }
		});
	}

    /**
     * 无需旧密码的设置密码提交按钮绑定操作
     * @param newPasswordInput 新密码
     * @param confirmPasswordInput 重复密码
     * @param oldPasswordInput 旧密码（未使用）
     */
    private void bindChangeSubmit(final TextView newPasswordInput, final TextView confirmPasswordInput,
                                  final TextView oldPasswordInput) {
        
        // 提交按钮
        final LinearLayout submitLyt = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        TextView loginTxt = (TextView) findViewById(R.id.tv_title_with_right);
        loginTxt.setText(R.string.login_btn_submit);
        // The same submit button and label as in bindResetSubmit are reused; only the click
        // handling differs.
        submitLyt.setVisibility(View.VISIBLE);
        
        submitLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 取得新密码
                String newPassword = String.valueOf(newPasswordInput.getText());
                // 取得重复密码
                String confirmPassword = String.valueOf(confirmPasswordInput.getText());
 
                // 检验密码是否为空
                if (StringUtils.isEmpty(newPassword)) {

                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    return;
                }
                else if (StringUtils.isEmpty(confirmPassword)) {

                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    return;
                }
                // 检验新密码是否为数字、26个英文字母大小写或下划线"_"或中划线"-"
                else if (!newPassword.matches("^[a-zA-Z0-9_\\-]+$")) {
                    
                    showMessage(getString(R.string.login_error_tip_passwrod_style_error));
                    return;
                }
                // 检验重复密码是否正确
                else if (!newPassword.equals(confirmPassword)) {
                    
                    showMessage(getString(R.string.login_error_tip_password_noteq));
                    return;
                }
                // 检查网络是否可用
                else if (!NetworkUtil.isNetworkAvailable()) {
                    
                    showMessage(getString(R.string.network_is_not_available));
                    return;
                }

                // 显示等待框
                loadingHelper.show();
                
                // The request runs through AsyncTaskRunner with this activity and true, as the
                // status request does.
                new AsyncTaskRunner().execute(SetPasswordActivity.this, true, new PushResultListener(){

                    @Override
                    public void onError(ItemData data) {
                        handleError((ApiResponse)data);
                    }

                    @Override
                    public void onSuccess(ItemData data) {
                        handleSuccess((ApiResponse)data);
                    }
    
                    @Override
                    public ItemData onAsyncRun() {
                        return fetchResult();
                    }
                    
                    // 请求数据成功
                    public void handleSuccess(ApiResponse data) {
                        LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "修改密码成功！");
                        
                        loadingHelper.dismiss();
                        
                        // 弹出修改密码成功提示
                        showMessage(getResources().getString(R.string.login_error_tip_change_password_success));    
                        // On success the dialog is dismissed and the toast shown before finish,
                        // which also hides the keyboard.
                        finish();
                    }
    
                    // 请求数据失败
                    public void handleError(ApiResponse data) {
                        LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "修改密码失败！");
                        
                        loadingHelper.dismiss();
                        // 弹出修改密码失败提示
                        if (data != null && data.data != null) {
                            // The failure message is the server payload as text; with no payload
                            // only the dialog is dismissed.
                            showMessage(data.data.toString());
                        }
                    }
    
                    // 请求数据
                    public ApiResponse fetchResult() {
                        
                        // Only the new password is sent; the two leading arguments are passed as
                        // null.
                        return UserService.getInstance().changeThirdUserPassword(null, null, newPassword);
                    }
                });
            }
        });
    }
	
	/**
	 * 密码修改（修改密码）
	 * @param oldPassword 原密码
	 * @param newPassword 新密码
	 * @param view 点击过的视图
	 */
	private void changePassword(final String oldPassword, final String newPassword, final View view) {

		new AsyncTaskRunner().execute(this, true, new PushResultListener(){

			@Override
			public void onError(ItemData data) {
				handleError((ApiResponse)data);
			}

			@Override
			public void onSuccess(ItemData data) {
				handleSuccess((ApiResponse)data);
			}

			@Override
			public ItemData onAsyncRun() {
				return fetchResult();
			}
			
			// 请求数据成功
			public void handleSuccess(ApiResponse data) {
				
				// The success steps run in order on the UI thread: toast, stop SmsCountdown, set
				// RESULT_OK so the caller receives it, dismiss the dialog, then finish.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						// 弹出修改密码成功提示
						showMessage(getString(R.string.login_error_tip_change_password_success));
						
						SmsCountdown.stop();
						
						setResult(RESULT_OK);
						
						// 取消等待框的显示
						loadingHelper.dismiss();
						
						// 关闭画面
						finish();
					}
				});
			}

			// 请求数据失败
			public void handleError(final ApiResponse data) {
				
				// The button disabled in the submit handler is re-enabled only on failure; on
				// success the activity closes instead.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
					
						// 错误原因存在resultObject里面
						if (data != null && data.data != null) {

							// 弹出修改密码失败提示
							showMessage(data.data.toString());
						}
						
						// 激活视图
						view.setClickable(true);
						
						// 取消等待框的显示
						loadingHelper.dismiss();
					}
				});
			}

			// 请求数据
			public ApiResponse fetchResult() {

				// The log line below reads data.status and data.data, so it expects changePassword
				// to return a non-null ApiResponse.
				ApiResponse data = UserService.getInstance().changePassword(oldPassword, newPassword);

				LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "changePassword ResultCode: " +
								 data.status + " ResultObject:" + data.data);

				return data;
			}
		});
	}

	/**
	 * 重置密码（忘记密码）
	 * @param telphone 手机号码
	 * @param verifycode 校验码
	 * @param newPassword 新密码
	 * @param view 已点击过的视图
	 */
	private void resetPassword(final String telphone, final String verifycode, final String newPassword, final View view) {
		
		// 开启一个线程来执行重置密码流程
		new Thread(new Runnable() {
			
			// The reset request runs on this plain thread. The dialog's dismiss and showMessage post
			// themselves to the UI thread; the button, a view, is re-enabled there through
			// runOnUiThread.
			@Override
			public void run() {

				// 重置密码
				ApiResponse data = UserService.getInstance().resetPassword(telphone, verifycode, newPassword);
				
				// 取消等待框的显示
				loadingHelper.dismiss();
				
				LogUtil.logDebug(SetPasswordActivity.class.getSimpleName(), "resetPassword ResultCode: " +
								 data.status + " ResultObject:" + data.data);
						
				// Only a status equal to "1" takes the success branch; any other value goes to the
				// failure branch, and status must be non-null or equals throws.
				if (data.status.equals("1")) {
					
					// 弹出重置密码成功提示
					showMessage(getString(R.string.tips_reset_password_success));
					
					SmsCountdown.stop();
					
					// setResult is called before finish so RESULT_OK reaches the caller.
					setResult(RESULT_OK);

					// 退出画面
					SetPasswordActivity.this.finish();
				}
				else{
					// 判断是否返回了错误原因
					if (data.data != null) {
						// 弹出重置密码失败提示
						showMessage(data.data.toString());
					}
					
					// 激活视图
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Re-enabling the view is posted with runOnUiThread because this code
							// runs on the plain worker thread.
							view.setClickable(true);
						}
					});
				}
				
			}
		}).start();
	}
	
	/**
	 * Every exit path, including the back button and the success handlers, calls this override, so
	 * the soft keyboard is hidden before the activity closes.
	 */
	@Override
	public void finish() {
		// 隐藏软键盘
        ImeUtil.hideSoftInput(this);
		super.finish();
	}

	/**
	 * 检查重置取得模式
	 */
	private void checkResetMode() {
		
	    // 重置密码
		if (fromPage != null && "resetpassword".equals(fromPage)) {
		    
		    // Reset mode needs no server check: it is marked loaded at once so later resumes don't
		    // bind again, and the reset handler is bound right away.
		    statusLoaded = true;
		    bindResetSubmit(newPasswordInput, confirmPasswordInput, oldPasswordInput, fromPage);
		} 
		// 修改密码
		else {
			// 加载密码状态
			loadPasswordStatus();
		}
	}
}

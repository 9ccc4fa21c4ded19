/*
 * Sets a password for a third-party account, entered twice, reusing the set_password layout with
 * the old-password field hidden. initViews builds the loading dialog, wires the back button and
 * binds submit straight away. On click the handler checks that both fields are filled and equal
 * and that the network is up, then calls UserService.changeThirdUserPassword through
 * AsyncTaskRunner. Success shows a toast and finishes; failure shows a fixed failure message.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.UserService;

/**
 *
 * 设置第三方帐号密码界面
 */
public class SetThirdPasswordActivity extends ActivityBase {

	/** 密码控件 */
	private TextView newPasswordView;
	private TextView confirmPasswordView;

	/**
	 * Created in initViews; onResume calls refresh on it, so initViews must have run in onCreate
	 * first.
	 */
	private LoadingDialog loadingHelper;
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_password);
	
		initViews();
	}

	@Override
	protected void onResume() {
		
		loadingHelper.refresh();
		
		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
	
		loadingHelper = new LoadingDialog(this);

		// 密码控件
		newPasswordView = (TextView) findViewById(R.id.et_set_password);
		confirmPasswordView = (TextView) findViewById(R.id.et_set_password_confirm);
		
		TextView oldPassword = (TextView)findViewById(R.id.et_set_old_password);
		// The old-password field is hidden because only the new password is sent.
		oldPassword.setVisibility(View.GONE);
		
		TextView restPassword = (TextView)findViewById(R.id.title_with_back_title_btn_mid);
		restPassword.setText(getString(R.string.login_title_change_password));
		
		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.title_with_back_title_btn_left);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Submit is bound right away; no server check decides the mode here.
		bindSubmit();
	}

	private void bindSubmit() {
		
		final LinearLayout submitLyt = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView loginTxt = (TextView) findViewById(R.id.tv_title_with_right);
		
		loginTxt.setText(R.string.login_btn_submit);
		submitLyt.setVisibility(View.VISIBLE);
		
		submitLyt.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {

        		String newPassword = String.valueOf(newPasswordView.getText());
        		String confirmPassword = String.valueOf(confirmPasswordView.getText());
        		
                if (StringUtils.isEmpty(newPassword)){
                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    // Each failed field check shakes the field at fault: an empty first field
                    // shakes that field, and an empty or mismatched confirmation shakes the
                    // confirmation field. The network failure shakes nothing.
                    DensityUtil.shake(true, newPasswordView);
                    return;
                }

                if (StringUtils.isEmpty(confirmPassword)){
                    showMessage(getString(R.string.login_error_tip_passwrod_error));
                    DensityUtil.shake(true, confirmPasswordView);
                    return;
                }

				// 检验重复密码是否正确
				if (!newPassword.equals(confirmPassword)) {
				    
					showMessage(getString(R.string.login_error_tip_password_noteq));
					DensityUtil.shake(true, confirmPasswordView);
					return;
				}
				
				// 检查网络是否可用
				else if (!NetworkUtil.isNetworkAvailable()) {
					
					showMessage(getString(R.string.network_is_not_available));
					return;
				}

				loadingHelper.show();
				
				// The dialog is shown before the request starts, and both callbacks dismiss it.
				new AsyncTaskRunner().execute(SetThirdPasswordActivity.this, true, new PushResultListener(){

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
						LogUtil.logDebug("SetThirdPasswordActivity", "修改密码成功！");
						
						loadingHelper.dismiss();
						
						// 弹出修改密码成功提示
						showMessage(getResources().getString(R.string.login_error_tip_change_password_success));	
						
						finish();
					}
	
					// 请求数据失败
					public void handleError(ApiResponse data) {
						LogUtil.logDebug("SetThirdPasswordActivity", "修改密码失败！");
						
						loadingHelper.dismiss();
						
						// 弹出修改密码失败提示
						showMessage(getResources().getString(R.string.login_error_tip_change_password_fail));
					}
	
					// 请求数据
					public ApiResponse fetchResult() {
						
						// Only the new password is sent; the first two arguments are null.
						return UserService.getInstance().changeThirdUserPassword(null, null, newPassword);
					}
				});	
            }
        });
	}
	
	@Override
	public void finish() {
		// 隐藏软键盘
        ImeUtil.hideSoftInput(this);
		// Every exit path, including the back button and success, hides the soft keyboard before
		// the activity closes.
		super.finish();
	}
}

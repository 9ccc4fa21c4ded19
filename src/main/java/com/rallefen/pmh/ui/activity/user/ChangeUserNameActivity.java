/*
 * Lets the user change their account name. The current name comes from the "UserAccount" extra and
 * is shown with the cursor at the end; the submit button is enabled only while the input is
 * non-empty. Submitting validates the name. An unchanged name returns RESULT_CANCELED without a
 * request. Otherwise UserService.updateUserAccount runs through AsyncTaskRunner, and success
 * returns RESULT_OK with the name under the same "UserAccount" key. isSubmitting blocks
 * overlapping submits and is cleared on both the failure and finish paths.
 */
package com.rallefen.pmh.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.PushResultListener;
import unnamed.StringUtils;
import unnamed.UserService;

public class ChangeUserNameActivity extends ActivityBase implements View.OnClickListener {
	private LinearLayout submitButton;
	private EditText nameInput;
	private String originalName;
	private LoadingDialog loadingDialog;
	private boolean isSubmitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user_name_layout);
		initViews();
	}
	private void initViews() {
		loadingDialog = new LoadingDialog(this, true);
		((TextView)findViewById(R.id.title_with_back_title_btn_mid)).setText(getString(R.string.change_member_username));
		findViewById(R.id.title_with_back_title_btn_left).setOnClickListener(this);
		submitButton = (LinearLayout)findViewById(R.id.title_with_back_title_btn_right);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
		TextView submit = (TextView)findViewById(R.id.tv_title_with_right);
		submit.setText(getString(R.string.login_btn_submit));
		nameInput = (EditText)findViewById(R.id.edt_user_name);
		nameInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				// Empty text disables submit; any text enables it.
				if(StringUtils.isEmpty(s.toString())){
					submitButton.setEnabled(false);
				}else if(!submitButton.isEnabled()){
					submitButton.setEnabled(true);
				}
			}
		});
		submit.setTextColor(getResources().getColorStateList(R.color.normal_white_pressed_half_green_disable_half_white));
		originalName = getIntent().getStringExtra("UserAccount");
		// The watcher is already attached, so this setText enables submit only if the original
		// name is non-empty.
		nameInput.setText(originalName);
		DensityUtil.setCursorToEnd(nameInput);
	}
	@Override
	public void onClick(final View v) {
		// Runs through the base class's postDedupedMessage with an empty tag and 200, not
		// directly.
		postDedupedMessage("", 200, new PdwActivityBase.ClickAction() {
			@Override
			public void execute() {
				switch(v.getId()) {
				case R.id.title_with_back_title_btn_left: finish(); break;
				case R.id.title_with_back_title_btn_right:
					submitUserName(nameInput.getText().toString());
					break;
				}
			}
		});
	}
	private void submitUserName(final String name) {
		if(isSubmitting) {
			return;
		}
		if(StringUtils.isEmpty(name)) {
			showToast(getString(R.string.my_paidui_change_member_name_no_account));
			return;
		}
		// Names shorter than four characters are rejected: "abc" shows the description toast,
		// while "abcd" passes on.
		if(name.length() < 4) {
			showToast(getString(R.string.change_user_name_description));
			return;
		}
		// Resubmitting the unchanged name closes the screen with RESULT_CANCELED and makes no
		// network call.
		if(originalName.equals(name)) {
			finishWithResult(Activity.RESULT_CANCELED, name);
			return;
		}
		if(!NetworkUtil.isNetworkAvailable()) {
			showToast(getString(R.string.network_is_not_available));
			return;
		}
		isSubmitting = true;
		startCallback(loadingDialog);
		new AsyncTaskRunner().execute(this, true, false, new PushResultListener() {
			@Override
			public ItemData onAsyncRun() {
				return updateAccount();
			}

			@Override
			public void onError(ItemData result) {
				onUpdateFailed((ApiResponse)result);
			}

			@Override
			public void onSuccess(ItemData result) {
				onUpdated((ApiResponse)result);
			}

			public void onUpdated(ApiResponse response) {
				showToast(getResources().getString(R.string.my_paidui_tip_toast_success));
				finishWithResult(Activity.RESULT_OK, name);
			}

			public ApiResponse updateAccount() {
				return UserService.getInstance().updateUserAccount(name);
			}

			// Stops the dialog and clears isSubmitting so the user can retry. No toast is shown
			// when data is null or equals the R.string.error text; otherwise data is shown.
			public void onUpdateFailed(ApiResponse response) {
				stopCallback(loadingDialog);
				isSubmitting = false;
				if (response.data == null
						|| response.data.equals(getString(R.string.error))) {
					return;
				}
				showToast(response.data.toString());
			}
		});
	}
	/**
	 * Shared by the unchanged-name and success paths. It stops the dialog, clears the flag, and
	 * puts the name in the result intent before finishing.
	 */
	private void finishWithResult(int result, String name) {
		stopCallback(loadingDialog);
		isSubmitting = false;
		Intent data = new Intent();
		data.putExtra("UserAccount", name);
		setResult(result, data);
		finish();
	}
	@Override
	public void finish() {
		ImeUtil.hideSoftInput(this);
		
		super.finish();
	}
}

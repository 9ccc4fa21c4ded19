/*
 * Edits one field of the current user, the real name when KEY_EDIT_TYPE is 1 or the sex when it is
 * 2, and returns the value to the caller. initData loads the user and keeps the original values
 * before initViews shows them. On submit an unchanged value returns at once without a request;
 * otherwise updateRealNameOrSex runs in the background, and its result is posted to resultHandler.
 * The handler dismisses the dialog and then either returns the result or shows the error. The
 * returned intent always carries both Sex and RealName.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ImeUtil;
import unnamed.NetworkUtil;
import unnamed.StringUtils;
import unnamed.LoadingDialog;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.UserService;
import unnamed.PushResultListener;
import unnamed.ItemData;

public class EditUserInfoActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Posted on success and leads to returnResult.
	 */
	private static final int RESULT_WAIT_INPUT = 0;
	/**
	 * Posted on error and leads to showResultError.
	 */
	private static final int RESULT_HANDLE_SUCCESS = 1;

	private RelativeLayout maleLayout;
	private RelativeLayout femaleLayout;
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private TextView titleView;
	private EditText realNameEdit;
	private LoadingDialog progressDialog;
	private InputFilter[] nameFilters;
	private UserViewModel userViewModel;
	/**
	 * -1 means not set: the edit type when the extra is missing, and the sex values when there is
	 * no current user info.
	 */
	private int editType = -1;
	private int selectedSex = -1;
	private int originalSex = -1;
	private String originalRealName;
	private String inputRealName;

	// 只允许输入字母和数字
	private InputFilter letterDigitFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The whole inserted chunk is dropped if any character is neither a letter nor a
			// digit, so pasting "ab c" inserts nothing; returning null keeps the input as typed.
			for (int index = start; index < end; index++) {
				char charAt = source.charAt(index);
				if (!Character.isDigit(charAt) && !Character.isLetter(charAt)) {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * Created with the activity on its thread, so returnResult and showResultError run there
	 * whatever thread posts the message.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopCallback(progressDialog);
			ApiResponse result = (ApiResponse) msg.obj;
			switch (msg.what) {
			case RESULT_WAIT_INPUT:
				returnResult();
				break;
			case RESULT_HANDLE_SUCCESS:
				showResultError(result);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		// Must come first, since initViews reads originalRealName, selectedSex and editType.
		initData();
		initViews();
	}

	private void initData() {
		progressDialog = new LoadingDialog(this);
		userViewModel = UserService.getInstance().getCurrentUser();
		// Both filters apply, so the name is limited to 6 characters, all letters or digits.
		nameFilters = new InputFilter[] { letterDigitFilter, new InputFilter.LengthFilter(6) };
		readIntentData();
	}

	private void readIntentData() {
		editType = getIntent().getIntExtra("KEY_EDIT_TYPE", -1);
		if (userViewModel != null && userViewModel.UserInfo != null) {
			originalRealName = userViewModel.UserInfo.RealName;
			selectedSex = userViewModel.UserInfo.Sex;
			originalSex = selectedSex;
		}
	}

	private void initViews() {
		realNameEdit = (EditText) findViewById(R.id.edt_edit_realname);
		realNameEdit.setFilters(nameFilters);
		maleLayout = (RelativeLayout) findViewById(R.id.layout_change_male);
		femaleLayout = (RelativeLayout) findViewById(R.id.layout_change_female);
		maleIcon = (ImageView) findViewById(R.id.iv_sex_male);
		femaleIcon = (ImageView) findViewById(R.id.iv_sex_female);
		LinearLayout leftTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		LinearLayout rightTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		LinearLayout editRealNameLayout = (LinearLayout) findViewById(R.id.layout_edit_realname);
		LinearLayout editSexLayout = (LinearLayout) findViewById(R.id.layout_edit_sex);
		TextView rightTitle = (TextView) findViewById(R.id.tv_title_with_right);
		rightTitle.setText(R.string.login_btn_submit);
		titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);

		if (editType == 1) {
			titleView.setText(R.string.my_paidui_change_realname);
			editRealNameLayout.setVisibility(View.VISIBLE);
			editSexLayout.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(originalRealName)) {
				realNameEdit.setText(originalRealName);
				// Puts the cursor after the pre-filled name.
				realNameEdit.setSelection(originalRealName.length());
			}
			ImeUtil.setSoftInputVisible(this);
		} else if (editType == 2) {
			editSexLayout.setVisibility(View.VISIBLE);
			editRealNameLayout.setVisibility(View.GONE);
			titleView.setText(R.string.my_paidui_change_sex);
		}
		leftTitleButton.setOnClickListener(this);
		rightTitleButton.setOnClickListener(this);
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);
		// Only 1 and 0 change the icons, so with -1 neither option is shown as checked.
		updateSexView(selectedSex);
	}

	// 1: 男, 0: 女
	private void updateSexView(int sex) {
		switch (sex) {
		case 1:
			maleIcon.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_gouxuan_on));
			femaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_gouxuan_off));
			break;
		case 0:
			femaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_gouxuan_on));
			maleIcon.setImageDrawable(getResources().getDrawable(R.drawable.tongyong_gouxuan_off));
			break;
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.layout_change_male:
			selectedSex = 1;
			updateSexView(selectedSex);
			break;
		case R.id.layout_change_female:
			selectedSex = 0;
			updateSexView(selectedSex);
			break;
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
		case R.id.title_with_back_title_btn_right:
			postDedupedMessage(v.getId() + "", new PdwActivityBase.ClickAction() {
				public void execute() {
					submitUserInfo();
				}
			});
			break;
		}
	}

	protected void submitUserInfo() {
		if (editType == 1) {
			inputRealName = realNameEdit.getText().toString();
			if (StringUtils.isEmpty(inputRealName)) {
				// An empty name is sent as "", so clearing the field is a change unless the
				// original is also "".
				inputRealName = "";
			}
			if (inputRealName.equals(originalRealName)) {
				returnResult();
				return;
			}
		} else if (editType == 2) {
			// A sex change still sends a real name, taken from userViewModel.RealName, and returns
			// it in the result.
			inputRealName = userViewModel != null ? userViewModel.RealName : null;
			// An unchanged sex returns the current values without any request.
			if (selectedSex == originalSex) {
				returnResult();
				return;
			}
		}
		// With no network only a message is shown; the dialog is not started and the screen stays
		// open.
		if (!NetworkUtil.isNetworkAvailable()) {
			showMessage(getString(R.string.network_is_not_available));
		} else {
			startCallback(progressDialog);
			AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
			asyncTaskRunner.execute(this, new PushResultListener() {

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
					Message message = resultHandler.obtainMessage(RESULT_WAIT_INPUT);
					message.obj = result;
					resultHandler.sendMessage(message);
				}

				public void handleError(ApiResponse result) {
					Message message = resultHandler.obtainMessage(RESULT_HANDLE_SUCCESS);
					message.obj = result;
					resultHandler.sendMessage(message);
				}

				public ApiResponse fetchResult() {
					// The last argument tells the service whether this update is for the name
					// (true) or the sex (false).
					return UserService.getInstance().updateRealNameOrSex(inputRealName, selectedSex,
							editType == 1);
				}
			});

		}

	}

	/**
	 * Sends back both fields whichever one was edited, and RESULT_OK even when nothing changed.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("Sex", selectedSex);
		intent.putExtra("RealName", inputRealName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		// Overridden so every exit path, including returnResult and the back button, hides the
		// soft keyboard first.
		ImeUtil.hideSoftInput(this);
		super.finish();
	}

}

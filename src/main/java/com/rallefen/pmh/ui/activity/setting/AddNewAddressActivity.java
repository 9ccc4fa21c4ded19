/*
 * Screen where the user types one address, or picks one from a map screen, and saves it as a new
 * address or as an edit of the address passed in the intent. onCreate reads the intent extras
 * before it builds the views, because the title and the prefilled text depend on them. A save goes
 * through a deduplicated click, then validation, then an AsyncTaskRunner request. On success the
 * AddressModel is filled in and broadcast with an action extra, and the screen finishes. A text
 * watcher turns the save button off when the box becomes empty and on again when text returns.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.AddressModel;
import com.rallefen.pmh.ui.activity.shop.FindMapActivity;

import unnamed.AddressApi;
import unnamed.ItemData;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.StringUtils;
import unnamed.PushResultListener;

/**
 * 添加新地址activity
 * 
 */
public class AddNewAddressActivity extends PdwActivityBase implements
		View.OnClickListener {

	private EditText addressEdit;
	// 是否是编辑地址跳入，反之则是添加新地址跳入
	private boolean isJumpFromEdit;

	/**
	 * Set from the intent when an existing address is edited. Whether this field is non-null
	 * decides whether a save updates or adds, and the add path creates it on success.
	 */
	private AddressModel addressModel;

	// 标题栏右侧按钮布局
	private LinearLayout rightButtonLayout;

	/** 进度条，在请求数据但是还未取回结果时显示 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which reads isJumpFromEdit and addressModel to choose the
		// title and the prefilled text.
		readIntent();
		initViews();
	}

	private void readIntent() {
		isJumpFromEdit = getIntent().getBooleanExtra(
				"KEY_IS_JUMP_FROM_EDIT_ADDRESS", false);
		addressModel = (AddressModel) getIntent().getSerializableExtra(
				"KEY_INTENT_ADDRESS_MODEL");
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(this, true);
		setContentView(R.layout.add_new_address);
		rightButtonLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView rightButton = (TextView) findViewById(R.id.tv_title_with_right);
		rightButton.setText(this.getString(R.string.my_paidui_account_set_change_name_save_btntext));
		rightButtonLayout.setVisibility(View.VISIBLE);

		addressEdit = (EditText) findViewById(R.id.edt_new_address);
		// The watcher is attached before the edit prefill below, so setting the existing address
		// also runs its enable check.
		addTextWatcher();

		TextView title = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		if (isJumpFromEdit) {
			title.setText(getString(R.string.update_new_address_title));
			// Relies on KEY_INTENT_ADDRESS_MODEL having been passed along with the edit flag.
			addressEdit.setText(addressModel.Address);
			moveCursorToEnd(addressEdit);
		} else {
			title.setText(getString(R.string.add_new_address_title));
		}

		Button addBtn = (Button) findViewById(R.id.btn_add_new_address_from_map);

		// 返回按钮
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		TextView leftTitle = (TextView) findViewById(R.id.tv_title_with_back_left);
		backLayout.setVisibility(View.VISIBLE);
		leftTitle.setText("取消");
		backLayout.setOnClickListener(this);

		rightButtonLayout.setOnClickListener(this);
		addBtn.setOnClickListener(this);

	}

	private void addTextWatcher() {
		addressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String address = s.toString();
				// A branch changes the state only when it differs, so typing more characters into
				// a box that already has text leaves the button as it is.
				if (StringUtils.isEmpty(address) && rightButtonLayout.isEnabled()) {
					rightButtonLayout.setEnabled(false);
				} else if (!StringUtils.isEmpty(address)
						&& !rightButtonLayout.isEnabled()) {
					rightButtonLayout.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(final View view) {
		// Each click is handed to postDedupedMessage with the view id as its key. The switch runs
		// inside the action, after the soft keyboard is hidden.
		postDedupedMessage(view.getId()+"", 200, new PdwActivityBase.ClickAction() {

			@Override
			public void execute() {
				ImeUtil.hideSoftInput(AddNewAddressActivity.this);
				switch (view.getId()) {
				case R.id.btn_add_new_address_from_map: {
					Intent intent = new Intent(AddNewAddressActivity.this,
							FindMapActivity.class);
					intent.putExtra("KEY_IS_JUMP_FROM_ADD_ADDRESS", true);
					// Request code 100 is matched in onActivityResult, which puts the chosen
					// address into the text box.
					startActivityForResult(intent, 100);
					break;
				}
				case R.id.title_with_back_title_btn_left: {
					finish();
					break;
				}
				case R.id.title_with_back_title_btn_right: {
					// Validation sees the trimmed text, so input made only of spaces fails as
					// empty. Update or add is chosen by addressModel, not by isJumpFromEdit.
					if (validateAddress(addressEdit.getText().toString().trim())) {
						if (addressModel != null) {
							updateAddress();
						} else {
							submitAddress(addressEdit.getText().toString()
									.trim());
						}
					}
					break;
				}
				}
			}
		});

	}

	/**
	 * Length is counted in UTF-16 chars, so each common Chinese character counts as one. A
	 * 50-character address passes and 51 characters fail with the length toast.
	 */
	private boolean validateAddress(String addressText) {
		if (addressText == null || addressText.length() < 1) {
			showToast("请输入地址！");
			return false;
		}
		if (addressText.length() > 50) {
			showToast("地址最长输入50（不区分中文，字母，数字，符号）");
			return false;
		}

		return true;
	}

	/**
	 * 提交新地址数据
	 */
	private void submitAddress(final String addressText) {
		// If the text is empty it returns before the dialog is shown and before any request is
		// made.
		if (StringUtils.isEmpty(addressText)) {
			return;
		}
		// the dialog is shown here, on the main thread, not from the background request
		showLoading();
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(AddNewAddressActivity.this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return requestAddAddress();
			}

			@Override
			public void onError(ItemData result) {
				handleError((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleSuccess((ApiResponse) result);
			}

			public void handleSuccess(ApiResponse result) {
				hideLoading();
				// Only a non-null data payload, taken as the new address id, leads to the
				// broadcast and finish. With null data the dialog is hidden and the screen stays
				// open.
				if (result.data != null) {
					String addItemId = result.data.toString();
					if (addressModel == null) {
						addressModel = new AddressModel();
					}
					addressModel.Address = addressEdit.getText().toString()
							.trim();
					addressModel.AddressId = addItemId;
					/**** 发送广播 ****/
					Intent intent = new Intent("TestCustomBroadCast");
					intent.putExtra("action",
							"KEY_INTENT_ADD_ADDRESS");
					intent.putExtra("data", addressModel);
					sendBroadcast(intent);
					finish();
				}
			}

			public void handleError(ApiResponse result) {
				// Status "100" shows the network-unavailable message, and any other error shows
				// data as text if present. status must be non-null here, or equals throws.
				if (result.status.equals("100")) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					if (result.data != null) {
						showToast(result.data.toString());
					}
				}
				hideLoading();
			}

			public ApiResponse requestAddAddress() {
				return AddressApi.addAddress(addressText);
			}
		});
	}

	/**
	 * 更新地址信息
	 */
	private void updateAddress() {
		// The text is read on the main thread before the task starts and is captured for the
		// background request.
		final String addressText = addressEdit.getText().toString().trim();
		// the dialog is shown here, on the main thread, not from the background request
		showLoading();
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(AddNewAddressActivity.this, new PushResultListener() {

			@Override
			public ItemData onAsyncRun() {
				return requestUpdateAddress();
			}

			@Override
			public void onError(ItemData result) {
				handleError((ApiResponse) result);
			}

			@Override
			public void onSuccess(ItemData result) {
				handleSuccess((ApiResponse) result);
			}

			// Unlike the add path, success here does not check result.data, so any success
			// broadcasts the update and finishes.
			public void handleSuccess(ApiResponse result) {
				hideLoading();
				addressModel.Address = addressEdit.getText().toString().trim();
				/**** 发送广播 ****/
				Intent intent = new Intent("TestCustomBroadCast");
				intent.putExtra("action",
						"KEY_INTENT_UPDATE_ADDRESS");
				intent.putExtra("data", addressModel);
				sendBroadcast(intent);
				finish();
			}

			public void handleError(ApiResponse result) {
				if (result.status.equals("100")) {
					showToast(getString(R.string.network_is_not_available));
				} else {
					if (result.data != null) {
						showToast(result.data.toString());
					}
				}
				hideLoading();
			}

			public ApiResponse requestUpdateAddress() {
				// Sends the id of the model received through the intent together with the new
				// text.
				return AddressApi.updateAddress(addressModel.AddressId,
						addressText);
			}
		});
	}

	/**
	 * 显示进度条
	 */
	private void showLoading() {
		// The isShowing checks make show and dismiss do nothing when the dialog is already in that
		// state, for example when hideLoading runs twice.
		if (loadingDialog != null && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * 地图搜索地址返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the map request (100) that returns RESULT_OK with data is used, so backing out of
		// the map leaves the text unchanged.
		if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
			String address = data.getStringExtra("KEY_INTENT_ADDRESS");
			if (isValidMapAddress(address)) {
				addressEdit.setText(address);
				moveCursorToEnd(addressEdit);
			}
		}
	}

	private void moveCursorToEnd(EditText editText) {
		if (editText != null) {
			Editable editable = editText.getText();
			// Setting the selection to the text length puts the caret after the last character.
			Selection.setSelection(editable, editable.length());
		}
	}

	private boolean isValidMapAddress(String address) {
		// Rejects the map screen's in-progress and failure strings, so neither becomes the
		// address.
		return !StringUtils.isEmpty(address)
				&& !address.equals(getString(R.string.is_getting_address))
				&& !address.equals(getString(R.string.find_map_get_address_fail));
	}
}

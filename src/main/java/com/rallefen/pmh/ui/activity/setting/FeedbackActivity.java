/*
 * Collects free-text feedback plus optional contact details and submits them to AppInfoService off
 * the main thread. The send button in the title bar validates the text and checks the network,
 * then starts SendFeedbackTask, which runs the submission in the background and reports back on
 * the UI thread. A loading dialog is shown on every click and dismissed either in the click
 * handler's own early exits or in onSendResult. The fields sending and sendState, shared between
 * the task's two halves, keep a second concurrent submission from going out and keep its failure
 * silent.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ServerResponse;
import unnamed.AppInfoService;
import unnamed.AppVersion;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.TitleBarHelper;

public class FeedbackActivity extends ActivityBase{
	/**
	 * Set by sendFeedback: 0 for a normal attempt, 1 when the call was skipped because another
	 * send was in progress; onSendResult suppresses the error message for 1.
	 */
	private int sendState;
	private boolean sending;
	private EditText contentEdit;
	/**
	 * Time of the last "empty feedback" toast, used to show that toast at most once every 3000 ms.
	 */
	private long lastToastTime;
	private Resources resources;
	private EditText contactEdit;
	private LoadingDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		this.resources = this.getResources();
		initViews();
		// Opens the soft keyboard with the screen so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	@Override
	protected void onResume() {
		progress.refresh();
		super.onResume();
	}
	private void initViews(){
		TitleBarHelper.setTitle(this, getResources().getString(R.string.more_advice_feedback_system_setting));
		
		progress = new LoadingDialog(this);
		
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.more_advice_title_nav);
		LinearLayout left = (LinearLayout) relativeLayout.findViewById(R.id.title_with_back_title_btn_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImeUtil.hideSoftInput(FeedbackActivity.this);
				FeedbackActivity.this.finish();
			}
		});
		TextView mid = (TextView) relativeLayout.findViewById(R.id.title_with_back_title_btn_mid);
		mid.setText(getResources().getString(R.string.more_advice_feedback));
		
		this.contentEdit = (EditText) findViewById(R.id.et_more_advice_content);
		this.contactEdit = (EditText) findViewById(R.id.et_more_contact_content);
		LinearLayout right = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView rightTxtView = (TextView) findViewById(R.id.tv_title_with_right);
		right.setVisibility(View.VISIBLE);
		rightTxtView.setText(this.resources.getString(R.string.send));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog goes up before validation, so every branch below that does not start
				// the task must dismiss it itself.
				progress.show();
				long thisToastTime = System.currentTimeMillis();
				String advice = FeedbackActivity.this.contentEdit.getText().toString().trim();
				if("".equals(advice)) {
					// Math.abs also covers a clock set backwards; e.g. clicks 1000 ms apart after
					// a toast show nothing, one 3500 ms later shows it again.
					if (Math.abs(thisToastTime - FeedbackActivity.this.lastToastTime) > 3000) {
						FeedbackActivity.this.lastToastTime = thisToastTime;
						Toast.makeText(FeedbackActivity.this.getApplicationContext(),
								R.string.more_advice_enter_no_msg_prompt,
								Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.lastToastTime = System.currentTimeMillis();
					}
					progress.dismiss();
				} else if (NetworkUtil.isNetworkAvailable()) {
					// Params are passed positionally: [0] the version name, which may be null, and
					// [1] the trimmed feedback text.
					new SendFeedbackTask().execute(new String[]{AppVersion.getVersionNameOrNull(), advice});
				} else {
					FeedbackActivity.this.showMessage(FeedbackActivity.this.getString(R.string.network_is_not_available));
					progress.dismiss();
				}
				ImeUtil.hideSoftInput(FeedbackActivity.this);
			}

		});
	}

	/**
	 * 从后台提交反馈意见
	 */
	class SendFeedbackTask extends AsyncTask<String, Void, ServerResponse> {

		@Override
		protected ServerResponse doInBackground(String... params) {
			return sendFeedback(params);
		}
		@Override
		protected void onPostExecute(ServerResponse result) {
			onSendResult(result);
		}
		/**
		 * Runs on the background thread. Returns null both when a send is already running and when
		 * submitFeedback throws, so callers cannot tell those apart from the result alone.
		 */
		protected ServerResponse sendFeedback(String... params) {
			ServerResponse jResult = null;
			sendState = 0;
			if (sending) {
				sendState = 1;
			} else {
				sending = true;
				String appVersion = params[0];
				String content = params[1];
				LogUtil.logDebug("AdviceFeedbackActivity", "jResult:" + jResult);
				try {
					// The contact field is read here, at send time, rather than being passed in
					// params with the feedback text.
					String advice = FeedbackActivity.this.contactEdit.getText().toString().trim();
					jResult = AppInfoService.getInstance().submitFeedback(appVersion, content, advice);
				} catch (Exception e) {
					LogUtil.logException("AdviceFeedbackActivity", e);
				}
				// Cleared after the try/catch so a failed request does not leave further sends
				// blocked.
				sending = false;
			}
			return jResult;
		}
		/**
		 * On success, clears both fields and closes the screen. A null or unsuccessful result
		 * shows the generic network message, except when the send was skipped as a duplicate.
		 */
		protected void onSendResult(ServerResponse jResult) {
			progress.dismiss();
			if (jResult != null && jResult.isSuccess()) {
				showMessage(FeedbackActivity.this.getResources().getString(
						R.string.more_advice_feedback_send_success_dlg_message));
				FeedbackActivity.this.contentEdit.setText("");
				FeedbackActivity.this.contactEdit.setText("");
				FeedbackActivity.this.finish();
			} else if (sendState != 1) {
				FeedbackActivity.this.showMessage(FeedbackActivity.this.getString(R.string.network_is_not_available));
			}
		}
	}
}

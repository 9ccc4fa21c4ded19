/*
 * Lets a user signed in through a third-party login, whose id and login type come in the intent,
 * set an account name. The confirm button rejects an empty name with a message and a shake;
 * otherwise it shows the dialog and runs ChangeThirdUserTask with the id and name. On status "1" a
 * worker thread clears the stored user info, reloads local user info, saves the login type and the
 * current session cookie, sends the register action, and then dismisses the dialog and finishes on
 * the UI thread. Any other status dismisses the dialog, shakes the input and shows the server
 * error.
 */
package com.rallefen.pmh.ui.activity.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.LogUtil;
import unnamed.StringUtils;
import unnamed.DensityUtil;
import unnamed.LoadingDialog;
import unnamed.ApiResponse;
import unnamed.UserSessionStore;
import unnamed.LoginCookieManager;
import unnamed.UserService;

public class ChangeForThirdUserActivity extends ActivityBase {

	private LoadingDialog progressDialog;
	private int loginType;
	private EditText userNameInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug("ChangeForThirdUser", "onCreate...");
		setContentView(R.layout.change_for_thired_user);
		initViews();
	}

	private void initViews() {
		progressDialog = new LoadingDialog(this);
		userNameInput = (EditText) findViewById(R.id.et_change_thired_username);
		// Captured by the confirm listener and passed as the first task argument.
		final String userId = getIntent().getStringExtra("UserId");
		// The title follows the type: 1 and 2 each get their own login title, and any other value,
		// including the default 0, gets the third.
		loginType = getIntent().getIntExtra("LoginType", 0);
		TextView titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		if (1 == loginType) {
			titleText.setText(getResources().getString(R.string.login_btn_sina_login));
		} else if (2 == loginType) {
			titleText.setText(getResources().getString(R.string.login_btn_qq_login));
		} else {
			titleText.setText(getResources().getString(R.string.login_btn_renren_login));
		}
		LinearLayout rightTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		TextView rightTitle = (TextView) findViewById(R.id.tv_title_with_right);
		rightTitle.setText(getResources().getString(R.string.btn_text_ensure));
		rightTitleButton.setVisibility(View.VISIBLE);
		rightTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The raw text is used, so a name of only spaces passes the empty check.
				final String userName = String.valueOf(userNameInput.getText());
				if (StringUtils.isEmpty(userName)) {
					showMessage(getResources().getString(R.string.login_tip_weibo_set_account));
					DensityUtil.shake(true, userNameInput, 15.0F);
					return;
				}
				// The task starts inside a ClickAction keyed by the button's id rather than
				// directly in the listener.
				postDedupedMessage(v.getId() + "", new PdwActivityBase.ClickAction() {
					@Override
					public void execute() {
						progressDialog.show();
						new ChangeThirdUserTask().execute(userId, userName);
					}
				});
			}
		});
		LinearLayout leftTitleButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		leftTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including the first one after onCreate, which
		// creates progressDialog.
		progressDialog.refresh();
		LogUtil.logDebug("ChangeForThirdUser", "onResume...");
	}

	class ChangeThirdUserTask extends AsyncTask<String, Void, ApiResponse> {

		protected ApiResponse doInBackground(String... str_userId_userName) {
			return changeUserInfo(str_userId_userName);
		}

		protected void onPostExecute(ApiResponse result) {
			handleResult(result);
		}

		/**
		 * Argument order is fixed by the execute call: index 0 is the user id and index 1 the new
		 * name.
		 */
		protected ApiResponse changeUserInfo(String... str_userId_userName) {
			String userId = str_userId_userName[0];
			String userName = str_userId_userName[1];
			ApiResponse result = UserService.getInstance().changeThirdUserPassword(userId, userName, null);
			LogUtil.logDebug("ChangeForThirdUser", "userId: " + userId + " userName: " + userName + " loginType:"
					+ loginType);
			return result;
		}

		protected void handleResult(ApiResponse result) {
			if (result.status.equals("1")) {
				showMessage(getResources().getString(R.string.login_error_tip_chang_account_succe));
				// The follow-up calls run on their own thread; only the dialog dismissal and
				// finish go back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserSessionStore.clearUserInfo();
						// A false result triggers exactly one retry, and the retry's result is
						// ignored, so the flow continues either way.
						if (!UserService.getInstance().updateLocalUserInfo()) {
							UserService.getInstance().updateLocalUserInfo();
						}
						// The cookie is read after the refresh, so the saved SessionID reflects
						// the session after the change.
						String sessionId = LoginCookieManager.getInstance().getCookies(getApplication());
						UserSessionStore.saveSessionState("LoginType", loginType);
						UserSessionStore.saveSessionState("SessionID", sessionId);
						LogUtil.logDebug("ChangeForThirdUser", "Change For Thired UserName OK");
						sendAction("action.userRegister", "register");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								finish();
							}
						});
					}
				}).start();
			} else {
				progressDialog.dismiss();
				DensityUtil.shake(true, userNameInput, 15.0F);
				showResultError(result);
			}
		}

	}

}

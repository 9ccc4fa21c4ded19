/*
 * Shows a confirmation page for adding a member card and, on confirm, calls
 * UserService.confirmAddCard on a background AsyncTask. A status of "1" opens MyMemberCardActivity
 * with IsFromBandMembercard set to true and closes this screen; any other status shows the
 * response data as a message. The submitting flag and loading dialog are set before the task
 * starts and cleared once its result is handled.
 */
package com.rallefen.pmh.ui.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.ApiResponse;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.UserService;

public class ConfirmMemberCardActivity extends ActivityBase {
    /**
     * True from a confirm tap until the task's result is handled; taps in that window start no
     * second request.
     */
    private boolean submitting;
    private LinearLayout leftBackLayout;
    private Button confirmButton;
    private LoadingDialog loadingDialog;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this, true);
        // The layout is inflated by hand so its title and back views can be looked up and wired
        // before setContentView.
        contentView = LayoutInflater.from(this).inflate(R.layout.membercard_confirm, null);
        ((TextView) contentView.findViewById(R.id.title_with_back_title_btn_mid)).setText(R.string.membercard_my);
        leftBackLayout = (LinearLayout) contentView.findViewById(R.id.title_with_back_title_btn_left);
        leftBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(contentView);
        confirmButton = (Button) contentView.findViewById(R.id.btn_membercard_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!submitting) {
                    submitting = true;
                    startCallback(loadingDialog);
                    new ConfirmCardTask().execute();
                }
            }
        });
    }

    class ConfirmCardTask extends AsyncTask<String, Void, ApiResponse> {
        @Override
        protected ApiResponse doInBackground(String... params) {
            // execute() is called with no arguments, and requestConfirm does not use them.
            return requestConfirm(params);
        }

        protected ApiResponse requestConfirm(String... params) {
            ApiResponse result = UserService.getInstance().confirmAddCard();
            LogUtil.logDebug("ConfirmMemberCardActivity", "AsyncConfirmCardMobile ResultCode: " + result.status + " ResultObject:" + result.data);
            return result;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // onPostExecute runs on the main thread, so handleResult may show messages, start
            // activities and dismiss the dialog.
            this.handleResult(result);
        }

        protected void handleResult(ApiResponse result) {
            if (result.status.equals("1")) {
                // result ok
                Intent i = new Intent(ConfirmMemberCardActivity.this, MyMemberCardActivity.class);
                i.putExtra("IsFromBandMembercard", true);
                ConfirmMemberCardActivity.this.startActivity(i);
                ConfirmMemberCardActivity.this.finish();
            } else {
                showMessage(result.data.toString());
            }
            // Dialog and flag are reset on both branches, so a failed confirm can be tried again.
            loadingDialog.dismiss();
            submitting = false;
        }
    }
}

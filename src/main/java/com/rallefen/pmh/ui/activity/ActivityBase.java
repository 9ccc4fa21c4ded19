/*
 * Base activity that registers each screen with ActivityStack for its whole life, turns API
 * responses into on-screen messages, shows and hides loading dialogs, and builds confirm dialogs
 * whose button clicks come back to this class. Subclasses override onPositiveClick and
 * onNegativeClick to react.
 */
package com.rallefen.pmh.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;

import unnamed.BaseDataManager;
import unnamed.ConfirmDialog;
import unnamed.DbUtil;
import unnamed.DialogClickListener;
import unnamed.DialogUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.ActivityStack;
import unnamed.ApiResponse;
import unnamed.TitleBarHelper;

public class ActivityBase extends PdwActivityBase implements DialogClickListener {
    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // 注册activity到管理栈
        ActivityStack.getInstance().pushActivity(this);
        LogUtil.logDebug("ActivityBase", "ActivityBase onCreate ...");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removal from the stack pairs with the push in onCreate, so a destroyed activity does not
        // stay registered.
        super.onDestroy();
        // 注销activity
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 结果数据处理
     */
    protected void showResultError(ApiResponse result) {
        // Uses the network-unavailable text as the fallback and passes false, so a response whose
        // data is null and whose status is not "100" shows nothing.
        final String toastInfo = getResources().getString(R.string.network_is_not_available);
        showError(result, toastInfo, false);
    }

    /**
     * 弹出过滤后异常提示
     * @param result 结果数据
     * @param errorMessageInfo 提投信息
     * @param toastNoData 是否提示空数据
     */
    private void showError(final ApiResponse result, final String errorMessageInfo,
            final boolean toastNoData) {
        // A null result shows nothing. A status of "100", or data whose text is "100", shows the
        // given fallback; other non-null data is shown as its own text, e.g. status "200" with
        // data "Timeout" shows "Timeout". Only when data is null does toastNoData decide whether
        // the no-data message appears.
        if (result != null) {
            if ("100".equals(result.status)) {
                showMessage(errorMessageInfo);
            } else if (result.data != null) {
                if ("100".equals(result.data.toString())) {
                    showMessage(errorMessageInfo);
                } else {
                    showMessage(result.data.toString());
                }
            } else if (toastNoData) {
                showMessage(getResources().getString(R.string.no_return_data));
            }
        }
    }

    /**
     * 弹出提示视图
     * @param resId String ResourceId
     */
    protected void showToast(int resId) {
        final String message = getResources().getString(resId);
        // Looks the resource text up once and passes it as both text arguments.
        TitleBarHelper.onEvent(this, message, message, 1);
    }

    /**
     * Finishes no activity; it only closes the two database handles.
     */
    public void closeAll() {
        LogUtil.logDebug("ActivityBase", "close...");
        BaseDataManager.getDbHelper().close();
        DbUtil.getDataManager().close();
    }

    /**
     * 同步回复
     */
    protected boolean startCallback(LoadingDialog loadingDialog) {
        // Returns whether a dialog was actually shown, so callers can tell a null dialog apart;
        // stopCallback mirrors this with dismiss.
        if (loadingDialog != null) {
            loadingDialog.show();
            return true;
        }
        return false;
    }

    /**
     * 同步回复
     */
    protected boolean stopCallback(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * 创建双按钮带标题对话框
     * 
     * @param context Context
     * @param title 标题
     * @param displayMessage 显示内容
     * @param okText OK显示
     * @param cancelText Cancel显示
     */
    public ConfirmDialog.Builder createDialog(Context context, String title, String displayMessage, String okText,
            String cancelText) {
        // Passes this activity as the click listener, so the buttons call onPositiveClick or
        // onNegativeClick below.
        return DialogUtil.createTwoButtonDialog(context, title, displayMessage, okText, cancelText,
                this);
    }

    /**
     * 创建自定义视图对话框
     * 
     * @param context Context
     * @param contentView 自定义视图
     */
    public ConfirmDialog.Builder createViewDialog(Context context, View contentView) {
        return DialogUtil.createCustomViewDialog(this, contentView);
    }



    /**
     * Does nothing here; subclasses override it to handle the confirm button of dialogs built by
     * createDialog.
     */
    @Override
    public void onPositiveClick(int which, DialogInterface dialog, int isNeverAsk) {

    }

    @Override
    public void onNegativeClick(int which, DialogInterface dialog, int isNeverAsk) {

    }
}

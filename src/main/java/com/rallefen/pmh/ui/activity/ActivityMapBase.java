/*
 * Map screen base that keeps the same ActivityStack registration as the other base screens and
 * reports page start and end to AnalyticsTracker around each visible period. Confirm dialogs it
 * builds send their clicks back to its own empty handlers for subclasses to override.
 */
package com.rallefen.pmh.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rallefen.framework.map.FrameworkMapActivity;

import unnamed.ActivityStack;
import unnamed.AnalyticsTracker;
import unnamed.ConfirmDialog;
import unnamed.DialogClickListener;
import unnamed.DialogUtil;
import unnamed.LogUtil;

/**
 * 地图页面基类
 */
public class ActivityMapBase extends FrameworkMapActivity implements
        DialogClickListener {
    /**
     * 当前的context
     */
    private Context context;
    /**
     * 统计工具
     */
    public AnalyticsTracker analyticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any resume, since onResume and onPause pass it to the tracker.
        context = this;
        this.analyticsTracker = AnalyticsTracker.getInstance(this);
        ActivityStack.getInstance().pushActivity(this);
        LogUtil.logDebug("ActivityMapBase", "mContext" + context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logDebug("ActivityMapBase", "onPause");
        // Ends the page in onPause to pair with the onPageStart in onResume, so every start is
        // matched by an end.
        analyticsTracker.onPageEnd(this.context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logDebug("ActivityMapBase", "onResume");
        analyticsTracker.onPageStart(this.context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the push made in onCreate.
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 创建双按钮带标题对话框，按钮回调到onPositiveClick和onNegativeClick
     */
    public ConfirmDialog.Builder createDialog(Context context, String title, String displayMessage, String okText,
            String cancelText) {
        return DialogUtil.createTwoButtonDialog(context, title, displayMessage, okText, cancelText, this);
    }

    /**
     * No-op here; subclasses override it to act on the confirm button.
     */
    @Override
    public void onPositiveClick(int which, DialogInterface dialog, int isNeverAsk) {

    }

    @Override
    public void onNegativeClick(int which, DialogInterface dialog, int isNeverAsk) {

    }
}

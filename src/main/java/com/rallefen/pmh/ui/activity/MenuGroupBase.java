package com.rallefen.pmh.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.rallefen.framework.app.BottomTab;

import unnamed.ActivityStack;
import unnamed.BaseDataManager;
import unnamed.ConfirmDialog;
import unnamed.DbUtil;
import unnamed.DialogClickListener;
import unnamed.DialogUtil;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.TitleBarHelper;

public class MenuGroupBase extends BottomTab implements DialogClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        LogUtil.logDebug("MenuGroupBase", "ActivityBase onCreate ...");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected Class<? extends Activity>[] getTabClasses() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected LinearLayout createContainer() {
        return null;
    }

    /**
     * 定义并设置Title上的文本
     *
     * @param resId
     */
    protected void setTitleResId(int resId) {
        String title = getResources().getString(resId);
        TitleBarHelper.onEvent(this, title, title, 1);
    }

    public void closeAll() {
        LogUtil.logDebug("MenuGroupBase", "close...");
        BaseDataManager.getDbHelper().close();
        DbUtil.getDataManager().close();
    }


    /**
     * 隐藏进度条
     *
     * @param mProgressDlog
     * @return 是否已隐藏
     */
    protected boolean dismissLoading(LoadingDialog mProgressDlog) {
        boolean isDismiss = false;
        if (mProgressDlog != null) {
            mProgressDlog.dismiss();
            isDismiss = true;
        }
        return isDismiss;
    }


    /**
     * 创建一个双button的dialog
     *
     * @param context 上下文
     * @param title 对话框标题
     * @param msg 对话框内容
     * @param pBtnText 确定按钮文本
     * @param nBtnText 取消按钮文本
     */
    public ConfirmDialog.Builder createDialog(Context context, String title, String msg, String pBtnText, String nBtnText) {
        return DialogUtil.createTwoButtonDialog(context, title, msg, pBtnText, nBtnText, this);
    }


    @Override
    public void onPositiveClick(int id, DialogInterface dialog, int which) {

    }

    @Override
    public void onNegativeClick(int id, DialogInterface dialog, int which) {

    }


}

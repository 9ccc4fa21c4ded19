/*
 * Base for screens that swap between a network-unavailable view and real content. Both views are
 * built lazily on first show and set as the whole content view; subclasses build contentView in
 * createContentView and reload in onRetry, which the disabled view's refresh button calls only
 * when the network is available.
 */
package com.rallefen.pmh.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.pmh.R;

import unnamed.NetworkUtil;
import unnamed.StringUtils;

/**
 * 需要当前页面是否可用逻辑功能扩展类
 * 
 */
public abstract class ActivityNetBase extends ActivityBase {
    /**
     * 网络不可用视图
     */
    protected View disabledView;
    /**
     * 内容视图
     */
    protected View contentView;
    /**
     * 标题
     */
    private String titleText;
    /**
     * 标题资源ID
     */
    private int titleResId;
    /**
     * 是否显示返回按钮
     */
    protected boolean showBack = true;

    /**
     * 显示不可用视图
     */
    protected void showDisabledView() {
        // Built once and reused, so its title bar is set up only at creation.
        if (disabledView == null) {
            createDisabledView();
        }
        setContentView(disabledView);
    }

    /**
     * 显示可用内容视图
     */
    protected void showContentView() {
        // createContentView must assign contentView, since setupTitleBar next reads views from it.
        if (contentView == null) {
            createContentView();
        }
        // 本地化头部标题
        setupTitleBar(contentView);
        setContentView(contentView);
    }

    /**
     * 创建可用内容视图抽象方法
     */
    protected abstract void createContentView();

    /**
     * 创建不可用视图
     */
    protected void createDisabledView() {

        disabledView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
        setupTitleBar(disabledView);
        Button refreshButton = (Button) disabledView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the network is still down the click does nothing and the disabled view
                // stays.
                if (NetworkUtil.isNetworkAvailable()) {
                    onRetry();
                }
            }
        });
    }

    /**
     * 显示本地标题
     */
    protected void setupTitleBar(View view) {
        // The given view must contain all three title ids, because they are used without null
        // checks.
        LinearLayout leftTitle = (LinearLayout) view.findViewById(R.id.title_with_back_title_btn_left);
        TextView leftTv = (TextView) view.findViewById(R.id.tv_title_with_back_left);
        TextView unTitle = (TextView) view.findViewById(R.id.title_with_back_title_btn_mid);
        // With showBack true (the default) the back label shows and tapping the left area finishes
        // this activity; otherwise the label is hidden.
        if (this.isShowBack()) {
            leftTv.setVisibility(View.VISIBLE);
            leftTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            leftTv.setVisibility(View.GONE);
        }
        // A resource id above zero wins over titleText; with neither, the layout's own text is
        // kept.
        if (getTitleResId() > 0) {
            unTitle.setText(getText(getTitleResId()));
        } else if (!StringUtils.isEmpty(titleText)) {
            unTitle.setText(titleText);
        }
    }

    /**
     * 不可用视图重试按钮响应方法
     */
    protected abstract void onRetry();

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public boolean isShowBack() {
        return showBack;
    }

}

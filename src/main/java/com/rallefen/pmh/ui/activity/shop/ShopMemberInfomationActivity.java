/*
 * Collects the name a user wants printed on a shop membership card and submits it together with
 * the shop and card-type ids from the launching Intent. initData must run before initView, because
 * the view fills the read-only phone line and the editable name field from the current user. A tap
 * on the receive button passes a 500 ms dedupe, then a requesting flag, then starts the request
 * through ShopService on an AsyncTaskRunner. The outcome returns through the handler as code 100
 * or -100: success sets result code 1 and finishes, failure shows the error.
 */
package com.rallefen.pmh.ui.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.DensityUtil;
import unnamed.ImeUtil;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.PushResultListener;
import unnamed.ShopService;
import unnamed.StringUtils;
import unnamed.UserManager;

/**
 * Name: ShopMemberInfomationActivity
 * Description: 用户填写会员卡名字信息
 */
public class ShopMemberInfomationActivity extends ActivityBase implements
        View.OnClickListener {
    /**
     * Used as the log tag and also as the first argument of postDedupedMessage in onClick.
     */
    private static String logTag = "ShopMemberInfomationActivity";

    // 商家ID
    private String shopId = "";

    // 会员卡ID
    private String cardTypeId = "";

    // 用户姓名
    private String userName = "";

    // 手机
    private TextView telephoneView;

    // 名字
    private EditText nameInput;

    // 加载对话框
    private LoadingDialog loadingDialog;

    // requesting
    private boolean requesting;

    // 用户视图数据
    private UserViewModel userViewModel;

    private TextView titleView;
    private LinearLayout backButton;

    /**
     * Holds the inflated layout; every findViewById in this class goes through it, so it must be
     * set before initTitleBar runs.
     */
    private View rootView;

    /**
     * Created as a field, so it is bound to the main thread's looper and the result handling below
     * runs on the UI thread. Every message first dismisses the loading dialog. 100 closes the page
     * with a result, and -100 shows an error only when the response is non-null.
     * Any other code only dismisses the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The cast happens before the switch; sendHandlerMessage always puts an ApiResponse or
            // null here, and code 100 ignores it.
            ApiResponse response = (ApiResponse) msg.obj;

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case -100:
                    if (response != null) {
                        showResultError((ApiResponse) msg.obj);
                    }
                    break;
                case 100:
                    finishWithResult();
                    break;
                default:
                    break;
            }
        }
    };

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView reads userViewModel, so calling it first would always show empty
        // phone and name fields.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops focus from the name field each time the page returns to the foreground.
        nameInput.clearFocus();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void initData() {
        initLoadingDialog();
        parseIntentExtras();
        // May be null; initView handles that case by showing empty text.
        userViewModel = UserManager.getCurrentUser();
    }

    /**
     * 解析Intent中的参数
     */
    private void parseIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for a missing key, so shopId or cardTypeId can end up
            // null instead of keeping the "" default.
            shopId = intent.getStringExtra("shop_id");
            cardTypeId = intent.getStringExtra("CardTypeId");
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this, true);
    }

    private void initView() {
        rootView = LayoutInflater.from(this).inflate(
                R.layout.shop_member_infomation, null);
        this.setContentView(rootView);

        initTitleBar();
        // 手机
        telephoneView = (TextView) rootView
                .findViewById(R.id.member_infomation_telephone);
        if (userViewModel != null) {
            // A null user gives "", and so does an empty Mobile, e.g. Mobile "" shows "" while
            // "13800000000" shows as is.
            String mobile = StringUtils.isEmpty(userViewModel.UserInfo.Mobile) ? ""
                    : userViewModel.UserInfo.Mobile;
            telephoneView.setText(mobile);
        } else {
            telephoneView.setText("");
        }
        // 名字
        nameInput = (EditText) rootView
                .findViewById(R.id.member_infomation_name);
        if (userViewModel != null) {
            String realName = StringUtils.isEmpty(userViewModel.UserInfo.RealName) ? ""
                    : userViewModel.UserInfo.RealName;
            nameInput.setText(realName);
        } else {
            nameInput.setText("");
        }
        // Runs after setText, so it acts on the prefilled name.
        DensityUtil.setCursorToEnd(nameInput);
    }

    private void initTitleBar() {
        titleView = (TextView) rootView
                .findViewById(R.id.title_with_back_title_btn_mid);
        backButton = (LinearLayout) rootView
                .findViewById(R.id.title_with_back_title_btn_left);

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.shop_member_infomation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay on screen over the
                // previous page.
                ImeUtil.hideSoftInput(ShopMemberInfomationActivity.this);
                finish();
            }
        });
    }

    public void onClick(final View v) {
        // 收回键盘
        ImeUtil.hideSoftInput(this);
        // Copied into a final local so the deferred ClickAction can read it after this method
        // returns.
        final int viewId = v.getId();

        // 点击间隔，避免重复提交数据
        this.postDedupedMessage(logTag, 500, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                // Only the receive button id triggers work; any other id passing through here does
                // nothing.
                switch (viewId) {
                    case R.id.shop_member_info_receive:// 领取会员卡
                        receiveMemberCard();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 领取会员卡
     */
    private void receiveMemberCard() {
        // Only an empty field is rejected; whitespace is not trimmed, so a name of two spaces has
        // length 2 and is submitted.
        if (nameInput.getText().length() == 0) {
            showMessage(getString(R.string.obtain_membership_card_user_name_is_null));
        } else if (requesting) {
            LogUtil.logDebug(logTag, "中断领取会员卡......");
        } else {
            // Read on the UI thread here so runRequest uses this value rather than touching the
            // EditText.
            userName = nameInput.getText().toString();
            requesting = true;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();

            AsyncTaskRunner taskRunner = new AsyncTaskRunner();
            taskRunner.execute(this, new PushResultListener() {

                @Override
                public ItemData onAsyncRun() {
                    return runRequest();
                }

                @Override
                public void onError(ItemData retData) {
                    handleFailure((ApiResponse) retData);
                }

                @Override
                public void onSuccess(ItemData retData) {
                    handleSuccess((ApiResponse) retData);
                }

                public void handleSuccess(ApiResponse result) {
                    // Cleared before the message is posted, so a new tap is accepted as soon as
                    // the result is known.
                    requesting = false;
                    sendHandlerMessage(100, result);
                }

                public void handleFailure(ApiResponse result) {
                    requesting = false;
                    sendHandlerMessage(-100, result);
                }

                public ApiResponse runRequest() {
                    return ShopService.getInstance().obtainMemberCard(shopId,
                            cardTypeId, userName);
                }
            });
        }
    }

    /**
     * 发送Handle消息
     *
     * @param msgId 消息类型
     * @param obj   object type
     */
    private void sendHandlerMessage(int msgId, Object obj) {
        // obtainMessage takes a Message from the shared pool instead of allocating one.
        Message msg = handler.obtainMessage();
        msg.what = msgId;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller sees result code 1 with an empty Intent; no data is returned.
        setResult(1, intent);
        finish(); // 直接退出当前页面
    }
}

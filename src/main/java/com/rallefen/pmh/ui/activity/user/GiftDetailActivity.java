/*
 * Shows one gift's details and lets the current user exchange points for it after confirming a
 * mobile number. The gift id comes from the "KEY_GIFT_ID" intent extra; onResume asks for the
 * details (request type 5) while none are held, and confirming dialog 4 asks for an exchange
 * (request type 4). Both requests go through loadGift, whose loading flag lets only one run at a
 * time. Results reach the handler as messages, with what 1 for success and 2 for failure and arg1
 * holding the request type. A failed detail load with status "100" swaps the content for a
 * network-disabled view whose refresh button loads again.
 */
package com.rallefen.pmh.ui.activity.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.GiftDetailViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;

import unnamed.LogUtil;
import unnamed.ItemData;
import unnamed.ConfirmDialog;
import unnamed.ImeUtil;
import unnamed.GiftApi;
import unnamed.CachedImageLoader;
import unnamed.ImageLoader;
import unnamed.ImeUtil;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.AsyncTaskRunner;
import unnamed.ApiResponse;
import unnamed.StringUtils;
import unnamed.PushResultListener;
import unnamed.UserManager;
import unnamed.UserSessionStore;
import unnamed.TitleBarHelper;

/**
 * 礼品详情
 */
@SuppressLint("HandlerLeak")
public class GiftDetailActivity extends ActivityBase implements View.OnClickListener {

    private Context context;
    private String giftId;
    
    private LinearLayout titleBackLayout;
    private TextView titleText;
    private RelativeLayout exchangeLayout;
    private TextView exchangeText;
    private ImageView giftImage;
    private TextView pointValueText;
    private TextView giftNameText;
    private TextView validDateText;
    private TextView leftCountText;
    private TextView giftDescText;
    private ScrollView scrollView;
    private GiftDetailViewModel giftDetail;

    private boolean refreshing;
    private boolean loading;
    /**
     * Alternate content view used when a detail load fails with status "100"; its refresh button
     * is handled by onClick.
     */
    private View disabledView;
    private LoadingDialog loadingDialog;
    private View rootView;
    /**
     * Inflated once and reused as the view of dialog 4, so its text persists between showings;
     * onClick clears it and pre-fills it before each show.
     */
    private EditText mobileEdit;
    /**
     * Number taken from the dialog in onPositiveClick; the exchange request reads it.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // readIntent may call finish on a missing id, but onCreate still goes on to build the
        // views and set the content.
        initData();

        readIntent();
        initViews();
        bindListeners();

        // rootView is only created in initViews, so this call must come after it.
        this.setContentView(rootView);

    }

    /**
     * 读取Intent中的参数
     */
    private void readIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.giftId = intent.getStringExtra("KEY_GIFT_ID");
            if (StringUtils.isEmpty(this.giftId)) {
                // A missing or empty id closes the screen; loadGift also returns early on an empty
                // id, so no request is made.
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        this.context = this;
        this.loadingDialog = new LoadingDialog(this, true);
        mobileEdit = (EditText) LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);

        TitleBarHelper.setTitle(context, getResources().getString(R.string.dish_list_detail_activity_name));
    }

    @Override
    protected void onResume() {
        // giftDetail stays null until a detail result is bound, so each resume before then resets
        // the content to rootView and asks again; after a successful load, resuming does not
        // reload.
        if (this.giftDetail == null) {
            this.setContentView(rootView);
            loadGift(5);
        }

        super.onResume();
    }

    private void hideLoading() {
        // Dismisses the dialog that loadGift started with startCallback.
        stopCallback(this.loadingDialog);
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        rootView = LayoutInflater.from(this).inflate(R.layout.gift_detail, null);
        scrollView = (ScrollView) rootView.findViewById(R.id.gift_scrollview);
        this.titleBackLayout = (LinearLayout) rootView.findViewById(R.id.title_with_back_title_btn_left);
        this.titleText = (TextView) rootView.findViewById(R.id.title_with_back_title_btn_mid);
        this.titleText.setText(getString(R.string.gift_detail_title));
        exchangeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_exchange);
        exchangeText = (TextView) rootView.findViewById(R.id.tv_exchange);
        giftImage = (ImageView) rootView.findViewById(R.id.iv_gift_image);
        pointValueText = (TextView) rootView.findViewById(R.id.tv_point_value);
        giftNameText = (TextView) rootView.findViewById(R.id.tv_exchange_name);
        validDateText = (TextView) rootView.findViewById(R.id.tv_gift_date);
        leftCountText = (TextView) rootView.findViewById(R.id.tv_gift_left_count);
        giftDescText = (TextView) rootView.findViewById(R.id.tv_gift_info);

        this.titleBackLayout.setVisibility(View.VISIBLE);

        initDisabledView();

    }

    /**
     * 绑定事件
     */
    private void bindListeners() {

        titleBackLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        // One fixed key, "GiftDetailActivity", is shared by all three buttons here.
        postDedupedMessage("GiftDetailActivity", 1000, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                String event = "";
                switch (viewId) {
                case R.id.title_with_back_title_btn_left:
                    finish();
                    event = getResources().getString(R.string.title_with_back_title_btn_left_dish_list_detail);
                    break;
                // Sent by the refresh button on disabledView; the refreshing flag tells the
                // handler to put rootView back when the details arrive.
                case R.id.btn_refresh:
                    refreshing = true;
                    loadGift(5);
                    break;
                case R.id.rl_exchange:
                    showMessage(context, getString(R.string.gift_detail_exchange));

                    if (!NetworkUtil.isNetworkAvailable()) {
                        showToast(getString(R.string.network_is_not_available));
                        // Returning here leaves execute before the final showMessage call.
                        return;
                    }
                    if (mobileEdit != null) {
                        mobileEdit.setText("");
                    }
                    UserViewModel userViewModel = UserManager.getCurrentUser();
                    // The stored mobile number pre-fills the box, and the keyboard is shown only
                    // when user info is present; the dialog opens either way.
                    if (userViewModel != null && userViewModel.UserInfo != null) {
                        String mobile = userViewModel.UserInfo.Mobile;
                        if (!StringUtils.isEmpty(mobile) && mobileEdit != null) {
                            mobileEdit.setText(mobile);
                        }
                        ImeUtil.showSoftInput(mobileEdit);
                    }
                    // Dialog id 4 is built in onCreateDialog with mobileEdit as its view.
                    showDialog(4);

                    break;
                }
                // event is set only on the back branch, so refresh and exchange pass an empty
                // string.
                showMessage(GiftDetailActivity.this, event);
            }
        });

    }

    private void loadGift(final int requestType) {
        if (StringUtils.isEmpty(this.giftId)) {
            return;
        }
        // While a request is in flight a second call is dropped, for example a confirmed exchange
        // during a detail load. The flag is cleared in both onSuccess and onError.
        if (this.loading) {
            return;
        }
        this.loading = true;
        // Dismissed through hideLoading in the handler once a message for either outcome arrives.
        startCallback(this.loadingDialog);

        AsyncTaskRunner task = new AsyncTaskRunner();
        task.execute(this, true, new PushResultListener() {
            @Override
            public ItemData onAsyncRun() {

                ApiResponse responseResult = null;

                // 5 fetches the details and 4 exchanges the gift; 4 also matches the dialog id
                // used for the mobile prompt.
                switch (requestType) {
                case 5:
                    responseResult = GiftApi.getGiftDetail(GiftDetailActivity.this.giftId);
                    break;
                case 4:
                    showMessage(GiftDetailActivity.this.context, getString(R.string.gift_detail_exchange_confirm));

                    // Reads the mobile field saved in onPositiveClick before this request
                    // started.
                    responseResult = GiftApi.exchangeGift(GiftDetailActivity.this.giftId, GiftDetailActivity.this.mobile);
                    break;
                }

                return responseResult;
            }

            @Override
            public void onSuccess(ItemData baseResult) {
                ApiResponse result = (ApiResponse) baseResult;

                GiftDetailActivity.this.loading = false;
                if (result != null) {
                    // what 1 marks success and arg1 carries the request type so the handler picks
                    // the right branch; a null result sends no message.
                    Message msg = GiftDetailActivity.this.handler.obtainMessage(1, result);
                    msg.arg1 = requestType;
                    GiftDetailActivity.this.handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(ItemData baseResult) {
                ApiResponse result = (ApiResponse) baseResult;
                GiftDetailActivity.this.loading = false;
                if (result != null) {
                    Message msg = GiftDetailActivity.this.handler.obtainMessage(2, result);
                    msg.arg1 = requestType;
                    GiftDetailActivity.this.handler.sendMessage(msg);
                }
            }

        });
    }

    /**
     * 初始化“网络不可用”view
     */
    private void initDisabledView() {
        // Built once here and shown in place of rootView after a detail load fails with status
        // "100".
        disabledView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
        LinearLayout layoutLeftBtn = (LinearLayout) disabledView.findViewById(R.id.title_with_back_title_btn_left);
        TextView leftText = (TextView) disabledView.findViewById(R.id.tv_title_with_back_left);
        leftText.setBackgroundResource(R.drawable.back_btn_bk);
        layoutLeftBtn.setVisibility(View.VISIBLE);

        layoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDetailActivity.this.finish();
            }
        });

        TextView titleMidText = (TextView) disabledView.findViewById(R.id.title_with_back_title_btn_mid);
        titleMidText.setText(getString(R.string.gift_detail_title));
        titleMidText.setVisibility(View.VISIBLE);
        Button refreshBtn = (Button) disabledView.findViewById(R.id.btn_refresh);
        // Routes to this activity's onClick, case btn_refresh.
        refreshBtn.setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 4:
            // Title, message, and yes and no labels come from string resources; mobileEdit is
            // added as the dialog's view when present.
            ConfirmDialog.Builder builder = createDialog(this, getString(R.string.dialog_title), getString(R.string.exchange_alter_info), getString(R.string.btn_txt_yes),
                    getString(R.string.btn_txt_no));
            if (mobileEdit != null) {
                builder.setView(mobileEdit);
            }
            dialog = builder.create(id);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onPositiveClick(int id, DialogInterface dialog, int which) {
        switch (id) {
        case 4:
            if (mobileEdit != null) {
                ImeUtil.hideSoftInput(this, mobileEdit);
                mobile = mobileEdit.getText().toString();
                // An invalid number shows a toast and breaks out, so super.onPositiveClick is
                // skipped.
                if (!StringUtils.isMobileNumber(mobile)) {
                    showToast(getString(R.string.login_error_tip_mobile_error));
                    break;
                }
                // A valid number starts the exchange and then falls into the default case, which
                // calls the superclass.
                loadGift(4);
            }
            // falls through to the default handling
        default:
            super.onPositiveClick(id, dialog, which);
            break;
        }
    }

    @Override
    public void onNegativeClick(int id, DialogInterface dialog, int which) {
        switch (id) {
        case 4:
            if (mobileEdit != null) {
                // Hides the keyboard for the mobile prompt; the superclass is called for every
                // dialog id.
                ImeUtil.hideSoftInput(this, mobileEdit);
            }
            break;
        default:
            break;
        }
        super.onNegativeClick(id, dialog, which);
    }

    /**
     * Created when the field is initialised. Outer what is 1 for success and 2 for failure; arg1
     * is request type 5 (details) or 4 (exchange).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ApiResponse result = (ApiResponse) msg.obj;
            switch (msg.what) {
            case 1:
                LogUtil.logDebug("GiftDetailActivity", "通过在线订单ID操作详情成功");
                switch (msg.arg1) {
                case 5:

                    // Set by the refresh button; swaps disabledView back to rootView once the
                    // details arrive.
                    if (GiftDetailActivity.this.refreshing) {
                        GiftDetailActivity.this.setContentView(rootView);
                        GiftDetailActivity.this.refreshing = false;
                    }

                    if (result != null) {
                        // Status "100" on a success message still shows the network toast, and the
                        // data is bound anyway.
                        if ("100".equals(result.status)) {
                            showToast(getString(R.string.network_is_not_available));
                        }

                        // Once non-null, onResume stops reloading; a null data field leaves the
                        // view unbound.
                        GiftDetailActivity.this.giftDetail = (GiftDetailViewModel) result.data;
                        if (giftDetail != null) {
                            bindGift(GiftDetailActivity.this.giftDetail);
                        }
                    }

                    hideLoading();

                    break;
                case 4:
                    hideLoading();
                    showToast(getString(R.string.exchange_success_info));

                    if (result != null) {
                        UserViewModel userViewModel = UserManager.getCurrentUser();
                        // For an exchange, data holds the new point total as a string.
                        // Integer.valueOf turns "350" into 350, which is stored as CurrentPoint
                        // and saved locally; a non-numeric string throws NumberFormatException.
                        String point = (String) result.data;
                        if (point != null && userViewModel != null && userViewModel.UserInfo != null) {
                            LogUtil.logDebug("aaa", Integer.valueOf(point) + "---------");
                            userViewModel.UserInfo.CurrentPoint = Integer.valueOf(point);
                            UserSessionStore.saveLocalUserInfo(userViewModel);
                        }

                    }
                    UserViewModel currentUser = UserManager.getCurrentUser();
                    if (currentUser != null && currentUser.UserInfo != null) {
                        LogUtil.logDebug("aaa", currentUser.UserInfo.CurrentPoint + "---------");
                    }

                    break;
                }
                break;
            case 2:

                hideLoading();

                LogUtil.logDebug("GiftDetailActivity", "提交失败");
                int requestType = msg.arg1;
                // Status "100" on a failed detail load shows disabledView, while a failed exchange
                // shows the error; any other status shows the error for both request types.
                if ("100".equals(result.status)) {
                    switch (requestType) {
                    case 5:
                        GiftDetailActivity.this.setContentView(disabledView);
                        break;
                    case 4:
                        showResultError(result);

                        break;
                    }
                } else {

                    showResultError(result);

                }
                break;
            }
        }
    };

    protected void bindGift(GiftDetailViewModel data) {
        // Status "2" (sold out) and "0" (off line) disable the exchange button; any other value,
        // such as "1", enables it with the exchange_right_now text.
        if ("2".equals(data.getStatus())) {
            exchangeLayout.setEnabled(false);
            exchangeText.setText(R.string.exchange_sell_out);
        } else if ("0".equals(data.getStatus())) {
            exchangeLayout.setEnabled(false);
            exchangeText.setText(R.string.exchange_off_line);
        } else {
            exchangeLayout.setEnabled(true);
            exchangeText.setText(R.string.exchange_right_now);
        }

        scrollView.setVisibility(View.VISIBLE);
        // Numbers are joined with "" to pass them as string format arguments, so a point value of
        // 200 becomes "200".
        pointValueText.setText(getString(R.string.point_value, "" + data.getPoint()));
        giftNameText.setText(data.getGiftName());
        validDateText.setText(getString(R.string.valid_date_desc, data.getValidDateDesc()));
        giftDescText.setText(data.getGiftDesc());
        leftCountText.setText(getString(R.string.gift_left_count, "" + data.getQuantity()));
        // The tongyong_morentupian_f drawable is the placeholder; the callback moves to the UI
        // thread with runOnUiThread and falls back to that placeholder when the bitmap is null.
        ImageLoader.getInstance(context).display(0, giftImage, null, data.getGiftImage(), R.drawable.tongyong_morentupian_f, "GiftDetailActivity", new CachedImageLoader.ImageCallback() {
            @Override
            public void onLoaded(String url, final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            giftImage.setImageDrawable(new BitmapDrawable(bitmap));
                        } else {
                            giftImage.setImageResource(R.drawable.tongyong_morentupian_f);
                        }
                    }
                });
            }
        });

    }
    @Override
    public void finish(){
        // Every close, including the early finish from readIntent, reports RESULT_OK to the
        // caller.
        this.setResult(RESULT_OK);
        super.finish();
    }
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }

}

/*
 * Drives the booking confirmation screen that sits between choosing a table and placing the order.
 * onCreate reads the reservation models from the Intent, fills the detail views and wires
 * listeners; onResume refreshes the signed-in user, rebuilds the phone and verification-code
 * section and may load coupons. Background work goes through AsyncTaskRunner or two inner
 * AsyncTasks, and most results come back as numbered messages to uiHandler, which updates the
 * views. Shared fields tie the steps together: submitting blocks a submit while a code request
 * runs, phoneFilled and codeFilled gate the submit button, and usableCoupon drives the coupon list
 * and the collect toggle. Every path that closes the screen goes through finish, which first
 * copies the remark, phone and code into static fields of BookDiningActivity.
 */
package com.rallefen.pmh.ui.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.OrderInfoViewModel;
import com.rallefen.pmh.model.viewmodel.OrderedInfoViewModel;
import com.rallefen.pmh.model.viewmodel.UsableCoupon;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.widget.EnbaleButton;
import com.rallefen.pmh.widget.MListView;

import java.util.TimerTask;

import unnamed.AsyncTaskRunner;
import unnamed.CouponService;
import unnamed.CouponSubAdapter;
import unnamed.DateUtil;
import unnamed.DensityUtil;
import unnamed.ApiResponse;
import unnamed.ItemData;
import unnamed.JumpFlags;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.PushResultListener;
import unnamed.SettingsManager;
import unnamed.ShopBookService;
import unnamed.ShopService;
import unnamed.SmsCodeObserver;
import unnamed.SmsCountdown;
import unnamed.StringUtils;
import unnamed.TitleBarHelper;
import unnamed.UserService;

/**
 * 在线预订 - 检查确认页面
 * */
public class BookCheckActivity extends ActivityBase implements View.OnClickListener, View.OnFocusChangeListener {

    /** LOG TAG */
    private final static String TAG = "BookCheckActivity";
    /** intent传过来的参数 */
    private OrderedInfoViewModel orderedInfo;
    /** 上一页传过来的*/
    private OrderDetailViewModel orderDetail;
    /**
     * Order returned by the server after a successful submit; onPositiveClick opens its detail
     * page when it is set and the order list when it is null.
     */
    private OrderInfoViewModel orderInfo;
    /** 是否请求中 */
    private boolean submitting;

    /**
     * Made visible when the coupon request succeeds or fails, or in onResume when no coupon
     * request is started.
     */
    private RelativeLayout contentLayout;
    /** 优惠券列表  */
    private MListView couponListView;
    /** 优惠券适配器  */
    private CouponSubAdapter couponAdapter;
    /** 是否填写了手机号码  */
    private boolean phoneFilled;
    /** 是否填写了验证码  */
    private boolean codeFilled;
    

    /**
     * Passed to SmsCountdown both in findViews and when a new countdown starts; it re-enables the
     * code button only if the button is currently disabled.
     */
    private SmsCountdown.CompleteListener smsCompleteListener = new SmsCountdown.CompleteListener() {
        
        /**
         * 短信计时结束
         * */
        @Override
        public void onComplete() {
            if (!verifyCodeButton.isEnabled()) {
                verifyCodeButton.setEnabled(true);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; it is built with the empty handler
     * below and the code edit field.
     */
    private SmsCodeObserver smsObserver;
    /**
     * 注册 短信变化监听器
     * */
    private void registerSmsObserver() {
        smsObserver = new SmsCodeObserver(this, handler,verifyCodeEdit);
        // notifyForDescendants is true, so changes under child URIs of smsUri also reach the
        // observer.
        getContentResolver().registerContentObserver(SmsCodeObserver.smsUri, true, smsObserver);
    }
    /** handler  */
    private Handler handler = new Handler() {};
    /** 指定对其聚焦编辑框后与顶部的距离 */
    private int scrollTargetY;
    
    /** 请求验证码参数 */
    private static final String REQUEST_VERIFY_CODE_ORDER_CHECK = "4";
    
    /** 优惠券类 */
    private UsableCoupon usableCoupon;
    
    /**用户信息 */
    private UserViewModel userInfo;
    
    private ScrollView scrollView;
    
    /**
     * Cancelled in onDestroy when it is set.
     */
    private TimerTask countdownTask;

    /**
     * Created in findViews; started through startCallback or show() and stopped through
     * stopCallback, which stopLoading wraps.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Read from the "book_sex" extra (default 1) and sent unchanged to doOrder together with
     * lastName.
     */
    private int peopleNum;
    private String lastName;

    private RelativeLayout collectLayout;

    private Button btnCollect;

    private TextView tvCollectShop;

    private EnbaleButton verifyCodeButton;

    /**
     * Acts as the submit button; its enabled state is recomputed by updateSubmitEnabled after
     * every phone or code edit.
     */
    private RelativeLayout submitLayout;

    private LinearLayout couponLayout;

    private LinearLayout backView;

    private TextView titleText;

    private TextView tvDate;

    private TextView tvTime;

    private TextView tvPeopleNum;

    private TextView tvDiningType;

    /**
     * Shown only when no signed-in user id exists; its parent's top is also the scroll target for
     * the phone and code fields.
     */
    private LinearLayout notLoginTelLayout;

    private LinearLayout loginTelLayout;

    /**
     * fillPhoneFields shows this layout or loginTelLayout, never both: the entry form for
     * anonymous users and the read-only number for users with a stored mobile.
     */
    private LinearLayout orderingMobileLayout;

    private EditText telEdit;

    private EditText verifyCodeEdit;

    private TextView phoneText;

    private EditText remarkEdit;

    private TextView telephoneLabel;

    private TextView remarkLabel;

    /**
     * Copied from orderedInfo in readIntent; when true, bindDetail switches the dining-type text.
     */
    private boolean needRoom;

    private String shopName;

    /**
     * Kept so some controls can be looked up through the inflated tree rather than the activity.
     */
    private View rootView;

    /**
     * 初始化界面
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: readIntent must run before initViews because bindSubmitText reads
        // orderedInfo and bindDetail reads orderDetail. initViews must run before bindListeners
        // and registerSmsObserver, which use the fields that findViews assigns.
        super.onCreate(savedInstanceState);

        LogUtil.logDebug(TAG, "onCreate");
        // Inflated with a null parent and passed to setContentView, so lookups through rootView
        // and through findViewById search the same tree.
        rootView = LayoutInflater.from(this).inflate(R.layout.book_check_info_view, null);
        setContentView(rootView);
        readIntent();
        setTitle();
        initViews();
        bindListeners();

        // 注册 短信接收监听器
        registerSmsObserver();
    }

    /**
     * 获取界面参数
     * */
    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent) {
            orderedInfo = (OrderedInfoViewModel) intent.getSerializableExtra("jump_ordered_info_viewmodel");
            orderDetail = (OrderDetailViewModel) intent.getSerializableExtra("jump_order_detail_viewmodel");
            shopName = intent.getStringExtra("jump_shop_name");
            // The extra falls back to 1 when it is absent.
            peopleNum = intent.getIntExtra("book_sex", 1);
            lastName = intent.getStringExtra("book_lastname");
            
            // The order property is set on the same object that is later passed to doOrder, so the
            // request carries the value 1.
            if( null != orderedInfo){
                needRoom = orderedInfo.isNeedRoom();
                orderedInfo.setOrderProperty(1);
            }
        }
    }
    
    /** 停止进度框 */
    private void stopLoading() {
        // Safe to call more than once per request; uiHandler and the inner tasks both stop the
        // dialog.
        stopCallback(loadingDialog);
    }

    /** 初始化界面控件 */
    private void initViews() {
        // findViews must come first, since the two bind steps write into titleText, tvDate and the
        // other views that it assigns.
        findViews();
        bindSubmitText();
        bindDetail(orderDetail);
    }

    /**
     * 查找所用到的控件。
     * */
    private void findViews() {
        loadingDialog = new LoadingDialog(this, true);
        backView = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleText = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        tvDate = (TextView) findViewById(R.id.tv_order_detail_date);
        tvTime = (TextView) findViewById(R.id.tv_order_detail_time);
        tvPeopleNum = (TextView) findViewById(R.id.tv_order_detail_people_num);
        tvDiningType = (TextView) findViewById(R.id.tv_order_detail_dinning_type);
        contentLayout=(RelativeLayout)findViewById(R.id.rl_content);
        verifyCodeButton = (EnbaleButton) findViewById(R.id.btn_get_verify_code);
        // The button's background follows its enabled state: the login selector when it is
        // enabled, the disabled border drawable when it is not.
        verifyCodeButton.setOnEnableListener(new EnbaleButton.EnableListener() {           
            @Override
            public void onEnabled() {
                verifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_selector));                 
            }           
            @Override
            public void onDisabled() {
                verifyCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_radius_drawable_login_disable));                 
            }
        });
        //判断是否有pending的短信   
        if(SmsCountdown.isRunning()){
         // 绑定短信控件
            SmsCountdown.bindButton(verifyCodeButton);
        }
        else{
            //无 -> 能发短信
            verifyCodeButton.setEnabled(true);
        }
        // 注册短信 结束处理
        SmsCountdown.setCompleteListener(smsCompleteListener);
        // The countdown state lives in SmsCountdown's static methods, so a countdown started by an
        // earlier instance of this screen keeps the button disabled here until it completes.
        notLoginTelLayout = (LinearLayout) rootView.findViewById(R.id.lv_not_login_tel);
        remarkEdit = (EditText) findViewById(R.id.et_order_mark);
        scrollView = (ScrollView) findViewById(R.id.sv_book_order_detail);
        btnCollect = (Button) rootView.findViewById(R.id.btn_collect);
        tvCollectShop = (TextView) rootView.findViewById(R.id.tv_collect_shop);
        backView.setVisibility(View.VISIBLE);
        submitLayout = (RelativeLayout) findViewById(R.id.rv_book);
        loginTelLayout = (LinearLayout)findViewById(R.id.lv_login_tel);
        orderingMobileLayout = (LinearLayout)findViewById(R.id.ll_ordering_mobile);
        phoneText = (TextView)findViewById(R.id.tv_order_detail_phone);
        telEdit = (EditText)findViewById(R.id.edt_telphone_input);
        verifyCodeEdit = (EditText)findViewById(R.id.edt_enter_verify_code);
        telephoneLabel = (TextView)findViewById(R.id.tv_telephone_label);
        remarkLabel = (TextView)findViewById(R.id.tv_order_remak_label);
        // The watchers are added only after telEdit and verifyCodeEdit are assigned and before the
        // first state update.
        addTextWatchers();
        couponLayout=(LinearLayout)findViewById(R.id.ll_couponsub);
        collectLayout =(RelativeLayout)findViewById(R.id.rl_collect_shop);
        // Both fill flags are still false here, so the submit button starts disabled whenever
        // either input field is visible.
        updateSubmitEnabled();
    }


    /**
     * TextWatcher.
     */
    private void addTextWatchers() {
        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This matches inserting one character at position 0 without replacing anything.
                // Typing "a" into an empty remark gives start 0, count 0, after 1 and shows the
                // toast; typing "b" next gives start 1 and shows nothing.
                if (start == 0 && count == 0 && after == 1) {
                    showToast(R.string.btn_check_msg);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        telEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The flag tracks only whether the text is non-empty; validateInput checks the
                // number format later.
                if (s.length() > 0) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                }
                
                updateSubmitEnabled();
            }
        });
        
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code counts as filled; the server judges whether the code is
                // correct.
                if (s.length() > 0) {
                    codeFilled = true;
                } else {
                    codeFilled = false;
                }
                
                updateSubmitEnabled();
            }
        });
    }

    /**
     * 更新提交按钮状态
     * */
    private void updateSubmitEnabled() {
        // Only fields whose visibility is VISIBLE are required. Example: phone "13800000000" and
        // an empty, visible code field give true & false & true, so the button is disabled. A
        // signed-in user whose code field is hidden needs only the phone.
        boolean enabled = true;
        if (verifyCodeEdit != null && verifyCodeEdit.getVisibility() == View.VISIBLE) {
            enabled &= codeFilled;
        }
        if (telEdit != null && telEdit.getVisibility() == View.VISIBLE) {
            enabled &= phoneFilled;
        }
        
        submitLayout.setEnabled(enabled);
    }

    /**
     * 绑定优惠券信息
     * */
    private void bindCoupons() {
        // The list is shown only when coupons exist and the user is logged on (isLogon 1);
        // otherwise the section is GONE. onResume relies on this, because a GONE coupon section
        // together with a GONE collect section triggers another load.
        if (usableCoupon != null
                && usableCoupon.getCouponList() != null
                && usableCoupon.getCouponList().size() > 0
                && usableCoupon.getIsLogon() == 1) {
            couponLayout.setVisibility(View.VISIBLE);
            // The list view is looked up here, and each successful load builds a new adapter over
            // the latest coupon list.
            couponListView = (MListView) findViewById(R.id.ml_couponsub_list);
            couponAdapter = new CouponSubAdapter(this, usableCoupon.getCouponList());
            couponListView.setAdapter(couponAdapter);       
        } else {
            couponLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * 绑定收藏按钮
     * */
    private void bindCollectButton() {
        // Only isShopCollect 0 shows the "collect" state. Any other value, and a null coupon
        // object, show the "collected" text and background.
        if (usableCoupon != null && usableCoupon.getIsShopCollect() == 0) {
            tvCollectShop.setText(R.string.collect_shop);       
            btnCollect.setBackgroundResource(R.drawable.tongyong_guanzhu1_btn_bk);
        } else {
            tvCollectShop.setText(R.string.collected_shop);      
            btnCollect.setBackgroundResource(R.drawable.tongyong_guanzhu2_btn_bk);
        }
        //隐藏收藏店铺
        if (usableCoupon == null || usableCoupon.getIsLogon() == 0) {
            collectLayout.setVisibility(View.GONE);
        } else {
            collectLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 处理订单返回类
     * */
    private void handleOrderInfo(OrderInfoViewModel model) {
        // The branch follows the deposit. Example: bookMoney "50" parses to 50.0, which is more
        // than 0, so the order detail page opens (or the screen just closes when the model is
        // null). An empty or unparsable bookMoney gives 0, so the success dialog with id 2 is
        // shown instead.
        if (getBookMoneyValue() > 0) {
            if (null == model) {
                finish();               
            } else {                
                // openOrderDetail already calls finish, so the closeWithModel call that follows
                // finishes the same activity a second time.
                openOrderDetail(model);             
                closeWithModel(model);
            }
        } else {
            if (!isFinishing()) {
                // Dialog 2 is built in onCreateDialog and its OK button is handled in
                // onPositiveClick.
                showDialog(2);
            } else {
                LogUtil.logDebug(TAG, "is finishing, will stop showing alert dialog.");
            }
        }
    }

    /**
     * 设置标题
     * */
    private void setTitle() {
        TitleBarHelper.setTitle(this, getResources().getString(R.string.book_check_activity_name));
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The user is reread on every resume, so signing in elsewhere changes the phone section
        // the next time this screen returns.
        userInfo = UserService.getInstance().getCurrentUser();
        updateTelViews();
        fillPhoneFields();
        //加载优惠券
        if (collectLayout.getVisibility() == View.GONE && couponLayout.getVisibility() == View.GONE && SettingsManager.getInstance().isLoggedIn()) {
            loadCoupons();
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        
        if(SmsCountdown.isRunning()){
            SmsCountdown.bindButton(verifyCodeButton);
        }
        else{
            //无 -> 能发短信
            verifyCodeButton.setEnabled(true);
        }
    }

    /**
     * 加载优惠券
     * */
    private void loadCoupons() {
        // Loading starts here, on the UI thread, and is stopped by the handler when message 100 or
        // -100 arrives.
        startCallback(loadingDialog);
        // Success and error are turned into messages 100 and -100 through postMessage, so
        // uiHandler binds the result.
        new AsyncTaskRunner().execute(this, new PushResultListener() {
            
            @Override
            public void onSuccess(ItemData data) {
                onCouponLoaded((ApiResponse) data);
            }
            
            @Override
            public ItemData onAsyncRun() {
                return loadUsableCoupons();
            }
            
            @Override
            public void onError(ItemData errorInfo) {
                onCouponFailed((ApiResponse) errorInfo);
            }
            
            public void onCouponLoaded(ApiResponse response) {
                postMessage(100, response);
            }
            
            public void onCouponFailed(ApiResponse response) {
                postMessage(-100, response);
            }
            
            public ApiResponse loadUsableCoupons() {
                // orderDetail comes from the Intent and must be non-null here; its shop id selects
                // the coupons.
                return CouponService.getInstance().getUsableCoupons(orderDetail.getShopId());
            }
        });
    }

    /**
     * 检查登录信息，填充 用户填写电话 或 用户电话 等 输入输出控件。
     * */
    private void updateTelViews() {
        if (null != notLoginTelLayout) {
            // A missing user, a missing UserInfo or an empty UserId all count as anonymous: the
            // entry layout is shown and the phone label is hidden.
            if (null == userInfo || null == userInfo.UserInfo || StringUtils.isEmpty(userInfo.UserInfo.UserId)) {
                notLoginTelLayout.setVisibility(View.VISIBLE);
                telephoneLabel.setVisibility(View.GONE);
            } else {
                notLoginTelLayout.setVisibility(View.GONE);
                telephoneLabel.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     *  填充 用户填写电话 或 用户电话 等 输入输出控件。
     * */
    private void fillPhoneFields() {
        if (null != telEdit && null != verifyCodeEdit) {
        
        //设置默认电话,先默认再动态获取
            if (null != orderedInfo && null != orderedInfo.getUserTel()) {
                telEdit.setText(orderedInfo.getUserTel());
                phoneText.setText(orderedInfo.getUserTel());
                DensityUtil.setCursorToEnd(telEdit);
                DensityUtil.show(telEdit);
            }
                    
            // A signed-in user with a stored mobile needs no code. The code is cleared and its
            // field and button are hidden, so updateSubmitEnabled ignores it.
            if (null != userInfo && !StringUtils.isEmpty(userInfo.UserInfo.UserId) && !StringUtils.isEmpty(userInfo.UserInfo.Mobile)) {
                verifyCodeEdit.setText("");
                DensityUtil.hide(orderingMobileLayout);
                DensityUtil.show(loginTelLayout);
                DensityUtil.hide(verifyCodeEdit);
                DensityUtil.hide(verifyCodeButton);
                telEdit.setText(userInfo.UserInfo.Mobile);
                phoneText.setText(userInfo.UserInfo.Mobile);
                DensityUtil.setCursorToEnd(telEdit);
                DensityUtil.show(telEdit);
            } else {
                // Otherwise a code saved earlier in orderedInfo is restored, so returning to this
                // screen keeps the code the user already entered.
                if (null != orderedInfo && !StringUtils.isEmpty(orderedInfo.getLastVerifyCode())) {
                    verifyCodeEdit.setText(orderedInfo.getLastVerifyCode());
                    phoneText.setText(userInfo.UserInfo.Mobile);
                    DensityUtil.setCursorToEnd(verifyCodeEdit);
                }
                
                DensityUtil.hide(loginTelLayout);
                DensityUtil.show(orderingMobileLayout);
                DensityUtil.show(verifyCodeEdit);
                DensityUtil.show(verifyCodeButton);
            }
        }
        
        
        // setText above fires the watchers before the visibility changes that follow it, so the
        // submit state is computed once more with the final visibility.
        updateSubmitEnabled();
    }
    /**
     * 绑定事件监听器
     * */
    private void bindListeners() {
        // A View keeps only the last OnClickListener set, so remarkEdit ends up with clickListener
        // from the line further down rather than this activity.
        remarkEdit.setOnClickListener(this);
        backView.setOnClickListener(this);
        notLoginTelLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        // The edit fields scroll into place both when clicked and when they gain focus.
        telEdit.setOnClickListener(clickListener);
        verifyCodeEdit.setOnClickListener(clickListener);
        remarkEdit.setOnClickListener(clickListener);
        telEdit.setOnFocusChangeListener(this);
        verifyCodeEdit.setOnFocusChangeListener(this);
        remarkEdit.setOnFocusChangeListener(this);
        btnCollect.setOnClickListener(this);
    }

    /** 编辑框 点击监听器 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            handleFocusView(v);
        }
    };
    /**
     * 提交好订单信息
     * */
    private void submitCheck() {
        // An empty code means the order is sent through AsyncTaskRunner and its result comes back
        // as message 5 or 6. A non-empty code uses SubmitCheckTask, which handles the reply
        // itself. Both paths call doOrder with the same arguments.
        loadingDialog.show();
        if(StringUtils.isEmpty(verifyCodeEdit.getText().toString())){
            checkOrderOnline();
        }else{
            new SubmitCheckTask().execute();
        }
        
    }

    /** 提交好订单到server */
    private void checkOrderOnline() {
        new AsyncTaskRunner().execute(this, new PushResultListener() {
            
            @Override
            public void onSuccess(ItemData data) {
                onOrderChecked((ApiResponse) data);
            }
            
            @Override
            public ItemData onAsyncRun() {
                return checkOrder();
            }
            
            @Override
            public void onError(ItemData errorInfo) {
                onOrderFailed((ApiResponse) errorInfo);
            }
            
            // 下单成功
            public void onOrderChecked(ApiResponse response) {
                // Message 5 makes uiHandler store the returned order and decide between the detail
                // page and the success dialog.
                postResult(5, response);
            }

            public void onOrderFailed(ApiResponse response) {
                // The dialog is dismissed here, and uiHandler stops it again before showing the
                // error for message 6.
                loadingDialog.dismiss();
                postResult(6, response);
            }
            
            public ApiResponse checkOrder() {
                // The phone and code are read from the edit fields at the moment the request runs,
                // not when the button was pressed.
                return ShopBookService.getInstance().doOrder(orderedInfo, telEdit.getText().toString(),
                                                      verifyCodeEdit.getText().toString(),lastName,peopleNum,false);
            }
        });
    }
    
    /**
     * Same effect as postMessage: the response travels as the message object to uiHandler.
     */
    private void postResult(int which, ApiResponse response) {
        Message msg = uiHandler.obtainMessage(which, response);
        uiHandler.sendMessage(msg);
    }
    
    /**
     * 获取 预定金额 解析为 double 类型数值返回
     * */
    private double getBookMoneyValue() {
        // Example: "30.5" gives 30.5, while an empty value or "abc" gives 0, which every caller
        // treats as "no deposit". orderedInfo must be non-null.
        double result = 0;
        
        if (!StringUtils.isEmpty(orderedInfo.getBookMoney())) {
            try {
                result = Double.valueOf(orderedInfo.getBookMoney());
            } catch (NumberFormatException e) {
              //没有预付订金
            }
        }
        
        return result;
    }
    /**
     * 绑定提交按钮
     * */
    private void bindSubmitText() {
        // The shop name replaces the title only when it was passed in the Intent.
        if (!StringUtils.isEmpty(shopName)) {
            titleText.setText(shopName);
        }
        
        // There are three possible labels: a deposit above 0 gives the pay-and-submit text, no
        // online order id gives the plain submit text, and an existing online order id gives the
        // update text.
        if (getBookMoneyValue() > 0) {// 有预付订金
            ((TextView)findViewById(R.id.tv_book)).setText(R.string.submit_pay_check);    
        } else {
            
            if (StringUtils.isEmpty(orderedInfo.getOnlineOrderId())) {// 没有OnlineOrderID
                ((TextView)findViewById(R.id.tv_book)).setText(R.string.submit_check);
            } else {// OnlineOrderID不为空
                ((TextView)findViewById(R.id.tv_book)).setText(R.string.submit_update);
            }
        }
    }
    
    /**
     * 绑定订单信息 。
     * @param model OrderDetailViewModel
     * */
    private void bindDetail(OrderDetailViewModel model) {
        // DateUtil splits the arrival time into a date part with a localized weekday name and a
        // separate time part.
        String arriveTime = model.getArriveTime();
        tvDate.setText(DateUtil.getDatePart(arriveTime) + " " + DateUtil.getWeekdayName(arriveTime, this));
        tvTime.setText(DateUtil.getTimePart(arriveTime));
        tvPeopleNum.setText(model.getPeopleNum() + getString(R.string.the_people));
        // Without needRoom the dining-type text keeps whatever the layout defines.
        if (needRoom) {
            tvDiningType.setText(R.string.need_table);
        }
        // The earlier remark is prefilled, with the cursor placed after it for appending.
        remarkEdit.setText(model.getRemark());
        DensityUtil.setCursorToEnd(remarkEdit);
    }
    /**
     * 返回关闭
     * */
    private void backAndFinish() {
        showToast(R.string.btn_check_back);
        finish();
    }
    
    /**
     * 消息 处理器。
     * */
    private Handler uiHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            ApiResponse response = (ApiResponse) msg.obj;
            stopLoading();
            switch (msg.what) {
                // 提交订单信息
                case 5: {
                    orderInfo = (OrderInfoViewModel) response.data;
                    handleOrderInfo(orderInfo);
                    break;
                }
                case 6: {
                    if (!isFinishing()) {
                        // No error dialog is shown once the activity is closing.
                        showResultError(response);
                    }
                    break;
                }
                case 7: {
                    if (null != scrollView) {
                        // scrollTargetY was set by handleFocusView just before the delayed message
                        // was sent.
                        scrollView.scrollTo(0, scrollTargetY);
                    }
                    break;
                }
                // 优惠券加载成功
                case 100: {
                    // Binding the coupons first and the collect row second gives the final
                    // visibility of both sections, which onResume later checks.
                    usableCoupon = (UsableCoupon) response.data;
                    bindCoupons();
                    bindCollectButton();
                    stopCallback(loadingDialog);
                    contentLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // 优惠券加载失败
                case -100: {
                    stopCallback(loadingDialog);
                    collectLayout.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // 店铺收藏
                case 101: {
                    
                    // The flag is flipped locally to match the server instead of reloading
                    // coupons: 0 becomes 1 and 1 becomes 0. Any other value is left as it is, but
                    // the button is still rebound.
                    if (usableCoupon != null) {
                        
                        if (usableCoupon.getIsShopCollect() == 0) {
                            usableCoupon.setIsShopCollect(1);
                            showMessage(getString(R.string.collect_success));                 
                        } else if (1 == usableCoupon.getIsShopCollect() ) {
                            usableCoupon.setIsShopCollect(0);
                            showMessage(getString(R.string.collect_cancel_success));
                        }
                        bindCollectButton();
                    }
                    

                    break;
                }

                case 105: {
                    // A response with data gets the server's error. Otherwise the message is
                    // chosen from orderDetail's collect flag: 1 gives the cancel-failed text and 0
                    // gives the collect-failed text.
                    if (null!=response && null!=response.data) {
                        showResultError((ApiResponse) msg.obj);
                    } else {
                        if (1 == orderDetail.getIsShopCollect()) {
                            showMessage(getString(R.string.shop_detail_cancel_shop_fail));
                        } else if (0 == orderDetail.getIsShopCollect()) {
                            showMessage(getString(R.string.shop_detail_collect_shop_fail));
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * 返回键方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and always goes through backAndFinish; other keys keep their
        // default handling.
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                backAndFinish();
                result = true;
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }

        return result;
    }
    @Override
    protected void onDestroy() {
        // The task is cancelled only when it is set.
        if(null != countdownTask){
            countdownTask.cancel();
        }
        // Removing all pending messages stops a delayed scroll (7) or a late result from touching
        // views after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        getContentResolver().unregisterContentObserver(smsObserver);
    }

    @Override
    public void finish() {        
        // Each close path (back, detail page, order list) copies the remark, phone and code into
        // BookDiningActivity's static fields before the activity ends, so the values stay there
        // after this screen is gone.
        saveRemarkToDining();
        savePhoneToDining();
        
        super.finish();
        
    }

    /**
     * 提交成功弹窗处理。
     * */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog alert;
        switch (id) {
            case 2: {
                // The dialog text depends on whether this booking updates an existing online order
                // or creates a new one.
                int resId = !StringUtils.isEmpty(orderedInfo.getOnlineOrderId()) ? R.string.ordering_submit_succeed_dialog_title_update : R.string.ordering_submit_succeed_dialog_title;
                alert = createDialog(this, getString(R.string.dialog_title), getString(resId), getString(R.string.btn_text_ensure), null).create(id);
                // Not cancelable, so the dialog closes only through its button, which leads to
                // onPositiveClick.
                alert.setCancelable(false);
                break;
            }
            default: {
                alert = super.onCreateDialog(id);
                break;
            }
        }
        return alert;
    }

    /**
     * 弹窗-确定 点击事件处理。
     * */
    @Override
    public void onPositiveClick(int which, DialogInterface dialog, int whichButton) {
            // Only dialog 2 is handled: it opens the returned order's detail page when one was
            // stored, and the order list otherwise.
            switch (which) {
                case 2: {
                    if( null != orderInfo){
                        openOrderDetail(orderInfo);                    
                    }else{
                        openOrderList();
                    }               
                    break;
                }
                default: {
                    break;
                }
            }
    }
    /**
     * 打开订单详情
     * @param model
     * */
    private void openOrderDetail(OrderInfoViewModel model) {
        
        OrderInfoDataModel orderInfo = new OrderInfoDataModel();
        // The online order id comes from the response when it has one, and otherwise from the
        // request. Example: an empty id in the response and "A1" in orderedInfo gives "A1".
        if( !StringUtils.isEmpty(model.getOnlineOrderId())){
            orderInfo.OnlineOrderId = model.getOnlineOrderId();
        }else {
            orderInfo.OnlineOrderId = this.orderedInfo.getOnlineOrderId();
        }
        orderInfo.OrderNum = model.getOrderNum();
        // The status is always set to "1"; the shop comes from the fields of this screen, not from
        // the response.
        orderInfo.OrderStatus ="1";
        orderInfo.ShopName =this.shopName;
        orderInfo.ShopId = orderDetail.getShopId();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_JUMP_ORDER_MODEL", orderInfo);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 1);
        startActivity(intent);
        finish();
    }
    
    /**
     * 进入订单列表
     * */
    private void openOrderList() {
        Intent intent = new Intent(this, MyOrderListActivity.class);
        intent.putExtra("isFromCenter", true); 
        startActivity(intent);
        // Dialog 2 is dismissed before this activity finishes.
        dismissDialog(2);
        finish();
    }
    
    /**
     * 传订单信息，关闭届面 
     * */
    private void closeWithModel(OrderInfoViewModel model) {
        // The model argument is not used; the call only finishes the activity.
        finish();        
    }
    
    /**
     * 验证输入
     * */
    private boolean validateInput() {
        // There are two checks. An empty or malformed phone shows the mobile error. A missing code
        // shows the code error when the user is anonymous or the code field is visible. Example: a
        // signed-in user whose code field is hidden passes with a valid phone alone.
        boolean result = false;
        if (null != telEdit || null != verifyCodeEdit) {
        String code = verifyCodeEdit.getText().toString();
        String tel = telEdit.getText().toString();
        
        if (StringUtils.isEmpty(tel) || !StringUtils.isMobileNumber(tel)) {
            showMessage(getString(R.string.login_error_tip_mobile_error));
        } else if (((null == userInfo || StringUtils.isEmpty(userInfo.UserInfo.UserId))
                    || verifyCodeEdit.getVisibility() == View.VISIBLE) && StringUtils.isEmpty(code)) {
            showMessage(getString(R.string.ordering_baseinfor_verify_code));
        } else {
            // The remark is copied into orderedInfo only after validation passes, because doOrder
            // sends orderedInfo.
            orderedInfo.setRemark(remarkEdit.getText().toString());
            result = true;
        }
        }
        return result;
    }
    
    /**
     * 备注得到传值
     * */
    private void saveRemarkToDining() {
        if (null != remarkEdit) {
            // The remark is stored even when it is empty.
            BookDiningActivity.remark = remarkEdit.getText().toString();
        }
    }
    
    /**
     * 保存电话到 其他地方
     * */
    private void savePhoneToDining() {            
        if (null != telEdit) {
            // && binds tighter than ||, so the phone is kept when a signed-in user id exists or
            // the field is non-empty. Example: a logged-out user with an empty field stores null.
            if( null != userInfo && !StringUtils.isEmpty(userInfo.UserInfo.UserId) || !"".equals(telEdit.getText().toString())){
                BookDiningActivity.userTel = telEdit.getText().toString();
            }else{
                BookDiningActivity.userTel = null;
            }
        }
        
        if (null != verifyCodeEdit) {
            // The code is copied as it is, including an empty string.
            BookDiningActivity.lastVerifyCode = verifyCodeEdit.getText().toString();
        }
    }
    
    /**
     * 提交好订单
     * */
    private void onSubmitClicked() {
        // Validation failures show their own messages and stop before any request is made.
        boolean need = validateInput() ;
        if (need) {
            submitCheck();
        }
    }
    
    /**
     * 提交订单信息 ASYNC TASK
     */
    class SubmitCheckTask extends AsyncTask<Void, Void, ApiResponse> {

        
        @Override
        protected ApiResponse doInBackground(Void... param) {
            // Uses the same doOrder arguments as checkOrderOnline, but delivers the reply to
            // onPostExecute instead of uiHandler.
            return checkOrder();          
        }
        
        protected ApiResponse checkOrder() {
            return ShopBookService.getInstance().doOrder(orderedInfo
                                                         , telEdit.getText().toString()
                                                         , verifyCodeEdit.getText().toString()
                                                         , lastName,peopleNum,false);
        }
        
        
        @Override
        protected void onPostExecute(ApiResponse result) {
            handleResult(result);
        }
        
        // 处理 网络请求返回
        protected void handleResult(ApiResponse response) {
            super.onPostExecute(response);
            
            // A null response only stops the dialog; nothing else is shown.
            stopLoading();
            if (null != response) {
                // Status "1" is success: the order is stored for onPositiveClick and then routed
                // the same way as message 5.
                if (response.status.equals("1")) {
                    orderInfo = (OrderInfoViewModel) response.data;
                    handleOrderInfo((OrderInfoViewModel) response.data);
                } else {
                    stopLoading();
                    showResultError(response);
                }
            }
        }       
    }
    

    /**
     * 点击事件监听
     * @param v
     * */
    @Override
    public void onClick(final View v) {
        // The id is captured because the switch runs later, inside the action passed to
        // postDedupedMessage.
        final int id = v.getId();
        postDedupedMessage(TAG,1000,new PdwActivityBase.ClickAction() {

            @Override
            public void execute() {
                switch (id) {
                    case R.id.title_with_back_title_btn_left: {// 返回 
                        backAndFinish();
                        break;
                    }
                    case R.id.rv_book: { // 提交
                        // submitting is true only while VerifyCodeTask runs, so a submit during a
                        // code request is ignored.
                        if (!submitting) {
                            showToast(R.string.btn_check_submit);
                            onSubmitClicked();
                        }
                        break;
                    }
                    case R.id.tv_login: { // 登陆
                        loginJump();
                        break;
                    }
                    case R.id.btn_collect: {
                        collectShop();
                        break;
                    }
                    case R.id.btn_get_verify_code: { // 请求服务器发送短信
                        
                        // Only emptiness is checked before requesting a code; the mobile format is
                        // checked later in validateInput.
                        String phone = "";
                        if (null != telEdit) {
                            phone = telEdit.getText().toString();
                        }

                        if (StringUtils.isEmpty(phone)) {
                            showMessage(getString(R.string.login_error_tip_mobile_error));
                        } else {
                            showToast(R.string.btn_verify_code);
                            requestVerifyCode(phone);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
    
    private void collectShop() {
        // Success sends message 101 with no object, and failure sends 105 carrying the error
        // response.
        new AsyncTaskRunner().execute(this, true, new PushResultListener() {
            
            @Override
            public void onSuccess(ItemData data) {
                onCollectSuccess((ApiResponse) data);
            }


            @Override
            public ItemData onAsyncRun() {
                return collectRequest();
            }


            @Override
            public void onError(ItemData errorInfo) {
                onCollectFailed((ApiResponse) errorInfo);
            }
            
            public void onCollectSuccess(ApiResponse response) {
                LogUtil.logDebug(TAG, "成功！");
                uiHandler.sendEmptyMessage(101);
            }
            
            public void onCollectFailed(ApiResponse response) {
                LogUtil.logDebug(TAG, "失败！");
                Message msg = uiHandler.obtainMessage(105, response);
                uiHandler.sendMessage(msg);
            }
            
            public ApiResponse collectRequest() {
                LogUtil.logDebug(TAG, "开始收藏 ！");
                // The third argument is the current flag plus one: 0 sends 1 and 1 sends 2.
                // usableCoupon must be non-null, which the collect row's visibility rule in
                // bindCollectButton arranges.
                return ShopService.getInstance().doCollectShop(orderDetail.getShopId() , null, usableCoupon.getIsShopCollect() + 1);
            }
        });
    }

    /**
     * 跳转到登陆接口
     * */
    private void loginJump() {
        new AsyncTaskRunner().jumpToLogin(this, null, JumpFlags.JumpType.From_GetData_Type);
    }

    /**
     * 请求验证码。* @param phone 电话号码
     * */
    private void requestVerifyCode(String phone) {
        // A new code request is skipped while another one is still running.
        if (!submitting) {
            new VerifyCodeTask().execute(phone);
        }
    }
    
    /**
     * 请求验证码 ASYNC TASK
     */
    class VerifyCodeTask extends AsyncTask<String, Void, ApiResponse> {
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the dialog appears first.
            startCallback(loadingDialog);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            return requestCode(params);
        }
        
        @Override
        protected void onPostExecute(ApiResponse result) {
            handleResult(result);
        }
        
        // 请求验证码
        protected ApiResponse requestCode(String... params) {
            // The flag is set at the start of the background work and cleared in handleResult
            // whatever the outcome.
            submitting = true;
            // Without a phone argument there is no request, and handleResult receives null, so it
            // only clears the dialog and the flag.
            if (params.length == 0) return null;          
            // The phone is sent with the REQUEST_VERIFY_CODE_ORDER_CHECK constant as the request
            // type.
            return UserService.getInstance().getResetVerifyCode(params[0], REQUEST_VERIFY_CODE_ORDER_CHECK);
        }
        
        // 处理 验证码请求结果
        protected void handleResult(ApiResponse response) {
            super.onPostExecute(response);
            
            if (null != response && !StringUtils.isEmpty(response.status)) {
                
                // Only status "1" starts the countdown; other statuses show the server's error,
                // and a null or empty status shows nothing.
                if (response.status.equals("1")) {// 请求成功
                    //开始倒计时
                    startSmsCountdown();
                } else {
                    showResultError(response);
                }
            }
            stopLoading();
            submitting = false;
        }
    }

    // 开始短信倒计时
    private void startSmsCountdown() {
        // The countdown disables the button, and smsCompleteListener re-enables it when the
        // countdown ends.
        SmsCountdown.start(this, verifyCodeButton, smsCompleteListener);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus triggers the scroll; losing it does nothing.
        if (hasFocus) {
            handleFocusView(view);
        }
    }

    // 处理 编辑框 点击事件时，滑动到 编辑控件
    private void handleFocusView(View view) {
        // The target is the top of the LinearLayout that contains the matching label or layout,
        // and the cast requires that parent to be a LinearLayout. For any other id, scrollTargetY
        // keeps its previous value.
        switch (view.getId()) {
            case R.id.et_order_mark: {
                scrollTargetY = null != remarkLabel || null == remarkLabel.getParent()
                        ? ((LinearLayout) remarkLabel.getParent()).getTop() : 0;
                break;
            }
            case R.id.edt_telphone_input: 
            case R.id.edt_enter_verify_code: {
                scrollTargetY = null != notLoginTelLayout || null == notLoginTelLayout.getParent()
                        ? ((LinearLayout) notLoginTelLayout.getParent()).getTop() : 0;
                break;
            }
            default: {}
        }

        // The scroll is done 350 ms later by uiHandler case 7, using the scrollTargetY just
        // computed.
        uiHandler.sendEmptyMessageDelayed(7, 350);
    }
    
    /**
     * Post Message
     * 
     * @param what 用于操作的值。
     * @param obj 操作的值。
     */
    protected void postMessage(int what, Object obj) {
       // Used for the coupon results (100 and -100); uiHandler reads what and obj from the
       // message.
       Message msg = uiHandler.obtainMessage();
       msg.what = what;
       msg.obj = obj;       
       uiHandler.sendMessage(msg);
    }
}

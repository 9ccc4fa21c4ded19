/*
 * Shows a coupon order's unit price, count and total, then pays for it through AlipayProcessor and
 * reports the outcome to the server. The order number, order id, coupon name, price and count
 * arrive as intent extras, and onCreate derives the total and the order description from them
 * before the views are filled. Paying takes two round trips. submitPay fetches a signed order
 * string from the server and hands it to the payment processor. The processor's three callbacks
 * all feed submitPayResult, which uploads the result and, for status "1", opens the coupon success
 * screen. Two flags, requesting and payHandled, keep each round trip from running twice at once.
 */
package com.rallefen.pmh.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.coupon.CouponObtainSucceedActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.AlipayProcessor;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.OrderRequests;
import unnamed.PreferenceUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringEventListener;
import unnamed.StringUtils;

/**
 * 支付宝支付界面
 */
@SuppressLint("HandlerLeak")
public class PaymentActivity extends ActivityBase implements View.OnClickListener, StringEventListener {

    /**
     * Used both as the log tag and as the prefix of the click key passed to postDedupedMessage in
     * onClick.
     */
    private static final String TAG = "PaymentActivity";

    /** 请求支付签名失败 */
    private static final int MSG_REQUEST_FAIL = 2;
    
    private LinearLayout titleBackLayout;
    private TextView titleView;
    
    /** 订单号 */
    private String tradeNo;
    /** 订单内容 */
    private String orderContent;
    /** 订单总金额 */
    private String tradeMoney;
    /** 交易名称 */
    private String settleTradeName;

    /** 优惠券信息，用来存储 */
    private String couponName;
    /**
     * Server-side order id. It is sent with both the signing request and the result upload, and
     * submitPay stops early when it is empty.
     */
    private String orderId;
    /**
     * Unit price and count are read as doubles. Their product becomes tradeMoney in initData.
     */
    private double couponPrice;
    private double couponNum;
    
    
    /** 支付订单的服务器签名信息 */
    private String payOrderInfo;
    /**
     * 等待对话框
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Set while a payment result upload is in flight. submitPayResult ignores further callbacks
     * until showError clears it.
     */
    private boolean payHandled;
    
    /** 是否正在请求 */
    private boolean requesting;
    private Context context;
    
    private AlipayProcessor payManager;

    /**
     * The handler is created during field initialization on the UI thread, so it is bound to the
     * main looper. handleMessage therefore runs on the main thread whatever thread posts to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, including codes that fall to the
            // default branch.
            stopCallback(loadingDialog);
            switch (msg.what) {
            case MSG_REQUEST_FAIL:
                showResultError((ApiResponse) msg.obj);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.payment_layout);
        
        // Intent data must be read before initData, which computes the total from couponPrice and
        // couponNum. The views must be bound before bindListeners puts a listener on
        // titleBackLayout.
        initIntentData();
        
        initData();
        
        setupViews();
        
        bindListeners();
        
    }
    
    private void initIntentData() {
        
        Intent intentTemp = getIntent();
        
        // finish() in the else branch only schedules the close. onCreate still goes on through
        // initData and the view setup with every order field at its default.
        if (intentTemp != null) {
            // 获取传递过来的订单号。
            tradeNo = intentTemp.getStringExtra("jump_pay_out_trade_no");
            /** 优惠券信息，用来存储 */
            couponName = intentTemp.getStringExtra("conuponName");
            orderId = intentTemp.getStringExtra("orderId");
            // getDoubleExtra falls back to 0 when a key is absent, so a missing price or count
            // makes the total come from 0 rather than failing.
            couponPrice = intentTemp.getDoubleExtra("conuponPrice", 0);
            couponNum = intentTemp.getDoubleExtra("conuponNum", 0);
        } else {
            // 防止页面错误，直接退出
            finish();
        }
    }
    
    private void initData() {
        context = this;
        settleTradeName = getString(R.string.alipay_settle_trade);
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.setCancelable(true);
        
        // 初始化支付管理者
        payManager = new AlipayProcessor(context);
        // 取出总价，保留2位小数
        tradeMoney = StringUtils.formatNumber(StringUtils.round(2, String.valueOf(couponPrice * couponNum)));
        // 获取订单内容
        orderContent = new StringBuilder(String.valueOf(getString(R.string.trade_NO))).append(tradeNo).toString();
        
        // tradeMoney starts from the product of the two doubles. For example, price 12.5 and count
        // 3 give the string "37.5", which StringUtils.round is asked to keep to 2 places before
        // formatNumber. That same string is shown as the total and sent to the server.
        LogUtil.logDebug(TAG, "预定金额是：" + tradeMoney);
        LogUtil.logDebug(TAG, "订单号是：" + tradeNo);
        LogUtil.logDebug(TAG, "订单内容是：" + orderContent);
    }
    
    private void setupViews() {
        bindViews();
        
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        titleBackLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        
        // 显示标题的返回键
        titleBackLayout.setVisibility(android.view.View.VISIBLE);
        
        // 优惠券名称，从上个页面拿过来
        TextView tv_couponName = (TextView) findViewById(R.id.tv_coupon_name);
        // Without a coupon name, the view keeps its layout text.
        if (!StringUtils.isEmpty(couponName)) {
            tv_couponName.setText(couponName);
        }
        
        TextView tv_price = (TextView) findViewById(R.id.tv_price);
        TextView tv_all_price = (TextView) findViewById(R.id.tv_all_price);
        TextView tv_num_dis = (TextView) findViewById(R.id.tv_num_dis);
        
        tv_price.setText("\u00a5" + StringUtils.formatNumber(String.valueOf(couponPrice)));
        tv_num_dis.setText(StringUtils.formatNumber(String.valueOf(couponNum)));
        tv_all_price.setText("\u00a5" + tradeMoney);
        
        titleView.setText(R.string.pay_order);
    }
    
    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // 返回键
        titleBackLayout.setOnClickListener(this);
        // 设置支付回调函数
        payManager.setCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The toast is shown and the event still reaches super, so default Back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showToast(R.string.btn_check_back);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(final View view) {
        final int buttonId = view.getId();
        
        // Each click goes through postDedupedMessage with a key built from the tag and the view
        // id, and an interval argument of 1500. Each control therefore gets its own key.
        postDedupedMessage(TAG + buttonId, 1500, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (buttonId) {
                case R.id.title_with_back_title_btn_left:
                    PaymentActivity.this.finish();
                    break;
                case R.id.btn_pay:
                    submitPay();
                    break;

                default:
                    break;
                }
                
            }
        });
    }
    
    /**
     * 第三方支付 
     */
    private void submitPay() {
        // 如果已经获取过签名信息
        if (!StringUtils.isEmpty(payOrderInfo)) {
            // A signed string from an earlier request is reused, so paying again after a failed or
            // cancelled payment skips the server round trip.
            invokePay();
            return;
        }
        // 如果参数内容不完整
        if (StringUtils.isEmpty(orderId)
                || StringUtils.isEmpty(tradeMoney)
                || StringUtils.isEmpty(orderContent)) {
            // 签名参数非法
            LogUtil.logDebug(TAG, "签名参数异常");
            // Incomplete parameters end here with only a debug log; the user sees no toast.
            return;
        }

        // 如果已经在请求了
        if (requesting) {
            // A second signing request is refused while one is running. The flag is cleared in
            // both result paths.
            return;
        }

        // 如果网络不可用
        if (!NetworkUtil.isNetworkAvailable()) {
            showToast(getString(R.string.network_is_not_available));
            return;
        }

        // The flag is set before the dialog and task start, so any tap that arrives before the
        // task ends returns at the check above.
        requesting = true;
        // 正在请求时等待
        startCallback(loadingDialog);

        new AsyncTaskRunner().execute(this, new PushResultListener() {
            @Override
            public ItemData onAsyncRun() {
                return requestPayResult();
            }

            @Override
            public void onError(ItemData result) {
                sendErrorMessage((ApiResponse) result);
            }

            @Override
            public void onSuccess(ItemData result) {
                onPayInfoReceived((ApiResponse) result);
            }
            
            /**
             * 请求服务器获取支付订单的签名信息
             */
            protected ApiResponse requestPayResult() {
                ApiResponse result = OrderRequests.queryOrders(orderId, tradeMoney, orderContent, 1);
                return result;
            }

            /**
             * 正常接收参数
             */
            protected void onPayInfoReceived(ApiResponse result) {
                // On success the dialog is closed here directly, while the error path closes it
                // through the handler.
                stopCallback(loadingDialog);
                requesting = false;
                // result.data is cast to String and kept, so later taps reuse it through the check
                // at the top of submitPay.
                payOrderInfo = (String) result.data;
                invokePay();
            }

            /**
             * 发送错误消息，错误的情况
             */
            protected void sendErrorMessage(ApiResponse result) {
                // Clearing requesting before posting lets the user retry as soon as the error is
                // shown.
                requesting = false;
                Message msg = handler.obtainMessage();
                msg.what = MSG_REQUEST_FAIL;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }
    
    /**
     * 支付宝支付请求
     */
    private void invokePay() {
        // Nothing happens when no signed string is held, so an empty server answer leaves the
        // screen as it is.
        if (!StringUtils.isEmpty(payOrderInfo)) {
            LogUtil.logDebug(TAG, payOrderInfo);
            payManager.pay(payOrderInfo);
        }
    }
    
    /**
     * 支付成功回调函数 
     * 
     */
    @Override
    public void onPrimary(String result) {
        LogUtil.logDebug(TAG, "支付成功回调函数");
        // Success reports status "1"; failure and cancel both report "0", and showError skips
        // navigation for "0".
        submitPayResult(result, "1");
    }

    /**
     * 支付失败回调函数 
     * 
     */
    @Override
    public void onSecondary(String result) {
        LogUtil.logDebug(TAG, "支付失败回调函数");
        submitPayResult(result, "0");
    }
    
    /**
     * 支付取消回调函数 
     * 
     */
    @Override
    public void onTertiary(String result) {
        LogUtil.logDebug(TAG, "支付取消回调函数");
        submitPayResult(result, "0");
    }

    /**
     * 上传支付结果 
     * 
     * @param resultStatus
     * @param status
     */
    private void submitPayResult(final String resultStatus, final String status) {
        // AlipayProcessor calls back on its payment thread; the dialog and the upload task need the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The method is re-entered on the UI thread with the same arguments, so every check
            // below runs there.
            runOnUiThread(new Runnable() {
                public void run() {
                    submitPayResult(resultStatus, status);
                }
            });
            return;
        }
        // Further callbacks are dropped while an upload is pending. showError clears the flag once
        // the upload ends either way.
        if (payHandled) {
            return;
        }

        if (StringUtils.isEmpty(resultStatus) 
                || StringUtils.isEmpty(status)
                || StringUtils.isEmpty(settleTradeName)) {
            // With an empty result string nothing is uploaded and payHandled stays false, so a
            // later callback can still report.
            LogUtil.logDebug(TAG, "回传参数异常");
            return;
        }

        // The flag is set before the task starts, so a callback that arrives during the upload
        // returns at the check above.
        payHandled = true;
        // 如果对话框没有被显示
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        new AsyncTaskRunner().execute(this, true, true, new PushResultListener() {
            @Override
            public ItemData onAsyncRun() {
                return requestSubmit();
            }

            @Override
            public void onError(ItemData result) {
                onSubmitFailure((ApiResponse) result);
            }

            @Override
            public void onSuccess(ItemData result) {
                onSubmitSuccess((ApiResponse) result);
            }

            /**
             * 直接请求服务器
             */
            protected ApiResponse requestSubmit() {
                return OrderRequests.postParams(buildPayParams(resultStatus, status));
            }

            /**
             * 上传成功
             */
            protected void onSubmitSuccess(ApiResponse result) {
                // Both outcomes go to showError. The final flag tells navigateToCouponSucceed
                // whether result.data holds coupon codes.
                showError(result, status, true);
            }

            /**
             * 上传失败
             */
            protected void onSubmitFailure(ApiResponse result) {
                showError(result, status, false);
            }
        });
    }
    
    /**
     * 回传支付结果后事件 
     * 
     * @param result
     * @param status
     * @param success
     */
    private void showError(ApiResponse result, String status, boolean success) {
        // Clearing payHandled lets another payment callback be uploaded. Failure and cancel
        // statuses stop here, leaving the user on this screen.
        stopCallback(loadingDialog);
        payHandled = false;

        // 只有支付成功才跳转
        if ("1".equals(status)) {
            navigateToCouponSucceed(result, success);
        } 
    }
    
    /**
     * 跳转到  取券成功
     * 
     * @param success
     */
    private void navigateToCouponSucceed(ApiResponse result, boolean success) {
        Intent intent = new Intent(this, CouponObtainSucceedActivity.class);
        
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
        // CouponObtainSucceedActivity in the task, if there is one, rather than stacking a new
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Coupon codes are attached only when the upload succeeded, with result.data cast to
        // ArrayList<String>. A failed upload still opens the screen, carrying only the from-pay
        // flag.
        if (success) {
            intent.putStringArrayListExtra("KEY_COUPON_CODE", (ArrayList<String>)result.data);
        }

        intent.putExtra("KEY_IS_FROM_PAY", true);

        startActivity(intent);

        // This screen closes, so Back from the success screen does not return to payment.
        finish();
    }
    
    /**
     * 回传支付结果
     * 
     * @param resultStatus
     * @param status
     * @return
     */
    private List<NameValuePair> buildPayParams(final String resultStatus, final String status) {
        // The account name is read from the preference file and key given here, then logged and
        // uploaded as UserAccount.
        String userName = PreferenceUtil.getString(context, "com.rallefen.system.sessionstates", "UserAccount");//用户名称；
        LogUtil.logDebug(TAG, "当前的用户名是：" + userName);

        // 请求参数（订单编号，订单类型）
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        
        // OrderType is always "1", and TradeMoney reuses the same string shown as the total on
        // screen.
        pairs.add(new BasicNameValuePair("OrderId", orderId));
        pairs.add(new BasicNameValuePair("OrderType", "1"));
        
        pairs.add(new BasicNameValuePair("ResultStatus", resultStatus));
        pairs.add(new BasicNameValuePair("SettleTrade", settleTradeName));
        pairs.add(new BasicNameValuePair("Status", status));
        pairs.add(new BasicNameValuePair("TradeMoney", tradeMoney));
        pairs.add(new BasicNameValuePair("UserAccount", userName));
        return pairs;
    } 
}

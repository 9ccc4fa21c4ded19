/*
 * Runs an Alipay payment on a background thread and reports the result two ways: to the optional
 * StringEventListener from that thread, and as message 3 to a Handler that shows a toast. The
 * outcome is kept in the static ResultInfo fields, which parseResult fills from the raw string the
 * SDK returns. The context must be an Activity, because the payment thread casts it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;

/**
 * 支付宝支付类
 * 
 */
public class AlipayProcessor{
    /**
     * Also passed to AliPay as an Activity, so any other Context type fails the cast on the
     * payment thread.
     */
    private Context context;
    private StringEventListener callback;

    public AlipayProcessor(Context context) {
        this.context = context;
    }

    public void setCallback(StringEventListener callback) {
        this.callback = callback;
    }

    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * builds this object, so the toast runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付结束
                case 3:
                    // The toast is shown only when the status is not 9000 and there is a message
                    // to show.
                    if (!ResultInfo.isStatus9000()) {
                        if (!TextUtils.isEmpty(ResultInfo.resultMsg)) {
                            Toast.makeText(context,
                                    ResultInfo.resultMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void pay(final String payInfo) {
        // Empty payment info logs a warning and returns without starting a thread or calling the
        // callback.
        if (StringUtils.isEmpty(payInfo)) {
            LogUtil.logWarn("AlipayProcessor", "Failure calling remote service " );
            return;
        }
        LogUtil.logDebug("AlipayProcessor", "payInfo = " + payInfo);
        Thread payThread = new Thread() {
            public void run() {
                AliPay alipay = new AliPay((Activity) context, handler);

                // 调用支付接口
                ResultInfo.rawResult = alipay.pay(payInfo);
                // ResultInfo is static, so parseResult must run before isStatus9000 or isStatus6001
                // read it. Two payments running at once share the same fields.
                ResultInfo.parseResult();
                LogUtil.logDebug("AlipayProcessor", "result = " + ResultInfo.rawResult);

                // Status 9000 goes to onPrimary, 6001 to onTertiary and any other status to
                // onSecondary, each receiving the status string.
                if (callback != null) {
                    if (ResultInfo.isStatus9000()) {
                        LogUtil.logDebug("AlipayProcessor", "=========onSuccess");
                        callback.onPrimary(ResultInfo.resultStatus);
                    } else {
                        if (ResultInfo.isStatus6001()) {
                            LogUtil.logDebug("AlipayProcessor", "=========onCancel");
                            callback.onTertiary(ResultInfo.resultStatus);
                        } else {
                            LogUtil.logDebug("AlipayProcessor", "=========onError");
                            callback.onSecondary(ResultInfo.resultStatus);
                        }
                    }
                }

                // Sent after the callback returns; the handler then reads the same static
                // ResultInfo fields on its own thread.
                Message msg = handler.obtainMessage();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        };

        payThread.start();
    }
}

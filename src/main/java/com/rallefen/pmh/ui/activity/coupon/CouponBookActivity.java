/*
 * Lets the user choose how many of one coupon to buy and submits the purchase. onCreate reads the
 * coupon name, id, price and shop id from the intent. initViews then wires the quantity field, and
 * bindListeners seeds the field with 1 and hooks up the minus and plus buttons. Every quantity
 * change, whether typed or made with a button, runs refreshTotal, which recomputes the total and
 * sets which buttons are enabled. submitBooking calls CouponService.buyCoupon off the main thread
 * behind a loading dialog and, on success, opens PaymentActivity with the order and trade numbers.
 */
package com.rallefen.pmh.ui.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.framework.app.PdwActivityBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.CouponBuySucceedModel;
import com.rallefen.pmh.ui.activity.ActivityBase;
import com.rallefen.pmh.ui.activity.order.PaymentActivity;

import unnamed.AsyncTaskRunner;
import unnamed.CouponService;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.LogUtil;
import unnamed.PushResultListener;
import unnamed.ApiResponse;
import unnamed.StringUtils;

/**
 * 提交优惠券界面
 *
 */
public class CouponBookActivity extends ActivityBase implements OnClickListener {
    private String couponName;
    private String couponId;
    private String shopId;
    private double price;
    /**
     * Held as a double so it parses straight from the text field; the buttons keep it between 1
     * and 99, while typing can leave it at 0.
     */
    private double quantity;
    private TextView totalPriceView;
    private Button reduceButton;
    private EditText quantityInput;
    private Button addButton;
    private Button bookButton;
    private LoadingDialog loadingDialog;
    /**
     * Set while a purchase request is in flight and cleared on both success and error, so a second
     * submitBooking call in between does nothing.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_book);
        Intent i = this.getIntent();
        if (i != null) {
            // These extra keys are reused unchanged when passing the coupon on to PaymentActivity.
            couponName = i.getStringExtra("conuponName");
            couponId = i.getStringExtra("conuponID");
            price = i.getDoubleExtra("conuponPrice", 0);
            shopId = i.getStringExtra("jump_shop_id");
            initViews();
            bindListeners();
        } else {
            this.finish();
        }

    }

    private void initViews() {
        TextView couponNameView = (TextView) this.findViewById(R.id.tv_coupon_name);
        if (!StringUtils.isEmpty(couponName)) {
            couponNameView.setText(couponName);
        }

        TextView priceView = (TextView) this.findViewById(R.id.tv_price);
        totalPriceView = (TextView) this.findViewById(R.id.tv_all_price);
        quantityInput = (EditText) this.findViewById(R.id.tv_num_dis);
        quantityInput.setEnabled(true);
        quantityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.logDebug("CouponBookActivity", s + "   +++");
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.logDebug("CouponBookActivity", s + "   ...");
                String str = s.toString();
                // 去掉开头的 0
                if (!StringUtils.isEmpty(str)) {
                    // Only one leading zero is removed per call, but the deletion edits the
                    // Editable and fires this callback again, so "007" becomes "07" and then "7".
                    if (str.indexOf("0") == 0) {
                        s.delete(0, 1);
                    }
                }
                str = s.toString();
                // An empty field means quantity 0 with the cursor at the start; otherwise the
                // cursor moves to the end of the text.
                if (StringUtils.isEmpty(str)) {
                    quantity = 0;
                    quantityInput.setSelection(0);
                } else {
                    quantity = Double.valueOf(str);
                    quantityInput.setSelection(str.length());
                }
                refreshTotal();
            }
        });
        quantityInput.setSelection(quantityInput.getText().length());

        reduceButton = (Button) this.findViewById(R.id.btn_num_reduce);
        addButton = (Button) this.findViewById(R.id.btn_num_add);

        bookButton = (Button) this.findViewById(R.id.btn_book);

        priceView.setText("¥" + price);

        TextView midTextView = (TextView) this.findViewById(R.id.title_with_back_title_btn_mid);
        midTextView.setText(R.string.submit_order);
        this.findViewById(R.id.title_with_back_title_btn_left).setOnClickListener(this);
    }

    private void bindListeners() {
        // Setting the text fires afterTextChanged, which already sets quantity and refreshes the
        // total; the next two lines repeat that explicitly.
        quantityInput.setText("1");
        quantity = Double.valueOf(quantityInput.getText().toString());
        refreshTotal();
        reduceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (quantity > 1) {
                    quantity--;
                    // setText fires the text watcher, which parses the new text back into quantity
                    // and refreshes again.
                    quantityInput.setText(StringUtils.formatNumber(String.valueOf(quantity)));
                    refreshTotal();
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Upper bound of 99 matches the point at which refreshTotal disables the plus
                // button.
                if (quantity < 99) {
                    quantity++;
                    quantityInput.setText(StringUtils.formatNumber(String.valueOf(quantity)));
                    refreshTotal();
                }
            }
        });
    }

    private void refreshTotal() {
        // 总价保留两位小数
        double d = quantity * price;
        String strMoneyPrefix = "¥";
        String strMoney = StringUtils.formatNumber(String.valueOf(StringUtils.round(2, d)));
        totalPriceView.setText(strMoneyPrefix + strMoney);

        // Quantity 0 or 1 disables minus and exactly 99 disables plus; any other value, including
        // a typed one above 99, enables both.
        if (quantity <= 1) {
            reduceButton.setEnabled(false);
            addButton.setEnabled(true);
        } else if (quantity == 99) {
            reduceButton.setEnabled(true);
            addButton.setEnabled(false);
        } else {
            reduceButton.setEnabled(true);
            addButton.setEnabled(true);
        }

        // Booking is allowed only for a positive quantity, so an empty field or a typed 0 blocks
        // it.
        if (quantity > 0) {
            bookButton.setEnabled(true);
        } else {
            bookButton.setEnabled(false);
        }
    }

    /**
     * 提交优惠
     */
    private void submitBooking() {
        if (!submitting) {
            submitting = true;
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, true);
            }
            // The dialog is shown before the request starts; both the success and error paths stop
            // it.
            startCallback(loadingDialog);

            new AsyncTaskRunner(true).execute(this, true, true, new PushResultListener() {
                // 执行异步任务
                @Override
                public ItemData onAsyncRun() {
                    return requestBooking();
                }

                // 执行异步任务失败
                @Override
                public void onError(ItemData result) {
                    failBooking((ApiResponse) result);
                }

                // 执行完异步任务
                @Override
                public void onSuccess(ItemData data) {
                    finishBooking((ApiResponse) data);
                }

                /**
                 * 预定完毕
                 */
                public void finishBooking(ApiResponse result) {
                    // submitting is cleared before navigating, and the dialog is stopped even when
                    // jumpToPayment returns early.
                    submitting = false;
                    jumpToPayment(result);
                    stopCallback(loadingDialog);
                }

                //请求预定
                public ApiResponse requestBooking() {
                    // Quantity is cast to int for the request, so a typed 2.5 is sent as "2".
                    return CouponService.getInstance().buyCoupon(couponId, String.valueOf((int) quantity));
                }

                //预定失败
                public void failBooking(ApiResponse result) {
                    showResultError(result);
                    submitting = false;
                    stopCallback(loadingDialog);
                }
            });
        }
    }

    /**
     * 跳轉至支付界面
     */
    private void jumpToPayment(ApiResponse result) {
        // With no purchase data in the response, nothing opens and the user stays on this screen.
        CouponBuySucceedModel coupon = (CouponBuySucceedModel) result.data;
        if (coupon == null)
            return;
        Intent intent = new Intent(CouponBookActivity.this, PaymentActivity.class);
        intent.putExtra("conuponName", couponName);
        intent.putExtra("conuponPrice", price);
        intent.putExtra("conuponNum", quantity);
        intent.putExtra("orderId", coupon.getOrderId());
        intent.putExtra("jump_pay_out_trade_no", coupon.getTradeNo());
        intent.putExtra("jump_shop_id", shopId);
        startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        // Clicks run through postDedupedMessage with this tag and 1500, not directly, before the
        // switch below acts on the view id.
        postDedupedMessage("CouponBookActivity", 1500, new PdwActivityBase.ClickAction() {
            @Override
            public void execute() {
                switch (viewId) {
                    // Starts the purchase when the click comes from the book button's id.
                    case R.id.btn_book:
                        submitBooking();
                        break;

                    case R.id.title_with_back_title_btn_left:
                        finish();
                        break;
                    default:
                        break;
                }

            }
        });
    }
}

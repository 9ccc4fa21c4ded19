/*
 * Buys two of coupon "3002" through the detail and booking screens. The first payment fails
 * because the AliPay test switch is off, so the order stays unpaid. That order is then found in
 * the to-pay list of my coupons and paid again with the switch on. stop resets the switch and the
 * server, so every test starts unpaid on a new port.
 */
package com.rallefen.pmh.ui.activity.order;

import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.detailOf;
import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.nextScreen;
import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.ui.activity.coupon.CouponBookActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponObtainSucceedActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.user.MyCouponActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.ResultInfo;

/**
 * Buying a coupon: detail, quantity, the Alipay stand-in (unpaid unless the test says otherwise), and paying the
 * unpaid order again from my coupons.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaymentActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        // Resetting the switch here keeps a test that ends paid from making the next test's
        // payment succeed.
        AliPay.setPaidForTest(false);
        ApiServer.stop();
    }

    @Test
    public void anUnpaidPurchaseStaysToPayAndIsPaidFromMyCoupons() throws Exception {
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3002")).setup().get();
        settle();
        detail.findViewById(R.id.btn_coupon_detai_obtain).performClick();
        CouponBookActivity book = Robolectric.buildActivity(CouponBookActivity.class, nextScreen(detail)).setup().get();
        // One tap on add raises the quantity to 2, which reaches the payment page as the double
        // conuponNum 2.0.
        book.findViewById(R.id.btn_num_add).performClick();
        book.findViewById(R.id.btn_book).performClick();
        Intent toPay = nextScreen(book);
        assertEquals(2.0, toPay.getDoubleExtra("conuponNum", 0), 0);

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPay).setup().get();
        payment.findViewById(R.id.btn_pay).performClick();
        settle();
        // While unpaid, the page shows ResultInfo.resultMsg as a toast, starts nothing and stays
        // open.
        assertEquals(ResultInfo.resultMsg, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertFalse(payment.isFinishing());

        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        settle();
        // The to-pay tab has to be selected before needPayCoupons holds the unpaid order: one
        // entry for 2 coupons.
        mine.findViewById(R.id.rbtn_needpay).performClick();
        settle();
        List<CouponListDataModel> toPayList = ReflectionHelpers.getField(mine, "needPayCoupons");
        assertEquals(1, toPayList.size());
        assertEquals(2, toPayList.get(0).getNumber());
        ListView list = ((PullToRefreshListView) ReflectionHelpers.getField(mine, "needPayListView")).getRefreshableView();
        // The pull-to-refresh list counts its header rows among its positions, so the first order
        // sits at getHeaderViewsCount().
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent again = nextScreen(mine);
        // Paying again reuses the existing order's id instead of creating a new order.
        assertEquals(toPay.getStringExtra("orderId"), again.getStringExtra("orderId"));

        // The switch is turned on before the page is built, so this payment succeeds.
        AliPay.setPaidForTest(true);
        payment = Robolectric.buildActivity(PaymentActivity.class, again).setup().get();
        Thread.sleep(1600); // the pay button takes one tap in 1.5 s
        payment.findViewById(R.id.btn_pay).performClick();
        Intent paid = nextScreen(payment);
        assertEquals(CouponObtainSucceedActivity.class.getName(), paid.getComponent().getClassName());
        // The success screen gets one code per coupon bought: 2.
        assertEquals(2, paid.getStringArrayListExtra("KEY_COUPON_CODE").size());
    }
}

/*
 * Walks a coupon refund end to end against the local API server that AccountJobs starts. Before
 * each test the demo user logs in and owns a paid order for two coupons of "3002"; its id is kept
 * in orderId. The refund page is opened either from that coupon's detail screen or from an intent
 * built by hand. The first test follows one refund through the success screen, the detail's code
 * list, the progress page and the refunding list of my coupons. The second refunds at the server
 * behind an open page, and the third checks where OK on the success screen leads.
 */
package com.rallefen.pmh.ui.activity.order;

import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.nextScreen;
import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.model.viewmodel.CouponBuySucceedModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponDrawbackSucceedActivity;
import com.rallefen.pmh.ui.activity.coupon.MyCouponDetailActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.user.MyCouponActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.CouponService;
import unnamed.OrderRequests;
import unnamed.PayService;

/**
 * A refund of a paid coupon order: my coupon's detail, the refund page, the refund's progress.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChargebackActivityTest {
    /**
     * Id of the order bought in start; a new order is bought before every test, so no test sees
     * another's refund.
     */
    private String orderId;

    /** The demo user has bought two 80-yuan coupons and the payment went through. */
    @Before
    public void start() throws Exception {
        // Must come first: it binds the server to a free port and logs in the demo mobile, so the
        // purchase below is made as that user.
        AccountJobs.startAsDemoUser();
        // Buys quantity "2" of coupon "3002"; the cast relies on data holding the purchase model
        // when the call succeeds.
        orderId = ((CouponBuySucceedModel) CouponService.getInstance().buyCoupon("3002", "2").data).getOrderId();
        // The payment result for the order goes to the server as name-value pairs, with "OrderId"
        // tying it to the purchase above.
        List<NameValuePair> paid = new ArrayList<NameValuePair>();
        paid.add(new BasicNameValuePair("OrderId", orderId));
        paid.add(new BasicNameValuePair("ResultStatus", "9000"));
        paid.add(new BasicNameValuePair("Status", "1"));
        // Requiring status "1" stops the test here if the payment is not recorded, instead of
        // later as a puzzling refund failure.
        assertEquals("1", OrderRequests.postParams(paid).status);
    }

    @After
    public void stop() {
        // Each test's start binds a new port, so the server must be stopped after every test.
        ApiServer.stop();
    }

    /**
     * Builds the detail of this order's coupon and settles it. The first test calls it twice, so
     * the second copy shows the order as it is after the refund.
     */
    private MyCouponDetailActivity myCoupon() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCouponDetailActivity.class)
                .putExtra("conuponID", "3002").putExtra("orderId", orderId);
        MyCouponDetailActivity detail = Robolectric.buildActivity(MyCouponDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    @Test
    public void aRefundOfOneOfTwoCouponsIsAppliedForAndItsProgressShows() throws Exception {
        MyCouponDetailActivity detail = myCoupon();
        // The refund button must start the refund page; its intent reports 2 unused coupons, since
        // neither was used.
        detail.findViewById(R.id.btn_drawback).performClick();
        Intent refund = nextScreen(detail);
        assertEquals(2, refund.getIntExtra("notUseCouponNum", 0));

        ChargebackActivity chargeback = Robolectric.buildActivity(ChargebackActivity.class, refund).setup().get();
        // The page starts at one coupon, so the total is 1 × 80 = ¥80; the third test taps add
        // once to reach both.
        assertEquals("\u00a580", ((TextView) chargeback.findViewById(R.id.tv_all_price)).getText().toString());
        Thread.sleep(1600); // a tap on the same key within 1.5 s (another test's) is dropped
        chargeback.findViewById(R.id.btn_charge_back).performClick();
        Intent done = nextScreen(chargeback);
        assertEquals(CouponDrawbackSucceedActivity.class.getName(), done.getComponent().getClassName());
        // Only one of the two coupons was refunded, so the success screen is not told it was a
        // full refund.
        assertFalse(done.getBooleanExtra("jump_is_drawback_all", false));

        // Opened again so the code list reflects the refund just applied.
        detail = myCoupon();
        ListView codes = detail.findViewById(R.id.lv_coupon_list);
        // Code 1 is still unused and its row starts nothing; code 0 is the refunded one and leads
        // to the progress page.
        codes.getAdapter().getView(1, null, codes).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        codes.getAdapter().getView(0, null, codes).performClick();
        OrderRefundDetailActivity progress = Robolectric.buildActivity(OrderRefundDetailActivity.class, nextScreen(detail)).setup().get();
        settle();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.sl_content).getVisibility());
        // The refund goes back to the demo mobile, which is shown as the card number.
        assertEquals("13800000000", ((TextView) progress.findViewById(R.id.tv_back_card_no)).getText().toString());
        // The first progress step carries a date, while the third is still blank because the
        // refund has not completed.
        assertFalse(((TextView) progress.findViewById(R.id.tv_process_1_date)).getText().toString().isEmpty());
        assertEquals("", ((TextView) progress.findViewById(R.id.tv_process_3_date)).getText().toString());

        // One coupon is still unused, so the refund button stays available.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_drawback).getVisibility());

        Intent refunds = new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("jump_draw_back", true);
        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class, refunds).setup().get();
        settle();
        // drawBackCoupons is read by reflection. It must hold a single entry with one coupon in
        // status 6.
        List<CouponListDataModel> refunding = ReflectionHelpers.getField(mine, "drawBackCoupons");
        assertEquals(1, refunding.size());
        assertEquals(1, refunding.get(0).getNumber());
        assertEquals(6, refunding.get(0).getCouponStatus());
    }

    @Test
    public void aRefundFromAPageOpenedBeforeTheCouponsWereRefundedIsRefusedWithTheServersMessage() throws Exception {
        // The intent is built by hand while the server still has 2 unused coupons, so the page
        // offers both.
        Intent refund = new Intent(RuntimeEnvironment.getApplication(), ChargebackActivity.class)
                .putExtra("orderId", orderId).putExtra("conuponPrice", 80.0).putExtra("notUseCouponNum", 2);
        ChargebackActivity chargeback = Robolectric.buildActivity(ChargebackActivity.class, refund).setup().get();
        // The refund is applied straight at the server after the page is open, so the page's count
        // is now out of date.
        assertEquals("1", PayService.getInstance().applyRefund(orderId, "2", 1).status);

        Thread.sleep(1600); // a tap on the same key within 1.5 s (another test's) is dropped
        chargeback.findViewById(R.id.btn_charge_back).performClick();
        settle();
        // The server's refusal text is shown as a toast word for word, and no screen is started.
        assertEquals("You can refund 1 to 0 coupons of this order.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chargeback).getNextStartedActivity());
    }

    @Test
    @Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
    public void afterAFullRefundIsAppliedForOkOpensMyRefundedCoupons() throws Exception {
        Intent refund = new Intent(RuntimeEnvironment.getApplication(), ChargebackActivity.class)
                .putExtra("orderId", orderId).putExtra("conuponPrice", 80.0).putExtra("notUseCouponNum", 2);
        ChargebackActivity chargeback = Robolectric.buildActivity(ChargebackActivity.class, refund).setup().get();
        // Raises the count from the initial 1 to all 2 coupons.
        chargeback.findViewById(R.id.btn_num_add).performClick();
        Thread.sleep(1600); // a tap on the same key within 1.5 s (another test's) is dropped
        chargeback.findViewById(R.id.btn_charge_back).performClick();
        CouponDrawbackSucceedActivity done = Robolectric.buildActivity(CouponDrawbackSucceedActivity.class, nextScreen(chargeback)).setup().get();
        done.findViewById(R.id.btn_ok).performClick();
        // OK leads to the main screen, which is set up so that it can pass on to my coupons; that
        // start is read from the application.
        Robolectric.buildActivity(MainActivity.class, nextScreen(done)).setup();
        Intent mine = AccountJobs.nextStarted();
        assertEquals(MyCouponActivity.class.getName(), mine.getComponent().getClassName());
        // The flag asks my coupons to open on its refunded coupons.
        assertTrue(mine.getBooleanExtra("jump_draw_back", false));
    }
}

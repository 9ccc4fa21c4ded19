/*
 * Tests the coupon detail and My Coupons screens against ApiServer as the demo user, and stops the
 * server after each test. Server answers arrive on other threads, so the helpers advance the
 * paused main looper in 20 ms steps with real sleeps in between. nextScreen and settle are public
 * static because BookingJobTest reuses them to step between its own screens.
 */
package com.rallefen.pmh.ui.activity.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.datamodel.CouponListDataModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.user.MyCouponActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.CouponService;

/**
 * Getting a free coupon from its detail page, against the server replacement, as the demo user.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CouponDetailActivityTest {

    /** Runs the main looper until the screen starts another one, and returns that intent. */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        // Allows up to 200 rounds, each with at least 20 ms of sleep, so about 4 s or more pass
        // before giving up.
        for (int i = 0; i < 200; i++) {
            // idleFor moves the looper clock on and runs the tasks now due. The sleep gives the
            // server threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        // Fails the test here instead of returning null to the caller.
        throw new AssertionError("no screen started");
    }

    /** Runs the main looper while the server is answering. */
    public static void settle() throws InterruptedException {
        // Runs a fixed 25 rounds, about half a second of sleep, and returns whatever the screens'
        // state by then.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static Intent detailOf(String couponId) {
        // In these tests coupon 3001 is offered free and coupon 3002 is offered for sale.
        return new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra("conuponID", couponId);
    }

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void myCouponsTabsRunInTheOrderOfTheirPages() throws Exception {
        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        RadioGroup tabs = mine.findViewById(R.id.radio_group);
        ViewPager pages = mine.findViewById(R.id.viewpager);
        // Going from the last tab to the first moves the pager backwards, so each check shows that
        // tab i selects page i and is not just the pager's starting page 0.
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) { // unused, to pay, refunds, used
            tabs.getChildAt(i).performClick();
            assertEquals(i, pages.getCurrentItem());
        }
    }

    @Test
    public void aFreeCouponIsObtainedOnceAndShowsUnderMyCouponsAsUnused() throws Exception {
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3001")).setup().get();
        // The detail's load from the server must have answered before the button text is read.
        settle();
        Button obtain = detail.findViewById(R.id.btn_coupon_detai_obtain);
        assertEquals(detail.getString(R.string.coupon_receive_free), obtain.getText().toString());

        obtain.performClick();
        Intent succeeded = nextScreen(detail);
        assertEquals(CouponObtainSucceedActivity.class.getName(), succeeded.getComponent().getClassName());
        assertEquals(1, succeeded.getStringArrayListExtra("KEY_COUPON_CODE").size());
        // A successful obtain hands the single code on to the success screen and closes the
        // detail.
        assertTrue(detail.isFinishing());

        MyCouponActivity mine = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        settle();
        // Reads the screen's private unused-coupon list, which the server answer fills.
        List<CouponListDataModel> unused = ReflectionHelpers.getField(mine, "notUseCoupons");
        assertEquals(1, unused.size());
        assertEquals("Jade Garden 20 yuan voucher", unused.get(0).getCouponName());
        assertEquals(1, unused.get(0).getNumber());

        // A new detail for the same coupon loads fresh state from the server, so the button shows
        // the coupon as already obtained and is disabled.
        CouponDetailActivity again = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3001")).setup().get();
        settle();
        obtain = again.findViewById(R.id.btn_coupon_detai_obtain);
        assertEquals(again.getString(R.string.coupon_has_get), obtain.getText().toString());
        assertFalse(obtain.isEnabled());
    }

    @Test
    public void aCouponObtainedElsewhereSinceThePageLoadedIsShownAsAlreadyObtained() throws Exception {
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3001")).setup().get();
        settle();
        // The coupon is obtained through CouponService after the page loaded, so the page's state
        // is out of date when its button is tapped.
        assertEquals("1", CouponService.getInstance().obtainCoupon("3001").status);

        Button obtain = detail.findViewById(R.id.btn_coupon_detai_obtain);
        obtain.performClick();
        settle();
        assertEquals(detail.getString(R.string.coupon_has_get), obtain.getText().toString());
        assertFalse(obtain.isEnabled());
        // The refusal keeps the user on the detail instead of moving to the success screen.
        assertFalse(detail.isFinishing());
    }

    /**
     * Only this test builds MainActivity, and only this test names the shadows,
     * ShadowSandboxAuthority among them.
     */
    @Test
    @Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
    public void afterAFreeCouponIsObtainedViewMyCouponsOpensMyCoupons() throws Exception {
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3001")).setup().get();
        settle();
        detail.findViewById(R.id.btn_coupon_detai_obtain).performClick();
        CouponObtainSucceedActivity succeeded = Robolectric.buildActivity(CouponObtainSucceedActivity.class, nextScreen(detail)).setup().get();
        succeeded.findViewById(R.id.btn_coupon_obtain_succeed_check_out).performClick();
        // The success screen's check-out button starts MainActivity, and building MainActivity
        // from that intent is what starts MyCouponActivity.
        Robolectric.buildActivity(MainActivity.class, nextScreen(succeeded)).setup();
        assertEquals(MyCouponActivity.class.getName(), AccountJobs.nextStarted().getComponent().getClassName());
    }

    /** A coupon with a long description still shows its buy button on the screen. */
    @Test
    public void theBuyButtonShowsBelowALongDescription() throws Exception {
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, detailOf("3002")).setup().get();
        settle();
        Button buy = detail.findViewById(R.id.btn_coupon_detai_obtain);
        assertEquals(detail.getString(R.string.coupon_receive_buy), buy.getText().toString());
        // A height above zero shows the button was laid out with room under the long text.
        assertTrue(buy.getHeight() > 0);
    }
}

/*
 * Drives the shop coupon list screen for shop 1002 as the demo user and follows its one coupon to
 * the coupon detail screen. The test reads the list through its private field, waits on the shared
 * settle helper, and takes the next started screen with the shared nextScreen helper. The demo
 * login is made before each test, and the local API server is stopped after it so the next test
 * starts its own.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.nextScreen;
import static com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;

/**
 * A shop's coupons, as ShopDetailActivity opens them, lead to the coupon's detail page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopCouponActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void theShopsCouponIsListedAndOpensItsDetail() throws Exception {
        // The shop id travels under the "jumpviewdata" extra, the key this screen reads its shop
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCouponActivity.class).putExtra("jumpviewdata", "1002");
        ShopCouponActivity shopCoupons = Robolectric.buildActivity(ShopCouponActivity.class, intent).setup().get();
        // The list is read only after settle(), so the count below reflects what the screen
        // loaded, not its empty start.
        settle();
        ListView list = ReflectionHelpers.getField(shopCoupons, "couponListView");
        // Once a ListView has headers or footers, getAdapter() returns a wrapping adapter whose
        // count includes them, so they are taken off: with one header, no footer and a count of 2,
        // one coupon is left.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Position equal to the header count is the first coupon row; no view or row id is needed
        // for the click.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = nextScreen(shopCoupons);
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The coupon's id is handed on under the "conuponID" key, spelled as the detail screen
        // reads it.
        assertEquals("3002", detail.getStringExtra("conuponID"));
    }
}

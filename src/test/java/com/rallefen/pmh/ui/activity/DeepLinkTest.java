/*
 * Starts ApiServer before each test and stores its address as the app's API root, then stops it
 * after the test. The test launches LoadingActivity with a VIEW intent carrying a shop link and
 * follows the screens through the guide and the main screen. It then checks that the last screen
 * reached is the shop detail for the linked id.
 */
package com.rallefen.pmh.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;

/** A shop link (pmh://shopDetail?shopId=..) starts the app and, past the guide and the main screen, opens the shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinkTest {

    @Before
    public void startServer() throws Exception {
        // The port that ApiServer.start returns is built into the stored root, so the app's
        // requests reach this test's server.
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/");
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void aShopLinkOpensTheShop() throws Exception {
        // The location is set before LoadingActivity is built, so it is already in place for every
        // screen that follows.
        System.setProperty("pmh.location", "31.2304,121.4737,Shanghai,People's Square");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("pmh://shopDetail?shopId=1001"));
        Activity guide = AppStart.follow(Robolectric.buildActivity(LoadingActivity.class, view).setup().get());
        AppStart.finishGuide(guide);
        MainActivity main = (MainActivity) AppStart.follow(guide);
        // The shop is opened from the main screen, not from the launch, and the link's shopId 1001
        // must arrive as the jump_shop_id extra.
        Activity shop = AppStart.follow(main);
        assertEquals(ShopDetailActivity.class, shop.getClass());
        assertEquals("1001", shop.getIntent().getStringExtra("jump_shop_id"));
    }
}

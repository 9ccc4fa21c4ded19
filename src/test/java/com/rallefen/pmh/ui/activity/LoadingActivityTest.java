package com.rallefen.pmh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.shop.DishShopListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;
import unnamed.ConfigKeys;
import unnamed.ImageUtil;
import unnamed.PreferenceUtil;
import unnamed.StringUtils;

/**
 * The start job, from the manifest's launcher through the real PMHApplication against the server replacement:
 * the splash, the guide on a first start, then the main screen with its tabs and the located city's shops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoadingActivityTest {

    @Before
    public void startServer() throws Exception {
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/");
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenWithTheLocatedCitysShops() throws Exception {
        System.setProperty("pmh.location", "31.2304,121.4737,Shanghai,People's Square");
        Activity guide = AppStart.follow(AppStart.launch());
        assertTrue(guide instanceof NewerGuidingActivity);
        AppStart.finishGuide(guide);
        MainActivity main = (MainActivity) AppStart.follow(guide);

        // Shanghai is the home city: Home, Shops, Orders and My
        assertTrue(main.getHomeCityEnabled());
        assertEquals(4, AppStart.tabTitles(main).size());
        DishShopListActivity shops = AppStart.showShopTab(main);
        assertFalse(shops.getDataList().isEmpty());

        // the splash ad was downloaded into the file its URL names, and kept for the next start
        String[] ad = new String[1];
        AccountJobs.until("the splash ad kept", () -> !StringUtils.isEmpty(ad[0] = PreferenceUtil.getString(main,
                "com.rallefen.system.config", ConfigKeys.loadingPictureUseUrl)));
        assertEquals(160, BitmapFactory.decodeFile(ImageUtil.getCacheFile(main, ad[0]).getPath()).getWidth());
    }
}

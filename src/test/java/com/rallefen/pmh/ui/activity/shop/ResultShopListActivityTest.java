/*
 * Tests the search screen with its history, and the result list it opens, against the server
 * started with Shanghai as city. The history is cleared before each test so that the single-entry
 * check holds. The search button is clicked twice: first with a blank keyword, which only shows a
 * hint, then with a real keyword after a pause longer than the click throttle. The intent it
 * records is then used to build ResultShopListActivity, whose private shopList is polled until the
 * server's results arrive.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.names;
import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;

import java.util.Arrays;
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
import unnamed.SearchHistoryManager;

/**
 * The older search screen and its result list: an empty keyword is refused with a hint, a keyword is kept in the
 * history and opens the result list, which lists the city's shops found by it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResultShopListActivityTest {

    @Before
    public void start() throws Exception {
        DishShopListActivityTest.startInShanghai();
        SearchHistoryManager.getInstance().clearHistory();
    }

    @After
    public void stop() {
        ApiServer.stop();
        System.clearProperty("pmh.location");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anEmptyKeywordIsRefusedAndAKeywordListsTheShopsFoundByIt() throws Exception {
        SearchListForLocalHistoryActivity search = Robolectric.buildActivity(SearchListForLocalHistoryActivity.class)
                .setup().get();
        EditText keyword = search.findViewById(R.id.et_find_search_keyword);
        // A keyword of only spaces must count as empty: a hint toast appears and no screen is
        // started.
        keyword.setText("  ");
        search.findViewById(R.id.btn_find_search).performClick();
        // Idling runs the posted work, so the toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.find_not_seach_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        keyword.setText("hotpot");
        Thread.sleep(1100); // taps on the button closer than a second count as one
        search.findViewById(R.id.btn_find_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next started intent must target the result list.
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultShopListActivity.class.getName(), results.getComponent().getClassName());
        // The history holds just this keyword: it was cleared in start, and the blank search added
        // nothing.
        assertEquals(Arrays.asList("hotpot"), SearchHistoryManager.getInstance().getHistory(null));

        // Building the result list from the recorded intent gives it the same extras a real launch
        // would.
        ResultShopListActivity list = Robolectric.buildActivity(ResultShopListActivity.class, results).setup().get();
        waitFor(() -> !((List<ShopListViewModel>) ReflectionHelpers.getField(list, "shopList")).isEmpty());
        // Only the hotpot shop matches the keyword "hotpot".
        assertEquals(Arrays.asList("Red Lantern Hotpot (The Bund)"),
                names((List<ShopListViewModel>) ReflectionHelpers.getField(list, "shopList")));
    }
}

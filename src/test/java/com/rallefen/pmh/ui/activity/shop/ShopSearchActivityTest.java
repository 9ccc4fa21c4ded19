/*
 * Tests the shop search screen against the local API server, placed in Shanghai, with the search
 * history emptied before each test. searchFor types a keyword and sends the editor's Done action,
 * just as the keyboard would. results() and history() read the screen's private lists by
 * reflection, so a call made after a wait sees the updated list. Each test waits for the "loading"
 * flag, or for the result count, before it asserts on anything the server returns.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.names;
import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.SearchHistoryManager;

/**
 * The shop search of the Shop tab: a keyword finds the current city's shops by name and is kept in the search
 * history, newest first, at most ten.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopSearchActivityTest {

    /**
     * A new screen for each test, built in start() once the history has been emptied.
     */
    private ShopSearchActivity search;

    @Before
    public void start() throws Exception {
        DishShopListActivityTest.startInShanghai();
        // The history is emptied before the screen is built, since the screen loads its history
        // when it is created.
        SearchHistoryManager.getInstance().clearHistory();
        search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
    }

    @After
    public void stop() {
        ApiServer.stop();
        System.clearProperty("pmh.location");
    }

    private void searchFor(String keyword) {
        EditText edit = search.findViewById(R.id.edt_search_dish);
        edit.setText(keyword);
        // The Done action runs the screen's editor listener, which searches and records the
        // keyword.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Returns the screen's own result list, not a copy, so every call shows its current contents.
     */
    private List<ShopListViewModel> results() {
        return ReflectionHelpers.getField(search, "shopList");
    }

    /**
     * Returns the live history rows; the last one is the "__CLEAR_ITEM" entry rather than a
     * keyword.
     */
    private List<String> history() {
        return ReflectionHelpers.getField(search, "historyItems");
    }

    @Test
    public void aKeywordFindsTheCitysShopsByNameAndATapOpensTheDetail() throws Exception {
        // The trailing space is deliberate: the history below holds "jade", so the keyword is
        // trimmed before it is stored.
        searchFor("jade ");
        waitFor(() -> results().size() == 2);
        assertEquals(Arrays.asList("Jade Garden (People's Square)", "Jade Garden (Xujiahui)"), names(results()));
        assertEquals(Arrays.asList("jade", "__CLEAR_ITEM"), history());

        ListView rows = ((com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView) search
                .findViewById(R.id.lv_search_result)).getRefreshableView();
        // Position 1 with id 1 is the row the test expects to hold shop 1003.
        rows.performItemClick(null, 1, 1);
        // The started intent is taken from the application's shadow instead of the activity's.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("jump_shop_id"));
    }

    @Test
    public void theHistoryKeepsTheTenNewestKeywordsAndARepeatedOneMovesToTheTop() throws Exception {
        for (int i = 1; i <= 11; i++) {
            searchFor("dish " + i);
            // Each search must finish before the next starts, or a late reply could overwrite the
            // results of a newer search.
            waitFor(() -> !(Boolean) ReflectionHelpers.getField(search, "loading"));
        }
        // Eleven keywords pass through a cap of ten, so "dish 1", the oldest, is dropped, and the
        // clear row makes eleven entries.
        assertEquals(Arrays.asList("dish 11", "dish 10", "dish 9", "dish 8", "dish 7", "dish 6", "dish 5", "dish 4",
                "dish 3", "dish 2", "__CLEAR_ITEM"), history());

        searchFor("dish 5");
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(search, "loading"));
        assertEquals("dish 5", history().get(0));
        assertEquals("dish 11", history().get(1));
        // The repeat moves "dish 5" to the top without adding a row, so the size stays at ten
        // keywords plus the clear row.
        assertEquals(11, history().size());

        searchFor("   ");
        // There is no wait, because a blank keyword starts no search and leaves the history as it
        // was.
        assertEquals("a blank keyword is not searched nor kept", "dish 5", history().get(0));
        assertEquals(11, history().size());
    }

    @Test
    public void noRestaurantsFoundShowsOnlyAfterASearchFoundNothing() throws Exception {
        View noneFound = search.findViewById(R.id.tv_no_data_just_text);
        // Before any search the empty-result text and the refresh button are both hidden.
        assertFalse(noneFound.isShown());
        assertFalse(search.findViewById(R.id.btn_refresh).isShown());
        searchFor("no such dish");
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(search, "loading"));
        assertTrue(noneFound.isShown());
    }

    @Test
    public void theSearchBoxIsClearedByItsClearButtonAndCancelLeaves() throws Exception {
        EditText edit = search.findViewById(R.id.edt_search_dish);
        edit.setText("jade");
        // Idling the main looper runs the work posted by the text change, so the clear button is
        // shown and laid out before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View clear = search.findViewById(R.id.ll_del);
        // A height above zero shows that the clear button is visible now that the box has text.
        assertTrue(clear.getHeight() > 0);
        clear.performClick();
        assertEquals("", edit.getText().toString());
        search.findViewById(R.id.btn_cancel).performClick();
        assertTrue(search.isFinishing());
    }
}

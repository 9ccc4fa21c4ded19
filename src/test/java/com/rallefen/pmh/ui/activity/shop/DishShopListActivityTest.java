/*
 * Drives the Shop tab end to end under Robolectric against the local ApiServer. Each test starts
 * the server, points the app at it, and sets a location and current city before building
 * MainActivity and reaching DishShopListActivity. Filters are worked by passing a bar item to the
 * activity's onClick, then clicking a row of the pop-up's adapter view, which is read from a
 * private field by reflection. Server replies come back on other threads, so the checks after a
 * reload go through waitFor, which takes turns idling the main looper and sleeping. The static
 * helpers are also used by the other shop tests, and stop clears the server and the properties
 * they set.
 */
package com.rallefen.pmh.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallefen.framework.business.model.SystemItem;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.widget.MainMenuView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.BaseDataManager;
import unnamed.BaseDataService;

/**
 * The Shop tab against the server replacement: the current city's shops nearest first, the type and service
 * filters narrowing them, paging as the list is pulled up, and a tap opening the shop's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DishShopListActivityTest {

    /** Starts the server and the app at People's Square with Shanghai as the current city, as after the start. */
    public static void startInShanghai() throws Exception {
        // Set before the app starts so it sees this location; stop clears it again, because system
        // properties outlive a single test in the same JVM.
        System.setProperty("pmh.location", "31.2304,121.4737,Shanghai,People's Square");
        // The port that ApiServer.start returns is built into the API root, so the app sends its
        // requests to this run's server.
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/");
        // With LazyApplication on, the application is only built when first asked for, so it is
        // created here before the base data service uses it.
        RuntimeEnvironment.getApplication();
        BaseDataService cities = BaseDataService.getInstance();
        // The base data must be loaded from assets first, or findCityByName has no cities to
        // search.
        cities.loadBaseDataFromAssets(RuntimeEnvironment.getApplication());
        cities.setCurrentCity(cities.findCityByName("Shanghai"));
        // Waits until the current city can be read, before any screen asks for it.
        waitFor(() -> cities.getCurrentCity() != null);
    }

    /** The main screen, showing the Shop tab with its first page loaded. */
    public static DishShopListActivity shopTab() throws Exception {
        // setup runs MainActivity through create, start, resume and visible; showShopTab then
        // switches to the Shop tab and returns that tab's activity.
        return AppStart.showShopTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds, each sleeping 20 ms, gives up after about 10 s of real time; the
        // condition is checked once more after the loop so a timeout fails with "timed out".
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // idleFor advances Robolectric's clock and runs main-thread tasks due by then, such as
            // posted server replies; the real sleep gives the server threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    // Keeps list order, so one assertEquals checks both which shops are shown and their order.
    public static List<String> names(List<ShopListViewModel> shops) {
        List<String> names = new ArrayList<String>();
        for (ShopListViewModel shop : shops) {
            names.add(shop.getShopName());
        }
        return names;
    }

    /** Opens a filter's pop-up from the bar above the list and taps the row showing the text. */
    private static void filter(DishShopListActivity list, int barItem, String popupList, String row) throws Exception {
        Thread.sleep(600); // taps on the filter bar closer than 500 ms count as one
        // Hands the bar item's view to the activity's click handler, as a tap on it would.
        list.onClick(list.getListLayoutView().findViewById(barItem));
        // The pop-up's list is read from the named private field; the wait covers the time before
        // the pop-up has been built.
        waitFor(() -> ReflectionHelpers.getField(list, popupList) != null);
        AdapterView<?> rows = ReflectionHelpers.getField(list, popupList);
        // The rows can appear after the list view does, so the adapter is awaited separately.
        waitFor(() -> rows.getAdapter() != null);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            // Rows are either plain strings or objects whose TradeName field holds the shown text;
            // either way that text is compared with the wanted row.
            if (row.equals(item instanceof String ? item : ReflectionHelpers.getField(item, "TradeName"))) {
                // Position is also passed as the id; the loop returns after the first match, so
                // with duplicate texts the earliest row is chosen.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // A missing row fails the test and names the text that was looked for.
        throw new AssertionError("no row " + row);
    }

    @After
    public void stop() {
        // Stops the server and clears both properties a test may set, so a seed file or location
        // does not carry over to the next test.
        ApiServer.stop();
        System.clearProperty("pmh.location");
        System.clearProperty("pmh.server.seed");
    }

    @Test
    public void theCitysShopsAreListedNearestFirstFiltersNarrowThemAndATapOpensTheDetail() throws Exception {
        startInShanghai();
        DishShopListActivity list = shopTab();
        // The default seed gives four Shanghai shops, expected in order of distance from the
        // location set in startInShanghai.
        assertEquals(Arrays.asList("Jade Garden (People's Square)", "Red Lantern Hotpot (The Bund)", "Bistro Lumiere",
                "Jade Garden (Xujiahui)"), names(list.getDataList()));

        filter(list, R.id.pl_select_type, "typeGrid", "Hotpot");
        // A filter reloads from the server, so the wait is for the new size; one shop is a hotpot.
        waitFor(() -> list.getDataList().size() == 1);
        assertEquals("Red Lantern Hotpot (The Bund)", list.getDataList().get(0).getShopName());

        // Choosing the all row in the type grid clears the type filter, so the list is back to
        // four before the service filter is applied on its own.
        filter(list, R.id.pl_select_type, "typeGrid", list.getString(R.string.shop_list_service_all));
        waitFor(() -> list.getDataList().size() == 4);
        filter(list, R.id.pl_select_service, "serviceList", list.getString(R.string.shop_list_service_member_card));
        // The member card filter keeps three of the four, and those three stay in the same
        // distance order as before.
        waitFor(() -> list.getDataList().size() == 3);
        assertEquals(Arrays.asList("Jade Garden (People's Square)", "Red Lantern Hotpot (The Bund)", "Jade Garden (Xujiahui)"),
                names(list.getDataList()));

        ListView rows = list.getPullListView().getRefreshableView();
        // Clicking position 2 of the inner list view must start the detail screen with shop id
        // 1003 in the jump_shop_id extra.
        rows.performItemClick(null, 2, 2);
        // Robolectric records started intents instead of launching them, so the detail intent is
        // taken from the application's queue.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("jump_shop_id"));
    }

    @Test
    public void aPullUpAtTheEndOfAFullPageLoadsTheNextPage() throws Exception {
        // 16 more shops in Shanghai: 20 in all, a page of 15 and one of 5
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray shops = seed.getAsJsonArray("shops");
        for (int i = 1; i <= 16; i++) {
            // Each copy is a deep copy of the fourth seeded shop, so it keeps that shop's city and
            // the original entry is left unchanged.
            JsonObject shop = shops.get(3).getAsJsonObject().deepCopy();
            // Ids 2001 to 2016 and names Noodle Bar 1 to 16 keep the copies apart from each other.
            shop.addProperty("ShopId", String.valueOf(2000 + i));
            shop.addProperty("ShopName", "Noodle Bar " + i);
            shops.add(shop);
        }
        // The changed seed goes to a temp file whose path the server reads from the property,
        // which must be set before startInShanghai starts it.
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("pmh.server.seed", file.getPath());
        startInShanghai();

        DishShopListActivity list = shopTab();
        // 20 shops in all: the first page holds 15, so 5 are left for the next.
        assertEquals(15, list.getDataList().size());
        PullToRefreshListView pull = list.getPullListView();
        // Selecting row 14, the last of the page, puts the list at its end; idling lets that
        // layout happen before the drag.
        pull.getRefreshableView().setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A drag up from y 300: four moves of 50 px each reach y 100 over 40 ms, and the release
        // at y 100 comes at 50 ms, a 200 px pull from the end of the list.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 300 - 50 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // The second page adds 5 to the 15 already shown: 15 + 5 = 20.
        waitFor(() -> list.getDataList().size() == 20);
        // The first row is unchanged, so the next page was added after the first page and did not
        // replace it.
        assertEquals("Jade Garden (People's Square)", list.getDataList().get(0).getShopName());
    }

    @Test
    public void withoutACurrentCityTheAreaFilterOpensAndItsAllCityRowCanBeChosen() throws Exception {
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/"); // no location, no city chosen
        RuntimeEnvironment.getApplication();
        // as on a first start: no city stored (the base data database outlives a test) nor cached
        BaseDataManager.getDbHelper().delete(SystemItem.class, "item_key = ?", new String[] {"KEY_CURRENT_CITY_NAME"});
        // Also clears the cached city held in the service, or the deleted row would still be seen
        // through it.
        ReflectionHelpers.setField(BaseDataService.getInstance(), "currentCity", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.gridView_menu);
        // Finds the Shop entry's position by its title resource and clicks that cell of the menu
        // grid.
        int index = MainMenuView.titles.indexOf(R.string.navigation_shop);
        menu.performItemClick(menu.getChildAt(index), index, index);
        // The tab's activity is hosted by the main screen's LocalActivityManager, so the wait is
        // for it to become the current one.
        waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof DishShopListActivity);
        DishShopListActivity list = (DishShopListActivity) main.getLocalActivityManager().getCurrentActivity();
        // Opening the tab did not choose a city, so the area filter is opened with none set.
        assertEquals(null, BaseDataService.getInstance().getCurrentCity());

        Thread.sleep(600); // taps on the filter bar closer than 500 ms count as one
        list.onClick(list.getListLayoutView().findViewById(R.id.pl_select_area));
        waitFor(() -> ReflectionHelpers.getField(list, "areaWindow") != null);
        ListView scopes = ReflectionHelpers.getField(list, "areaScopeList");
        assertEquals(1, scopes.getAdapter().getCount()); // only "all city"
        scopes.performItemClick(null, 0, 0);
        // Choosing the all-city row leaves the area label at its default text.
        assertEquals(list.getString(R.string.shop_list_select_area),
                ((TextView) list.getListLayoutView().findViewById(R.id.text_select_area)).getText().toString());
    }

    @Test
    public void theFilterBarNamesItsThreeFiltersAndTheSearchButtonShowsAndOpensTheSearch() throws Exception {
        startInShanghai();
        DishShopListActivity list = shopTab();
        // Each row pairs a bar item, its label and the label's default text.
        int[][] filters = {{R.id.pl_select_area, R.id.text_select_area, R.string.shop_list_select_area},
                {R.id.pl_select_type, R.id.text_select_type, R.string.shop_list_select_type},
                {R.id.pl_select_service, R.id.text_select_service, R.string.shop_list_select_service}};
        for (int[] filter : filters) {
            // A width above zero shows the item was laid out during setup.
            assertTrue(list.getListLayoutView().findViewById(filter[0]).getWidth() > 0);
            assertEquals(list.getString(filter[2]),
                    ((TextView) list.getListLayoutView().findViewById(filter[1])).getText().toString());
        }
        assertTrue(list.getListLayoutView().findViewById(R.id.tv_title_with_right).getWidth() > 0);
        // The right-hand title button must start ShopSearchActivity.
        list.getListLayoutView().findViewById(R.id.title_with_back_title_btn_right).performClick();
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShopSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}

/*
 * Robolectric tests for the pages that DishListActivityGroup hosts besides the menu: search, what
 * others ate, my history and hot dishes. Each test logs in the demo user and opens shop 1001's
 * menu through DishOrderingTest.openMenu. It then reaches a child page from the search field, a
 * shake, the menu's pop-up or a registered key, reads that page's adapter by reflection and taps a
 * row. The tap's effect is checked in the group's dish list, which the pages share, and in the
 * cart total. names and tap work on any of the adapters, and DishOrderingTest.settle runs the main
 * looper between steps.
 */
package com.rallefen.pmh.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowGroupChild;
import com.rallefen.pmh.ShadowGroupCurrent;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.ui.activity.order.SearchDishActivity;
import com.rallefen.pmh.ui.activity.order.SomePeopleEatActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import unnamed.DefaultHttpEngine;
import unnamed.DishListAdapter;
import unnamed.SomePeopleEatAdapter;
import unnamed.HttpClientUtil;
import unnamed.MyHistoryDishAdapter;
import unnamed.OrderDishAdapter;
import unnamed.ServerApiUrls;

/**
 * The other pages of the dish group, each shown by the group, listing its dishes and putting one of them into the
 * group's cart: search (from the menu), what others ate (a shake on the menu), my history and the hot dishes (by their
 * registered keys, which nothing in the app opens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowGroupChild.class, ShadowGroupCurrent.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DishGroupChildrenTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
        // The static HTTP engine is replaced before the demo login below, so that call already
        // goes through a DefaultHttpEngine.
        HttpClientUtil.engine = new DefaultHttpEngine();
        DishOrderingTest.demo();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    private static Activity current(DishListActivityGroup group) {
        // The group's current child page; it changes each time the group switches pages, so
        // callers read it again after every tap.
        return group.getLocalActivityManager().getCurrentActivity();
    }

    /** The names of the dishes a page's adapter shows, in order. */
    private static List<String> names(BaseAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are already DishViewModel are used as they are; any other adapter is
            // treated as an OrderDishAdapter and gives the first dish of its row, so an adapter of
            // another type fails with a ClassCastException.
            DishViewModel dish = item instanceof DishViewModel ? (DishViewModel) item
                    : ((OrderDishAdapter) adapter).getDisplayModel(i).getFirstDishViewModel();
            names.add(dish.getDishName());
        }
        return names;
    }

    /** Taps the row of the dish with this name (the row's content area, or the search page's row). */
    private static void tap(BaseAdapter adapter, String name) throws Exception {
        // If the name is not listed, indexOf gives −1 and getView fails.
        int row = names(adapter).indexOf(name);
        View view = adapter.getView(row, null, null);
        // An exact width of 480 px and an unbounded height lay the row out, so the click target
        // gets a real height; the assert checks that it did.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // OrderDishAdapter rows are clicked on their lv_item area; the other adapters are clicked
        // on rv_content.
        View target = view.findViewById(adapter instanceof OrderDishAdapter ? R.id.lv_item : R.id.rv_content);
        assertTrue(target.getMeasuredHeight() > 0);
        target.performClick();
        DishOrderingTest.settle();
    }

    private static void assertInCart(DishListActivityGroup group, String name) {
        // Passes only if a dish with this name has a count of exactly 1, so a tap that adds the
        // dish twice fails.
        for (DishViewModel dish : group.getDishes()) {
            if (name.equals(dish.getDishName()) && dish.getDishNum() == 1) {
                return;
            }
        }
        throw new AssertionError(name + " is not in the cart");
    }

    /** The page's summary shows the cart's total, and a tap on it opens the cart. */
    private static void openCart(DishListActivityGroup group, Activity page, String total) throws Exception {
        // The total is compared as its exact text, for example "¥42".
        assertEquals(total, ((TextView) page.findViewById(R.id.tv_select_dish_total_price)).getText().toString());
        page.findViewById(R.id.ll_select_dish_info).performClick();
        DishOrderingTest.settle();
        // A tap on the summary makes SelectedDishActivity the group's current page.
        assertTrue("the cart opens", current(group) instanceof SelectedDishActivity);
    }

    private static void shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // One accelerometer reading of x 18, y 2, z 9.8 with the current time in nanoseconds is
        // sent to every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {18f, 2f, 9.8f})
                .setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void aDishSearchedByNameIsListedAndGoesIntoTheCart() throws Exception {
        DishListActivityGroup group = DishOrderingTest.openMenu("1001");
        // The search field on the menu switches the group to the search page.
        current(group).findViewById(R.id.tv_search_dish).performClick();
        DishOrderingTest.settle();
        Activity search = current(group);
        assertTrue(search instanceof SearchDishActivity);
        // The Refresh button is hidden until a search has been made.
        assertFalse("no Refresh before a search", search.findViewById(R.id.btn_refresh).isShown());

        EditText input = (EditText) search.findViewById(R.id.edt_search_dish);
        input.setText("chicken");
        // The Done action starts the search, the same as the keyboard's key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DishOrderingTest.settle();
        // The results are read from the page's own adapter field, in the order it shows them.
        OrderDishAdapter results = ReflectionHelpers.getField(search, "dishAdapter");
        assertEquals(Arrays.asList("Drunken chicken", "Kung pao chicken"), names(results));

        tap(results, "Kung pao chicken");
        assertInCart(group, "Kung pao chicken");
    }

    /** A dish's picture after a second search: the pager holds the new result's page, not the first search's. */
    @Test
    public void aSecondSearchsPicturesReplaceTheFirstSearchs() throws Exception {
        DishListActivityGroup group = DishOrderingTest.openMenu("1001");
        current(group).findViewById(R.id.tv_search_dish).performClick();
        DishOrderingTest.settle();
        Activity search = current(group);
        EditText input = (EditText) search.findViewById(R.id.edt_search_dish);
        // The adapter and the list are read once here; after the second search the same instances,
        // and the adapter's image pager, are read again.
        OrderDishAdapter results = ReflectionHelpers.getField(search, "dishAdapter");
        ListView list = ReflectionHelpers.getField(search, "resultListView");
        input.setText("chicken");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DishOrderingTest.settle();
        // A tap on the first result's picture opens the image pop-up; its pager holds one page per
        // result, which is 2 for the two chicken dishes.
        results.getView(0, null, list).findViewById(R.id.iv_dish_list_image).performClick();
        DishOrderingTest.settle();
        ViewPager pager = ReflectionHelpers.getField(results, "imagePager");
        assertEquals(2, pager.getChildCount());
        // The pop-up is closed before the second search so the pager can be checked afresh.
        results.dismissImagePopup();

        input.setText("fish");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        DishOrderingTest.settle();
        assertEquals(Arrays.asList("Smoked fish"), names(results));
        results.getView(0, null, list).findViewById(R.id.iv_dish_list_image).performClick();
        DishOrderingTest.settle();
        // The same pager now holds only the single result of the second search.
        assertEquals("only the page of the one dish found", 1, pager.getChildCount());
    }

    @Test
    public void aShakeOnTheMenuShowsWhatOthersAteAndAnotherShakeTheNextMeal() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the menu opens, so the menu finds a sensor to listen
        // to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DishListActivityGroup group = DishOrderingTest.openMenu("1001");

        shake();
        DishOrderingTest.settle();
        Activity eat = current(group);
        assertTrue("the shake opens what others ate: " + eat, eat instanceof SomePeopleEatActivity);
        DishOrderingTest.settle();
        // A further simulated second lets the page's delayed loading finish before its list and
        // title are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SomePeopleEatAdapter dishes = ReflectionHelpers.getField(eat, "dishAdapter");
        assertEquals(Arrays.asList("Braised pork belly", "Crab dumplings", "Stir-fried greens"), names(dishes));
        // The title combines the meal's number of people, its date and the price per person, all
        // taken from the server's answer.
        assertEquals("3 people on 2026-11-20, ¥56.67 per person",
                ((TextView) eat.findViewById(R.id.title_with_back_title_btn_mid)).getText().toString());
        assertEquals(eat.getString(R.string.refresh),
                ((TextView) eat.findViewById(R.id.tv_title_with_right)).getText().toString());

        shake();
        DishOrderingTest.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second shake refills the same adapter with another meal's dishes.
        assertEquals(Arrays.asList("Drunken chicken", "Kung pao chicken"), names(dishes));

        tap(dishes, "Kung pao chicken");
        assertInCart(group, "Kung pao chicken");
        // With only Kung pao chicken in the cart, the summary total is ¥42.
        openCart(group, eat, "¥42");
    }

    @Test
    public void myHistoryListsWhatIOrderedHereWithHowOften() throws Exception {
        // The demo user ordered braised pork belly twice at this shop before.
        List<NameValuePair> order = new ArrayList<NameValuePair>();
        // The order is posted straight to the server before the menu opens, so the history page
        // has two portions of dish 50103 to show.
        order.add(new BasicNameValuePair("Data", "{\"ShopId\":\"1001\",\"OrderProperty\":4,"
                + "\"DishInfo\":[{\"DishId\":\"50103\",\"DishNum\":2,\"PortionsId\":\"501031\"}]}"));
        assertEquals("1", HttpClientUtil.postForm(ServerApiUrls.getApiUrl("Order/DoOrder"), order).status);

        DishListActivityGroup group = DishOrderingTest.openMenu("1001");
        Activity menu = current(group);
        // The title's right button opens the menu's popMenu, and its my_eated entry switches the
        // group to the history page.
        menu.findViewById(R.id.title_with_back_title_btn_right).performClick();
        DishOrderingTest.settle();
        PopupWindow pop = ReflectionHelpers.getField(menu, "popMenu");
        pop.getContentView().findViewById(R.id.tv_my_eated).performClick();
        DishOrderingTest.settle();
        Activity history = current(group);
        assertTrue(history instanceof MyHistoryDishList);
        MyHistoryDishAdapter dishes = ReflectionHelpers.getField(history, "adapter");
        assertEquals(Arrays.asList("Braised pork belly"), names(dishes));
        // The count shown matches the DishNum of 2 in the order posted above.
        assertEquals("Ordered 2 times",
                ((TextView) dishes.getView(0, null, null).findViewById(R.id.tv_dish_order_count)).getText().toString());

        tap(dishes, "Braised pork belly");
        assertInCart(group, "Braised pork belly");
        // With braised pork belly in the cart, the total is ¥58.
        openCart(group, history, "¥58");
    }

    @Test
    public void theHotDishesAreListedBestSellerFirstAndOneGoesIntoTheCart() throws Exception {
        DishListActivityGroup group = DishOrderingTest.openMenu("1001");
        // The hot dishes page is opened by its registered key, since no control leads to it.
        group.openActivity("order_hot_dishes_activity", true);
        DishOrderingTest.settle();
        Activity hot = current(group);
        assertTrue(hot instanceof OrderHotDishesActivity);
        DishListAdapter dishes = ReflectionHelpers.getField(hot, "dishAdapter");
        // Only the first three rows are compared; the list can hold more.
        assertEquals(Arrays.asList("Braised pork belly", "Crab dumplings", "Kung pao chicken"), names(dishes).subList(0, 3));
        // Row 1 is Crab dumplings, whose sales figure comes from the server.
        assertEquals("260 sold", ((TextView) dishes.getView(1, null, null).findViewById(R.id.tv_sales)).getText().toString());

        tap(dishes, "Crab dumplings");
        assertInCart(group, "Crab dumplings");
        // "Add" takes the guest back to the menu, which counts the dish in its cart.
        hot.findViewById(R.id.btn_add_dish_ensure).performClick();
        // Settling lets the group switch back to the menu page.
        DishOrderingTest.settle();
        Activity menu = current(group);
        assertTrue("back on the menu: " + menu, menu instanceof OrderDishesActivity);
        // The menu's summary now counts the crab dumplings, giving a total of ¥45.
        assertEquals("¥45", ((TextView) menu.findViewById(R.id.tv_select_dish_total_price)).getText().toString());
    }
}

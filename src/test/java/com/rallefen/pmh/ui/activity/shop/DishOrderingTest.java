package com.rallefen.pmh.ui.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowGroupChild;
import com.rallefen.pmh.ShadowGroupCurrent;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.pmh.ui.activity.order.DishListDetailActivity;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.OrderDishAdapter;
import unnamed.UserService;

/**
 * Ordering dishes from a shop's detail: the menu group, the cart and the submitted order's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowGroupChild.class, ShadowGroupCurrent.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DishOrderingTest {

    @Before
    public void start() throws Exception {
        AppStart.storeApiRoot("http://127.0.0.1:" + ApiServer.start(0) + "/");
        RuntimeEnvironment.getApplication();
        HttpClientUtil.engine = new DefaultHttpEngine();
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
    }

    @After
    public void stop() {
        ApiServer.stop();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The shop's detail, its "order dishes" tapped, and the dish group it opens. */
    static DishListActivityGroup openMenu(String shopId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("jump_shop_id", shopId);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        settle();
        ((View) ReflectionHelpers.getField(shop, "orderDishLayout")).performClick();
        settle();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(DishListActivityGroup.class.getName(), next.getComponent().getClassName());
        DishListActivityGroup group = Robolectric.buildActivity(DishListActivityGroup.class, next).setup().get();
        settle();
        return group;
    }

    /** Taps the menu's row of the dish with this name, and confirms the edit pop-up. */
    static void choose(DishListActivityGroup group, Activity menu, String name) throws Exception {
        OrderDishAdapter adapter = ReflectionHelpers.getField(menu, "dishAdapter");
        ListView list = ReflectionHelpers.getField(menu, "dishListView");
        for (int i = 0; i < adapter.getCount(); i++) {
            DishViewModel dish = adapter.getDisplayModel(i).getFirstDishViewModel();
            if (dish != null && name.equals(dish.getDishName())) {
                adapter.getView(i, null, list).findViewById(R.id.lv_item).performClick();
                settle();
                PopupWindow edit = ReflectionHelpers.getField(group, "editPopup");
                edit.getContentView().findViewById(R.id.btn_ok).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no dish " + name);
    }

    @Test
    public void dishesChosenAtAShopAreOrderedAndTheOrderShowsInItsDetail() throws Exception {
        DishListActivityGroup group = openMenu("1001");
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        assertTrue(menu instanceof OrderDishesActivity);

        Thread.sleep(600);
        menu.findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(menu.getString(R.string.select_have_not_dish_info), ShadowToast.getTextOfLatestToast());
        assertTrue("the cart stays shut", group.getLocalActivityManager().getCurrentActivity() == menu);

        choose(group, menu, "Braised pork belly");
        choose(group, menu, "Smoked fish");
        List<DishViewModel> chosen = ReflectionHelpers.getField(menu, "selectedDishes");
        assertEquals(2, chosen.size());
        assertTrue("the group holds the same cart", group.getDishes() == chosen);

        Thread.sleep(600);
        menu.findViewById(R.id.btn_ok).performClick();
        settle();
        Activity cart = group.getLocalActivityManager().getCurrentActivity();
        assertTrue("the cart opens: " + cart, cart instanceof SelectedDishActivity);
        settle();

        // The demo user has a name and a mobile, so the cart submits the order at once and opens its detail.
        Thread.sleep(600);
        cart.findViewById(R.id.btn_ok).performClick();
        settle();
        settle();
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !DishListDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the order's detail opens", started != null);
        DishListDetailActivity detail = Robolectric.buildActivity(DishListDetailActivity.class, started).setup().get();
        settle();
        // The detail reads the order back from the server: its number and both dishes.
        assertTrue(((TextView) ReflectionHelpers.getField(detail, "serialText")).getText().toString().startsWith("1000"));
        assertEquals(2, ((ListView) ReflectionHelpers.getField(detail, "submitDishListView")).getAdapter().getCount());
    }
}

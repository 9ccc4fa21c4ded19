/*
 * Robolectric tests for ordering dishes from a shop, run against the app's server API, with
 * server.ApiServer supplying SMS codes. openMenu builds the shop's detail, waits for its data,
 * taps its order row and builds the dish group from the intent that tap starts. choose taps a menu
 * row and confirms the group's edit pop-up, and toCartAndSubmit presses OK on the menu and then on
 * the cart. started drains the application's started intents until it finds one for a given
 * screen, and detail waits until that screen shows an order number. DishGroupChildrenTest also
 * uses these static helpers. Between taps the tests sleep in real time as well as running the main
 * looper, because the screens' timing and the looper's simulated clock are two separate things.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowGroupChild;
import com.rallefen.pmh.ShadowGroupCurrent;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.DishViewModel;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.model.viewmodel.OrderDetailViewModel;
import com.rallefen.pmh.model.viewmodel.PortionsViewModel;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.order.DishListDetailActivity;
import com.rallefen.pmh.ui.activity.order.OrderDishesBindActivity;
import com.rallefen.pmh.ui.activity.order.SubmitDishActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivity;
import com.rallefen.pmh.widget.LineLayout;
import com.rallefen.pmh.widget.MTextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.OrderService;
import unnamed.OrderDishAdapter;
import unnamed.UserService;

/**
 * Ordering dishes from a shop's detail: the menu group, the cart submitted with or without a login, the order's
 * detail (collect, change, delete) and its row in the order list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowGroupChild.class, ShadowGroupCurrent.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DishOrderingTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
        // Creates the user service before the engine is swapped and before any test logs in.
        UserService.getInstance();
        HttpClientUtil.engine = new DefaultHttpEngine();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    /** The demo user logged in: he has a name and a mobile, so the cart submits at once. */
    static void demo() {
        // A status of "1" means the login succeeded; a test that calls this stops at once if it
        // fails.
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
    }

    // Twenty-five rounds of 20 ms on the looper's clock plus 20 ms of real sleep give about 500 ms
    // of each, so that work from background threads can post back and be run.
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The shop's detail, its "order dishes" tapped, and the dish group it opens. */
    static DishListActivityGroup openMenu(String shopId) throws Exception {
        // The shop is chosen by the jump_shop_id extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("jump_shop_id", shopId);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        // The order row is tapped only after the shop's detail has loaded.
        until("the shop's detail", () -> ReflectionHelpers.getField(shop, "shopDetail") != null);
        ((View) ReflectionHelpers.getField(shop, "orderDishLayout")).performClick();
        settle();
        Intent next = shadowOf(shop).getNextStartedActivity();
        // The tap must have started the dish group; the group is then built from that same intent,
        // extras included.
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
                // The edit pop-up belongs to the group, not to the menu page.
                PopupWindow edit = ReflectionHelpers.getField(group, "editPopup");
                edit.getContentView().findViewById(R.id.btn_ok).performClick();
                settle();
                return;
            }
        }
        // Reached only when no row holds a dish of that name.
        throw new AssertionError("no dish " + name);
    }

    @Test
    public void dishesChosenAtAShopAreOrderedAndTheOrderShowsInItsDetail() throws Exception {
        demo();
        DishListActivityGroup group = openMenu("1001");
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        assertTrue(menu instanceof OrderDishesActivity);
        // a dish's image is served: a plain image of its own in place of the placeholder
        OrderDishAdapter rows = ReflectionHelpers.getField(menu, "dishAdapter");
        int row = 0;
        // Rows without a dish are skipped to reach the first row that has one.
        while (rows.getDisplayModel(row).getFirstDishViewModel() == null) {
            row++;
        }
        ImageView image = rows.getView(row, null, (ListView) ReflectionHelpers.getField(menu, "dishListView"))
                .findViewById(R.id.iv_dish_list_image);
        // The served image is 160 px wide, so that width shows it has replaced the placeholder.
        until("the dish's image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);

        // Real time passes before the tap, apart from the looper's clock.
        Thread.sleep(600);
        menu.findViewById(R.id.btn_ok).performClick();
        settle();
        // OK on an empty cart only shows a toast and leaves the menu as the current page.
        assertEquals(menu.getString(R.string.select_have_not_dish_info), ShadowToast.getTextOfLatestToast());
        assertTrue("the cart stays shut", group.getLocalActivityManager().getCurrentActivity() == menu);

        choose(group, menu, "Braised pork belly");
        choose(group, menu, "Smoked fish");
        List<DishViewModel> chosen = ReflectionHelpers.getField(menu, "selectedDishes");
        assertEquals(2, chosen.size());
        // The identity check proves the menu and the group share one list object, not two copies
        // of it.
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
        // Started intents are drained until one for the order's detail turns up; intents for other
        // screens are thrown away, and null means none was found.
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

    /** A cooking chosen in the cart (Extra spicy, 2 yuan) is priced into the saved order and named in its detail. */
    @Test
    public void aCookingChosenInTheCartIsChargedAndNamedInTheOrdersDetail() throws Exception {
        demo();
        DishListActivityGroup group = openMenu("1001");
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        choose(group, menu, "Kung pao chicken");
        Thread.sleep(600);
        menu.findViewById(R.id.btn_ok).performClick();
        settle();
        Activity cart = group.getLocalActivityManager().getCurrentActivity();
        ListView rows = cart.findViewById(R.id.listview_select_dish);
        // Position getHeaderViewsCount is the first dish row below any header.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        settle();
        View edit = ((PopupWindow) ReflectionHelpers.getField(group, "editPopup")).getContentView();
        ListView types = edit.findViewById(R.id.listview_dish_cooking);
        // The first cooking type's row; its fl_dish_cooking children are the options to choose
        // from.
        ViewGroup cookings = types.getAdapter().getView(0, null, types).findViewById(R.id.fl_dish_cooking);
        for (int i = 0; i < cookings.getChildCount(); i++) {
            if ("Extra spicy".equals(((TextView) cookings.getChildAt(i).findViewById(R.id.tv_cooking_name)).getText().toString())) {
                // There is no break, so every option with this name is clicked.
                cookings.getChildAt(i).performClick();
            }
        }
        Button save = edit.findViewById(R.id.btn_ok);
        // In the cart the pop-up's button reads as confirm, and it saves the cooking chosen.
        assertEquals(menu.getString(R.string.btn_text_ensure), save.getText().toString());
        save.performClick();
        settle();
        Thread.sleep(600);
        cart.findViewById(R.id.btn_ok).performClick();
        settle();
        DishListDetailActivity detail = detail();
        // ¥42 for Kung pao chicken, the total seen with it alone in the cart, plus 2 for Extra
        // spicy gives 44.
        assertEquals(detail.getString(R.string.rmb_yuan_mark) + "44",
                ((TextView) detail.findViewById(R.id.tv_dish_list_submit_pricesum_all)).getText().toString());
        ListView lines = detail.findViewById(R.id.lv_dish_list_submit_dishlist);
        assertEquals("Extra spicy", ((TextView) lines.getAdapter().getView(0, null, lines)
                .findViewById(R.id.tv_ordering_submit_dish_cooking)).getText().toString());
    }

    /** A guest or a user without a name gets the screen that asks for what is missing before the order is placed. */
    @Test
    public void withoutALoginTheOrderTakesAMobileAndItsCodeAndWithoutANameTheName() throws Exception {
        // Nobody is logged in, so submitting the cart opens the screen that asks for name, mobile
        // and code.
        submitCart("Braised pork belly");
        SubmitDishActivity guest = started(SubmitDishActivity.class);
        type(guest, R.id.edt_order_bind_name, "Li");
        type(guest, R.id.edt_enter_verify_code, "0000");
        // A seven-digit number is refused as a mobile, and the toast says so.
        type(guest, R.id.edt_telphone_input, "1390000");
        tapAfter(2100, guest, R.id.rv_book);
        assertEquals(guest.getString(R.string.login_error_tip_mobile_error), toast());
        type(guest, R.id.edt_telphone_input, "13900000001");
        tapAfter(2100, guest, R.id.btn_get_verify_code);
        // The code must exist on the server and the screen must have finished its request before
        // the code is typed.
        until("the SMS code", () -> ApiServer.verifyCode("13900000001") != null
                && !(Boolean) ReflectionHelpers.getField(guest, "isRequesting")); // the screen has its answer
        type(guest, R.id.edt_enter_verify_code, ApiServer.verifyCode("13900000001"));
        tapAfter(2100, guest, R.id.rv_book);
        assertEquals(1, dishCount(detail()));
        // the order made the guest a user, under the name and mobile he gave
        UserViewModel user = UserService.getInstance().getCurrentUser();
        // Placing the order logged the guest in as a new user.
        assertEquals("13900000001", user.UserInfo.Mobile);
        assertEquals("Li", user.UserInfo.RealName);

        // a user registered by mobile has no name yet: the bind screen asks only for it
        UserService users = UserService.getInstance();
        assertEquals("1", users.getRegisterVerifyCode("13900000002").status);
        // Registering leaves this new user logged in, which the later check on the current user
        // relies on.
        assertEquals("1", users.mobileRegister("13900000002", "123456", ApiServer.verifyCode("13900000002")).status);
        submitCart("Smoked fish");
        OrderDishesBindActivity bind = started(OrderDishesBindActivity.class);
        // The mobile part of the bind screen is hidden because the user already has one.
        assertEquals(View.GONE, bind.findViewById(R.id.order_dish_bind_layout_1).getVisibility());
        // The book button stays disabled until a name is typed.
        assertFalse(bind.findViewById(R.id.rv_book).isEnabled());
        type(bind, R.id.edt_order_bind_name, "Wang");
        assertTrue(bind.findViewById(R.id.rv_book).isEnabled());
        tapAfter(2100, bind, R.id.rv_book);
        DishListDetailActivity detail = detail();
        assertEquals(1, dishCount(detail));
        assertEquals("Wang", users.getCurrentUser().UserInfo.RealName);
        // The order is stored under the registered user's mobile.
        assertEquals("13900000002", ((OrderDetailViewModel) ReflectionHelpers.getField(detail, "orderDetail")).getUserMobile());
    }

    /** The detail of a placed order collects the shop, changes its dishes in the menu group, and deletes it. */
    @Test
    public void theOrdersDetailCollectsTheShopChangesTheDishesAndDeletesTheOrder() throws Exception {
        demo();
        submitCart("Braised pork belly");
        DishListDetailActivity first = detail();
        // The number is kept to show that changing the dishes keeps the same order.
        String serial = serial(first);

        // The collect button is tapped after a real wait of 1100 ms.
        tapAfter(1100, first, R.id.btn_dish_list_collect);
        until("the shop is collected", () -> first.getString(R.string.collect_success).equals(toast()));
        settle();
        assertEquals(first.getString(R.string.collected_shop), ((TextView) first.findViewById(R.id.tv_collect_shop)).getText().toString());

        // The update button is shown for this order.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_update).getVisibility());
        tapAfter(1100, first, R.id.btn_update);
        DishListActivityGroup group = started(DishListActivityGroup.class);
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        // Opening the change loads the order's one dish into the cart before anything is chosen.
        until("the order's dish in the cart", () -> ((List<?>) ReflectionHelpers.getField(menu, "selectedDishes")).size() == 1);
        choose(group, menu, "Smoked fish");
        toCartAndSubmit(group, menu);
        DishListDetailActivity changed = detail();
        // Submitting the change finishes the earlier detail and opens a new one.
        assertTrue("the earlier detail closes", first.isFinishing());
        // Same order number, now with both dishes.
        assertEquals(serial, serial(changed));
        assertEquals(2, dishCount(changed));
        settle(); // the new detail closes the menu group after 600 ms
        assertTrue("the menu group closes", group.isFinishing());

        // changed again after the order was cancelled elsewhere: the server refuses, the cart closes, the detail reloads
        tapAfter(1100, changed, R.id.btn_update);
        DishListActivityGroup again = started(DishListActivityGroup.class);
        Activity menu2 = again.getLocalActivityManager().getCurrentActivity();
        until("the order's dishes in the cart", () -> ((List<?>) ReflectionHelpers.getField(menu2, "selectedDishes")).size() == 2);
        // The order is cancelled through the service while its change is open in the cart.
        assertEquals("1", OrderService.getInstance().cancelOrder((String) ReflectionHelpers.getField(changed, "onlineOrderId")).status);
        Activity cart = toCartAndSubmit(again, menu2);
        until("the cart closes", cart::isFinishing);
        TextView status = changed.findViewById(R.id.tv_dish_list_status);
        // Once the server refuses the change, the detail reloads and shows the cancelled status.
        until("the detail shows the cancellation", () -> changed.getString(R.string.order_detai_status_cancel).equals(status.getText().toString()));

        tapAfter(1100, changed, R.id.btn_dish_list_btn_click);
        // A one-element array lets the lambda hand out the dialog it found.
        Dialog[] asked = new Dialog[1];
        until("the question", () -> (asked[0] = ShadowDialog.getLatestDialog()) != null && asked[0].isShowing());
        asked[0].findViewById(R.id.btn_dialog_layout_sure).performClick();
        until("the detail closes", changed::isFinishing);
        // After deletion the user's first page of up to 30 orders is empty.
        assertTrue(((List<?>) OrderService.getInstance().getMyOrders(1, 30, false).data).isEmpty());
    }

    /** An order holding a package has its dishes changed: the menu group opens with the package in the cart. */
    @Test
    public void anOrderWithAPackageOpensForAChangeWithThePackageInTheCart() throws Exception {
        demo();
        DishListActivityGroup ordering = openMenu("1001");
        Activity choosing = ordering.getLocalActivityManager().getCurrentActivity();
        OrderDishAdapter adapter = ReflectionHelpers.getField(choosing, "dishAdapter");
        ListView list = ReflectionHelpers.getField(choosing, "dishListView");
        // The loop does not stop at the match, so every row with the package's name is tapped.
        for (int i = 0; i < adapter.getCount(); i++) {
            DishViewModel dish = adapter.getDisplayModel(i).getFirstDishViewModel();
            if (dish != null && "Lunch set for two".equals(dish.getDishName())) {
                adapter.getView(i, null, list).findViewById(R.id.lv_item).performClick(); // no choice to make: no pop-up
                settle();
            }
        }
        toCartAndSubmit(ordering, choosing);
        DishListDetailActivity detail = detail();
        tapAfter(1100, detail, R.id.btn_update);
        DishListActivityGroup group = started(DishListActivityGroup.class);
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        // The package counts as one entry in the cart.
        until("the order's package in the cart", () -> ((List<?>) ReflectionHelpers.getField(menu, "selectedDishes")).size() == 1);
    }

    /** The menu lists the dishes beside their types, where they can be seen and tapped. */
    @Test
    public void theMenuShowsItsDishesBesideTheirTypes() throws Exception {
        Activity menu = openMenu("1001").getLocalActivityManager().getCurrentActivity();
        ListView dishes = ReflectionHelpers.getField(menu, "dishListView");
        assertTrue(dishes.getAdapter().getCount() > 0);
        // A width above zero shows that the dish list was laid out next to the type list.
        assertTrue("the dish list is " + dishes.getWidth() + " px wide", dishes.getWidth() > 0);
    }

    /** The order shows in the order list of the "My" tab, and tapping it opens its detail. */
    @Test
    public void theDishOrderShowsInTheOrderListAndOpensItsDetail() throws Exception {
        demo();
        submitCart("Smoked fish");
        String serial = serial(detail());

        // The main screen is set up before the My screen is built.
        Robolectric.buildActivity(MainActivity.class).setup();
        MyPaiduiActivity my = Robolectric.buildActivity(MyPaiduiActivity.class).setup().get();
        my.findViewById(R.id.my_paidui_item_my_order_list).performClick();
        MyOrderListActivity orders = started(MyOrderListActivity.class);
        List<?> rows = ReflectionHelpers.getField(orders, "orderList");
        // The list is loaded after the screen opens, so its size is polled.
        until("the order listed", () -> rows.size() == 1);
        ListView list = ((PullToRefreshListView) ReflectionHelpers.getField(orders, "orderListView")).getRefreshableView();
        // The first order row comes after the list's headers.
        int row = list.getHeaderViewsCount();
        // The click passes a real row view, because the list's handler may read it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        DishListDetailActivity detail = detail();
        assertEquals(serial, serial(detail));
        assertEquals(1, dishCount(detail));
    }

    /** Opens the shop's menu, chooses the dishes, opens the cart and submits it. */
    static void submitCart(String... dishes) throws Exception {
        DishListActivityGroup group = openMenu("1001");
        Activity menu = group.getLocalActivityManager().getCurrentActivity();
        for (String dish : dishes) {
            choose(group, menu, dish);
        }
        toCartAndSubmit(group, menu);
    }

    static Activity toCartAndSubmit(DishListActivityGroup group, Activity menu) throws Exception {
        Thread.sleep(600);
        menu.findViewById(R.id.btn_ok).performClick();
        settle();
        Activity cart = group.getLocalActivityManager().getCurrentActivity();
        assertTrue("the cart opens: " + cart, cart instanceof SelectedDishActivity);
        Thread.sleep(600);
        cart.findViewById(R.id.btn_ok).performClick();
        settle();
        return cart;
    }

    /** Waits until a screen of this type is started, and builds it from that intent. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        // A one-element array carries the found intent out of the lambda.
        Intent[] found = new Intent[1];
        until("a " + type.getSimpleName(), () -> {
            Intent next;
            // Each poll drains the started intents; those for other screens are discarded, so a
            // later call cannot find them.
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The order's detail, started, once it has read the order from the server. */
    static DishListDetailActivity detail() throws Exception {
        DishListDetailActivity detail = started(DishListDetailActivity.class);
        // The number starts with "1000" only once the detail has read the order from the server.
        until("the order shown", () -> serial(detail).startsWith("1000"));
        settle();
        return detail;
    }

    static String serial(DishListDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_dish_list_serial)).getText().toString();
    }

    static int dishCount(DishListDetailActivity detail) {
        return ((ListView) detail.findViewById(R.id.lv_dish_list_submit_dishlist)).getAdapter().getCount();
    }

    static void tapAfter(long guardMs, Activity screen, int id) throws Exception {
        // Sleeps guardMs of real time, taps the view, then settles the looper.
        Thread.sleep(guardMs);
        screen.findViewById(id).performClick();
        settle();
    }

    /** A dish name split over two rows of a narrow menu row shows whole again once the row is wide enough for it. */
    @Test
    public void aDishNameSplitInANarrowRowShowsWholeInAWideOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The name line is inflated from the real menu row layout, so it has that layout's
        // paddings and text size.
        LineLayout line = LayoutInflater.from(screen).inflate(R.layout.ordering_dish_list_item, null).findViewById(R.id.ll_dish_list_name);
        TextView first = line.findViewById(R.id.tv_dish_list_name_1);
        MTextView name = line.findViewById(R.id.tv_dish_list_name);
        name.setText("Braised pork belly");
        // Line model 2 is the mode that splits the name over two views.
        line.setLineModel(2);
        // full is the text width plus the view's paddings; half of it forces a split and three
        // times it leaves room for the whole name.
        int full = (int) name.getPaint().measureText("Braised pork belly") + name.getPaddingLeft() + name.getPaddingRight();
        line.measure(View.MeasureSpec.makeMeasureSpec(full / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(View.VISIBLE, first.getVisibility());
        // When split, the two views' texts joined together give the whole name back.
        assertEquals("Braised pork belly", first.getText().toString() + name.getText());
        line.measure(View.MeasureSpec.makeMeasureSpec(full * 3, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // In the wide row the first view is hidden and the name view alone holds the whole text.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals("Braised pork belly", name.getText().toString());
    }

    /** A dish whose portions name no default, not chosen yet, is shown and priced by its first portion. */
    @Test
    public void aDishWithoutADefaultPortionIsPricedByItsFirst() {
        DishViewModel dish = new DishViewModel();
        // Two portions, "1" at 38 and "2" at 68, and neither is marked as the default.
        for (String id : new String[] {"1", "2"}) {
            PortionsViewModel portion = new PortionsViewModel();
            portion.setPortionsId(id);
            portion.setDishPrice(id.equals("1") ? 38 : 68);
            dish.getPortionsList().add(portion);
        }
        // With no default and nothing chosen, the selected portion is the first one, priced at 38;
        // the delta of 0 requires that exact price.
        assertEquals("1", dish.getSelectedPortionsModel().getPortionsId());
        assertEquals(38, dish.getSelectedPortionsModel().getDishPrice(), 0);
    }
}

/*
 * Tests the shop detail screen against the local API server, logged in as the demo user with a
 * fixed location in Shanghai. The first test follows one detail from showing the shop, through
 * collecting it, to the map of its position, and checks the collection on the server itself. The
 * other tests open the detail through openTheDetail and follow one row each: the member card, the
 * info page with its table types, the other branches, and the events page. Each opened screen is
 * taken from the Robolectric shadow's started-activity queue and then built as a real activity, so
 * its own loading runs as well. Most waits poll the screen's private fields through waitFor until
 * the asynchronous load has filled them.
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.names;
import static com.rallefen.pmh.ui.activity.shop.DishShopListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.ShopDetailViewModel;
import com.rallefen.pmh.model.viewmodel.ShopListViewModel;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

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
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.ShopService;
import unnamed.UserService;

/**
 * A shop's detail, opened from the shop list as the demo user: it shows the shop, collects it on the server, and
 * its address opens the shop's position on the map.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopDetailActivityTest {

    @Before
    public void start() throws Exception {
        // The location is set before the login, and the engine is set so that service calls made
        // straight from the test reach the server.
        DishShopListActivityTest.startInShanghai();
        HttpClientUtil.engine = new DefaultHttpEngine();
        // Status "1" is taken as a successful login; the test stops here if the demo login fails.
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
    }

    @After
    public void stop() {
        ApiServer.stop();
        // The location is a system property, so it would outlive the test unless it is cleared
        // here.
        System.clearProperty("pmh.location");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theDetailShowsTheShopCollectsItAndOpensItsPositionOnTheMap() throws Exception {
        // The false flag opens the detail as it is reached from the shop list rather than from
        // dish ordering.
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("jump_shop_id", "1002").putExtra("KEY_JUMP_FROM_ORDER_DISH", false);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, fromList).setup().get();
        // The "shopDetail" field stays null until the detail has loaded, so nothing on the screen
        // is checked before then.
        waitFor(() -> ReflectionHelpers.getField(detail, "shopDetail") != null);
        TextView name = detail.findViewById(R.id.tv_shop_name);
        assertEquals("Red Lantern Hotpot (The Bund)", name.getText().toString());
        assertTrue("the shop has coupons", detail.findViewById(R.id.rl_shop_detail_coupon).isEnabled());

        // The right button of the title bar collects the shop, and the collect status turns to 1
        // once the server has answered.
        detail.findViewById(R.id.title_with_back_title_btn_right).performClick();
        ShopDetailViewModel shop = ReflectionHelpers.getField(detail, "shopDetail");
        waitFor(() -> shop.getShopCollectStatus() == 1);
        View mark = detail.findViewById(R.id.tv_title_with_right);
        // The mark counts as shown when the top-left pixel of its background differs from that of
        // the bar two parents up, the one it sits on.
        assertNotEquals("the collected mark shows on the title bar", colour(((View) mark.getParent().getParent()).getBackground()),
                colour(mark.getBackground()));
        // The collected list is fetched from the server directly, so the check does not rest on
        // the screen's own state.
        List<ShopListViewModel> collected = (List<ShopListViewModel>) ShopService.getInstance().getCollectShopList(1, null).data;
        assertTrue(names(collected).contains("Red Lantern Hotpot (The Bund)"));

        detail.findViewById(R.id.rl_shop_detail_address).performClick();
        Intent position = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopPositionActivity.class.getName(), position.getComponent().getClassName());
        ShopPositionActivity map = Robolectric.buildActivity(ShopPositionActivity.class, position).setup().get();
        // The map's centre is read from its private "center" field; the 1e-6 tolerance allows only
        // rounding error on the shop's coordinates.
        LatLng center = ReflectionHelpers.getField(((MapView) map.findViewById(R.id.bmapView)).getMap(), "center");
        assertEquals(31.24, center.latitude, 1e-6);
        assertEquals(121.49, center.longitude, 1e-6);
        assertEquals("Red Lantern Hotpot (The Bund)",
                ((TextView) map.findViewById(R.id.title_with_back_title_btn_mid)).getText().toString());
    }

    /** The demo user holds no card of this shop: the server is asked, and its card page opens. */
    @Test
    public void memberCardsWithoutACardAskTheServerAndOpenTheShopsCards() throws Exception {
        ShopDetailActivity detail = openTheDetail("1002");
        detail.findViewById(R.id.rl_shop_detail_member_card).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the assert below can still
        // take it with getNextStartedActivity.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(ShopMemberCardActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** "Restaurant details" opens the shop's info page, which lists the shop's table types. */
    @Test
    public void theShopsInfoPageListsItsTableTypes() throws Exception {
        ShopDetailActivity detail = openTheDetail("1002");
        detail.findViewById(R.id.enter_shop_detail).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderShopDetailActivity info = Robolectric.buildActivity(OrderShopDetailActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView tables = info.findViewById(R.id.table_listview);
        // Both the adapter and its count are awaited, because the table list is filled only after
        // the info page's own request returns.
        waitFor(() -> tables.getAdapter() != null && tables.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_order_shop_detail_table).getVisibility());
    }

    /**
     * Takes the colour of the top-left pixel; the cast throws ClassCastException if the background
     * is not a bitmap.
     */
    private static int colour(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    /**
     * Opens the detail for the given shop as the shop list does, and returns only once its detail
     * has loaded.
     */
    private static ShopDetailActivity openTheDetail(String shopId) throws Exception {
        Intent fromList = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("jump_shop_id", shopId).putExtra("KEY_JUMP_FROM_ORDER_DISH", false);
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, fromList).setup().get();
        waitFor(() -> ReflectionHelpers.getField(detail, "shopDetail") != null);
        return detail;
    }

    /** The detail names its shop's district; its other branches are the merchant's shops in that district's city. */
    @Test
    public void theOtherBranchesAreTheMerchantsShopsInTheShopsCity() throws Exception {
        // Shop 1001 belongs to a merchant with more than one shop, so its detail has branches to
        // show.
        ShopDetailActivity detail = openTheDetail("1001");
        ((View) ReflectionHelpers.getField(detail, "otherShopLayout")).performClick();
        Intent branches = shadowOf(detail).getNextStartedActivity();
        ChainShopActivity chain = Robolectric.buildActivity(ChainShopActivity.class, branches).setup().get();
        List<ShopListViewModel> shops = ReflectionHelpers.getField(chain, "shops");
        // The "shops" list is the live field of the branch screen, so polling it sees the branch
        // list when it arrives.
        waitFor(() -> !shops.isEmpty());
        assertEquals(Arrays.asList("Jade Garden (Xujiahui)"), names(shops));
        // One other branch in the city gives a chain count of 1, so the shop itself is not counted
        // in it.
        assertEquals(1, ((ShopDetailViewModel) ReflectionHelpers.getField(detail, "shopDetail")).getChainShopNum());
    }

    @Test
    public void theEventsRowOpensTheShopsEventPage() throws Exception {
        ShopDetailActivity detail = openTheDetail("1001");
        detail.findViewById(R.id.tv_shop_detail_activity_look).performClick();
        Intent events = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), events.getComponent().getClassName());
        // Only the end of the URL is checked, so the server's base address does not matter to the
        // test.
        assertTrue(events.getStringExtra("loadingtypeurl").endsWith("Shop/ActivityPage?ShopId=1001"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, events).setup().get();
        assertEquals(page.getString(R.string.refresh), ((TextView) page.findViewById(R.id.tv_title_with_right)).getText().toString());
        // The title bar of the event page shows a refresh button but no share button.
        assertFalse("no share button off an event page", page.findViewById(R.id.tv_title_with_refreash).isShown());
    }
}

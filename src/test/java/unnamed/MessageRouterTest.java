/*
 * Checks MessageRouter against a table of message actions. Each row is sent both as a tap in the
 * message list and as a push or link, and the class named by each intent's component is compared.
 * Both routes build their intents against a bare Robolectric activity. Extra checks read two
 * intent extras and the case where a push or link opens no screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.WebViewActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivity;
import com.rallefen.pmh.ui.activity.coupon.MyCouponDetailActivity;
import com.rallefen.pmh.ui.activity.shop.DishListActivityGroup;
import com.rallefen.pmh.ui.activity.shop.ShopCouponActivity;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.MemberCardDetailActivity;
import com.rallefen.pmh.ui.activity.user.MyCouponActivity;
import com.rallefen.pmh.ui.activity.user.MyGiftsActivity;
import com.rallefen.pmh.ui.activity.user.MyPointActivity;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action of a message, push or link names the screen it opens (a tap in the message list, or a push/link). */
@RunWith(RobolectricTestRunner.class)
public class MessageRouterTest {

    /**
     * Each row holds the action, its action data, the screen for a tap (null for none), and the
     * screen for a push or link. The action data is a plain id, empty, or JSON with the keys that
     * action reads. In action 9 the two routes differ: a dish list for a tap, the shop page for a
     * push.
     */
    private static final Object[][] ROUTES = {
            {1, "Shop/GetCouponShowInfo?CouponID=3001", WebViewActivity.class, WebViewActivity.class},
            {4, "1001", ShopDetailActivity.class, ShopDetailActivity.class},
            {5, "", MyPointActivity.class, MyPointActivity.class},
            {6, "", MyGiftsActivity.class, MyGiftsActivity.class},
            {7, "3001", CouponDetailActivity.class, CouponDetailActivity.class},
            {8, "{\"shopId\":\"1002\"}", ShopCouponActivity.class, ShopCouponActivity.class},
            {9, "{\"shopId\":\"1004\",\"shopName\":\"Bistro\"}", DishListActivityGroup.class, ShopDetailActivity.class},
            {10, "{\"MemberCardId\":\"5\",\"MerchantId\":\"201\"}", MemberCardDetailActivity.class, MemberCardDetailActivity.class},
            {11, "{\"MerchantId\":\"201\",\"ShopId\":\"1001\"}", ShopMemberCardActivity.class, ShopMemberCardActivity.class},
            {12, "{\"CouponId\":\"3001\",\"OrderId\":\"9\"}", MyCouponDetailActivity.class, MyCouponDetailActivity.class},
            {14, "", null, MyCouponActivity.class}, // a refund message: no screen from the message list
            {18, "", MyCouponActivity.class, MyCouponActivity.class},
    };

    @Test
    public void eachActionOpensItsScreen() {
        // setup() drives the activity through creation to resumed, so it can serve as the intent
        // context.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] route : ROUTES) {
            String what = "action " + route[0];
            Intent tap = new MessageRouter().buildClickIntent(host, message((Integer) route[0], (String) route[1]));
            // A null expectation is compared with a null intent, so a row can ask for no screen.
            assertEquals(what, route[2] == null ? null : ((Class<?>) route[2]).getName(),
                    tap == null ? null : tap.getComponent().getClassName());
            Intent pushed = MessageRouter.createIntent(host, message((Integer) route[0], (String) route[1]), false);
            assertEquals(what, ((Class<?>) route[3]).getName(), pushed.getComponent().getClassName());
        }
        // For action 4 the action data, a shop id, travels as the jump_shop_id extra.
        assertEquals("1001", new MessageRouter().buildClickIntent(host, message(4, "1001")).getStringExtra("jump_shop_id"));
        // A refund message from a push opens the coupon list with jump_draw_back set.
        assertEquals(true, MessageRouter.createIntent(host, message(14, ""), false).getBooleanExtra("jump_draw_back", false));
        // home: only a push/link that asks for the centre starts the main screen again
        assertNull(MessageRouter.createIntent(host, message(2, ""), false));
    }

    /**
     * Only the action and its data are set; every route in the table is decided from these two.
     */
    private static MessageViewModel message(int action, String data) {
        MessageViewModel msg = new MessageViewModel();
        msg.setAction(action);
        msg.setActionData(data);
        return msg;
    }
}

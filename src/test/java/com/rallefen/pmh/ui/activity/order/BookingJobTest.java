package com.rallefen.pmh.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.UserService;

/**
 * Booking a table from a shop's detail as the demo user: the booking screen, its check screen, the order it places
 * on the server, and its detail, where it is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookingJobTest {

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

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The next screen the activity starts, built. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent started = CouponDetailActivityTest.nextScreen(from);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Waits for the confirm dialog and taps its OK button. */
    static void confirm() throws Exception {
        Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing()
                && shown[0].findViewById(R.id.btn_dialog_layout_sure) != null);
        shown[0].findViewById(R.id.btn_dialog_layout_sure).performClick();
    }

    /** Draws the screen once, as the device does: the calendar reports its first selected day when drawn. */
    static void draw(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The shop's detail, its "book a table" tapped, and the booking screen it opens. */
    static BookDiningActivity openBooking(String shopId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("jump_shop_id", shopId);
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        waitFor(() -> ReflectionHelpers.getField(shop, "shopDetail") != null);
        shop.findViewById(R.id.rl_shop_detail_order_book).performClick();
        waitFor(() -> ReflectionHelpers.getField(shop, "openTimeViewModel") != null);
        return next(shop, BookDiningActivity.class);
    }

    @Test
    public void aTableBookedFromTheShopIsPlacedShownAndCancelled() throws Exception {
        BookDiningActivity booking = openBooking("1001");
        TextView time = booking.findViewById(R.id.tv_time);
        draw(booking);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        Thread.sleep(1100); // the screens drop clicks within 1000 ms of the last one (preventRepeatClick)
        booking.findViewById(R.id.rv_book).performClick();
        BookCheckActivity check = next(booking, BookCheckActivity.class);
        Thread.sleep(1100);
        check.findViewById(R.id.rv_book).performClick();
        confirm();
        OrderDetailActivity detail = next(check, OrderDetailActivity.class);
        CouponDetailActivityTest.settle();
        TextView status = detail.findViewById(R.id.order_detail_status);
        assertEquals(detail.getString(R.string.order_detai_status_success), status.getText().toString());
        assertEquals("100000001", ((TextView) detail.findViewById(R.id.order_detail_serial)).getText().toString());
        assertEquals(time.getText().toString(), ((TextView) detail.findViewById(R.id.tv_order_detail_time)).getText().toString());

        detail.findViewById(R.id.btn_order_detail_cancel_del).performClick();
        confirm();
        CouponDetailActivityTest.settle();
        assertEquals(detail.getString(R.string.order_detai_status_cancel), status.getText().toString());
    }
}

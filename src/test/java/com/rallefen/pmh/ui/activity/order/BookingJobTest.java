package com.rallefen.pmh.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowGroupChild;
import com.rallefen.pmh.ShadowGroupCurrent;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.datamodel.OrderInfoDataModel;
import com.rallefen.pmh.model.viewmodel.CouponSubViewModel;
import com.rallefen.pmh.model.viewmodel.UsableCoupon;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.coupon.CouponDetailActivityTest;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.shop.ShopDetailActivity;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import unnamed.AlarmDataAccess;
import unnamed.AlarmReminderTest;
import unnamed.CouponService;
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.OrderService;
import unnamed.SettingsManager;
import unnamed.UserService;

/**
 * Booking a table from a shop's detail as the demo user: the booking screen, its check screen, the order it places
 * on the server, the Order list and the order's detail, where it is cancelled; the arrival reminder it sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowGroupChild.class, ShadowGroupCurrent.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BookingJobTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start(); // a new process, nobody logged in
        UserService.getInstance(); // as the data-access singletons kept from an earlier test did when made
        AlarmReminderTest.newProcess();
        HttpClientUtil.engine = new DefaultHttpEngine();
    }

    @After
    public void stop() {
        AccountJobs.stop();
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

    /** Waits until a screen of this type is started (passing over the others started meanwhile), and builds it. */
    static <T extends Activity> T opened(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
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
    public void aTableBookedFromTheShopIsPlacedListedRemindedAndCancelled() throws Exception {
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
        Context app = RuntimeEnvironment.getApplication();
        AlarmReminderTest.remind(true, "20"); // the arrival reminder is on, 20 minutes ahead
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
        assertEquals(detail.getString(R.string.my_order_list_activity_name),
                ((TextView) detail.findViewById(R.id.tv_title_with_right)).getText().toString());
        assertEquals(time.getText().toString(), ((TextView) detail.findViewById(R.id.tv_order_detail_time)).getText().toString());

        // the Order list ("My" tab) shows the booking
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MyPaiduiActivity.class).setup().get().findViewById(R.id.my_paidui_item_my_order_list).performClick();
        MyOrderListActivity orders = opened(MyOrderListActivity.class);
        List<OrderInfoDataModel> listed = ReflectionHelpers.getField(orders, "orderList");
        waitFor(() -> listed.size() == 1);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.my_order_listview)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals("100000001", ((TextView) rowView.findViewById(R.id.tv_my_order_list_item_order_id)).getText().toString());
        assertEquals(app.getString(R.string.order_list_success), ((TextView) rowView.findViewById(R.id.tv_my_order_list_item_order_status)).getText().toString());

        // loading it set the reminder: 20 minutes before the arrival, to the app's receiver
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmReminderTest.millis(listed.get(0).ArriveTime) - 20 * 60000, alarm.triggerAtTime, 3000);
        int alarmId = shadowOf(alarm.operation).getRequestCode();
        assertTrue(AlarmDataAccess.getInstance().hasAlarm(alarmId));

        // it fires: the reminder shows and its row is gone
        alarm.operation.send();
        CouponDetailActivityTest.settle();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.order_notifycation_content, "20"), shadowOf(notes).getNotification(0).tickerText.toString());
        assertFalse(AlarmDataAccess.getInstance().hasAlarm(alarmId));

        // the row opens the order's detail, where it is cancelled
        Thread.sleep(1100);
        list.performItemClick(rowView, row, 0);
        OrderDetailActivity shown = opened(OrderDetailActivity.class);
        CouponDetailActivityTest.settle();
        TextView shownStatus = shown.findViewById(R.id.order_detail_status);
        assertEquals(app.getString(R.string.order_detai_status_success), shownStatus.getText().toString());
        assertEquals(time.getText().toString(), ((TextView) shown.findViewById(R.id.tv_order_detail_time)).getText().toString());
        shown.findViewById(R.id.btn_order_detail_btn_click).performClick();
        confirm();
        CouponDetailActivityTest.settle();
        assertEquals(app.getString(R.string.order_detai_status_cancel), shownStatus.getText().toString());
    }

    @Test
    public void aBookingWithoutASurnameIsRefused() throws Exception {
        BookDiningActivity booking = openBooking("1001"); // nobody logged in: the surname is asked for
        draw(booking);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.rl_last_name).getVisibility());
        Thread.sleep(1100);
        booking.findViewById(R.id.rv_book).performClick();
        CouponDetailActivityTest.settle();
        assertEquals(booking.getString(R.string.last_name_isnull), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(booking).getNextStartedActivity());
    }

    /** Opened without the shop's opening times, or for a change without the order, the booking screen closes. */
    @Test
    public void aBookingScreenMissingItsOpeningTimesOrOrderCloses() {
        Intent fromShop = new Intent(RuntimeEnvironment.getApplication(), BookDiningActivity.class)
                .putExtra("jump_activity_key_from_type", "JUMP_FROM_SHOP_DETAIL_FLAG").putExtra("jump_shop_id", "1001");
        assertTrue(Robolectric.buildActivity(BookDiningActivity.class, fromShop).create().get().isFinishing());
        Intent forChange = new Intent(RuntimeEnvironment.getApplication(), BookDiningActivity.class);
        assertTrue(Robolectric.buildActivity(BookDiningActivity.class, forChange).create().get().isFinishing());
    }

    /** The detail as the Order list opens it shows each status with what can be done next. */
    @Test
    public void anOrdersStatusIsShownWithItsNextStep() {
        Object[][] cases = {{"1", R.string.order_detai_status_success, R.string.order_detail_cancel},
                {"6", R.string.order_detai_status_cancel, R.string.order_detail_del},
                {"99", R.string.order_detail_status_over, R.string.order_detail_del},
                {"2", R.string.order_detai_status_has_seat, null}};
        for (Object[] c : cases) {
            OrderInfoDataModel order = new OrderInfoDataModel();
            order.OnlineOrderId = "5001";
            order.OrderNum = "100000009";
            order.OrderStatus = (String) c[0];
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                    .putExtra("JUMP_FROM_ORDER_DETAIL_TYPE", 0).putExtra("KEY_JUMP_ORDER_MODEL", order);
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).create().get();
            String status = order.OrderStatus;
            assertEquals(status, detail.getString((Integer) c[1]), ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
            View next = detail.findViewById(R.id.view_order_detail_btn_click);
            if (c[2] == null) {
                assertEquals(status, View.GONE, next.getVisibility());
            } else {
                assertEquals(status, View.VISIBLE, next.getVisibility());
                assertEquals(status, detail.getString((Integer) c[2]), ((TextView) detail.findViewById(R.id.btn_order_detail_btn_click)).getText().toString());
            }
        }
    }

    /** A logged-in user's booking with this remark, from the booking screen to the placed order's detail. */
    static OrderDetailActivity book(BookDiningActivity booking, String remark) throws Exception {
        draw(booking);
        AccountJobs.tap(booking, R.id.rv_book);
        BookCheckActivity check = next(booking, BookCheckActivity.class);
        AccountJobs.type(check, R.id.et_order_mark, remark);
        AccountJobs.tap(check, R.id.rv_book);
        confirm();
        OrderDetailActivity detail = next(check, OrderDetailActivity.class);
        CouponDetailActivityTest.settle();
        return detail;
    }

    /**
     * A guest books with the mobile and the SMS code sent to it, and then counts as logged in. Booking again with a
     * coupon of the shop, the check screen lists it and collects the shop.
     */
    @Test
    public void aGuestBooksWithAnSmsCodeAndThenSeesTheShopsCouponsAndCollectsIt() throws Exception {
        String mobile = "13900000009";
        BookDiningActivity booking = openBooking("1001");
        draw(booking);
        AccountJobs.type(booking, R.id.et_last_name, "Wang");
        AccountJobs.tap(booking, R.id.rv_book);
        BookCheckActivity check = next(booking, BookCheckActivity.class);
        assertEquals(View.VISIBLE, check.findViewById(R.id.lv_not_login_tel).getVisibility());
        AccountJobs.type(check, R.id.edt_telphone_input, mobile);
        AccountJobs.tap(check, R.id.btn_get_verify_code);
        AccountJobs.until("a code is sent", () -> ApiServer.verifyCode(mobile) != null
                && !(Boolean) ReflectionHelpers.getField(check, "submitting")); // the screen has its answer
        AccountJobs.type(check, R.id.edt_enter_verify_code, ApiServer.verifyCode(mobile));
        AccountJobs.tap(check, R.id.rv_book);
        confirm();
        OrderDetailActivity detail = next(check, OrderDetailActivity.class);
        CouponDetailActivityTest.settle();
        assertEquals(detail.getString(R.string.order_detai_status_success), ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
        assertEquals(mobile, ((TextView) detail.findViewById(R.id.tv_order_detail_phone)).getText().toString());
        assertTrue(SettingsManager.getInstance().isLoggedIn());
        assertEquals(mobile, UserService.getInstance().getCurrentUser().UserInfo.Mobile);

        // logged in now, with a free coupon of the shop: no code asked, the coupon listed, the shop collected
        assertEquals("1", CouponService.getInstance().obtainCoupon("3001").status);
        booking = openBooking("1001");
        draw(booking);
        AccountJobs.tap(booking, R.id.rv_book);
        BookCheckActivity again = next(booking, BookCheckActivity.class);
        AccountJobs.until("coupons loaded", () -> again.findViewById(R.id.ll_couponsub).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.lv_not_login_tel).getVisibility());
        ListView coupons = again.findViewById(R.id.ml_couponsub_list);
        assertEquals(1, coupons.getAdapter().getCount());
        assertEquals("Jade Garden 20 yuan voucher", ((CouponSubViewModel) coupons.getAdapter().getItem(0)).getCouponName());
        TextView collect = again.findViewById(R.id.tv_collect_shop);
        assertEquals(again.getString(R.string.collect_shop), collect.getText().toString());
        AccountJobs.tap(again, R.id.btn_collect);
        AccountJobs.until("collected", () -> again.getString(R.string.collected_shop).equals(collect.getText().toString()));
        assertEquals(1, ((UsableCoupon) CouponService.getInstance().getUsableCoupons("1001").data).getIsShopCollect());
    }

    /** A cancelled booking is booked again from its detail (same time, a new remark), and then deleted. */
    @Test
    public void aCancelledBookingIsBookedAgainAndDeletedFromItsDetail() throws Exception {
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
        OrderDetailActivity detail = book(openBooking("1001"), "");
        String time = ((TextView) detail.findViewById(R.id.tv_order_detail_time)).getText().toString();
        AccountJobs.tap(detail, R.id.btn_order_detail_btn_click);
        confirm();
        CouponDetailActivityTest.settle();
        Button rebook = detail.findViewById(R.id.btn_order_detail_shop_pay);
        assertEquals(detail.getString(R.string.order_detail_reordering), rebook.getText().toString());

        AccountJobs.tap(detail, R.id.btn_order_detail_shop_pay);
        BookDiningActivity booking = next(detail, BookDiningActivity.class);
        OrderDetailActivity rebooked = book(booking, "By the window");
        assertEquals(time, ((TextView) booking.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("100000002", ((TextView) rebooked.findViewById(R.id.order_detail_serial)).getText().toString());
        assertEquals(detail.getString(R.string.order_detai_status_success), ((TextView) rebooked.findViewById(R.id.order_detail_status)).getText().toString());
        assertEquals(time, ((TextView) rebooked.findViewById(R.id.tv_order_detail_time)).getText().toString());
        assertEquals("By the window", ((TextView) rebooked.findViewById(R.id.tv_order_detail_mark)).getText().toString());

        // the cancelled one is deleted: gone from the server's list, the re-booked one stays
        assertEquals(detail.getString(R.string.order_detail_del), ((TextView) detail.findViewById(R.id.btn_order_detail_btn_click)).getText().toString());
        AccountJobs.tap(detail, R.id.btn_order_detail_btn_click);
        confirm();
        AccountJobs.until("left", detail::isFinishing);
        List<OrderInfoDataModel> left = (List<OrderInfoDataModel>) OrderService.getInstance().getMyOrders(1, 30, false).data;
        assertEquals(1, left.size());
        assertEquals("100000002", left.get(0).OrderNum);
    }

    /** The booking screen names its number of people before the picker is opened, so the row can be found. */
    @Test
    public void theBookingScreenShowsItsNumberOfPeople() throws Exception {
        BookDiningActivity booking = openBooking("1001");
        assertEquals("5" + booking.getString(R.string.the_people),
                ((TextView) booking.findViewById(R.id.tv_people_number)).getText().toString());
    }

    /** A cancelled booking shows its one next step (delete), not the refund of a paid order nor a second delete button. */
    @Test
    public void aCancelledBookingShowsOnlyItsNextSteps() throws Exception {
        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
        OrderDetailActivity detail = book(openBooking("1001"), "");
        AccountJobs.tap(detail, R.id.btn_order_detail_btn_click);
        confirm();
        CouponDetailActivityTest.settle();
        assertTrue(detail.findViewById(R.id.btn_order_detail_btn_click).isShown());
        assertFalse(detail.findViewById(R.id.btn_order_detail_apply_for_exit_pay).isShown());
        assertFalse(detail.findViewById(R.id.btn_order_detail_cancel_del).isShown());
    }

    /** A guest's check screen gives the SMS code a box that takes the row beside Get code. */
    @Test
    public void aGuestsCheckScreenHasRoomForTheSmsCode() throws Exception {
        BookDiningActivity booking = openBooking("1001");
        draw(booking);
        AccountJobs.type(booking, R.id.et_last_name, "Wang");
        AccountJobs.tap(booking, R.id.rv_book);
        BookCheckActivity check = next(booking, BookCheckActivity.class);
        View code = check.findViewById(R.id.edt_enter_verify_code);
        assertTrue(code.getWidth() > ((View) code.getParent()).getWidth() / 2);
    }
}

/*
 * Covers the point mall for the demo user, who starts with 500 points. openStore opens
 * PointStoreActivity and waits for its gift list to load. balance reads the shown balance, and
 * exchange taps a gift's button by its id and then confirms. The first test spends 300 points on
 * gift 701, reopens the store to see 200, then expects a second exchange to be refused with the
 * balance unchanged. The other tests follow the balance row and the title button to their screens
 * and check the sign shown on a points record.
 */
package com.rallefen.pmh.ui.activity.user;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.MyGiftJsonViewModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;


/** The point mall: a gift is exchanged for points, the balance drops, and an exchange beyond the balance is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PointStoreActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aGiftIsExchangedAndThePointsDropUntilTooFewAreLeft() throws Exception {
        PointStoreActivity store = openStore();
        // The balance text is the number followed by the R.string.point suffix.
        assertEquals("500" + store.getString(R.string.point), balance(store));

        exchange(store, "701"); // the tea set, 300 points
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local, so the started intent goes into a one-element array;
        // nextStarted stays null until the exchange's reply starts the success screen.
        until("the exchange succeeds", () -> (started[0] = nextStarted()) != null);
        Intent shown = started[0];
        assertEquals(GiftExchangeSuccessActivity.class.getName(), shown.getComponent().getClassName());
        // The exchanged gift reaches the success screen as a serializable extra.
        assertEquals("Jade Garden tea set",
                ((MyGiftJsonViewModel) shown.getSerializableExtra("KEY_MY_GIFT_JSONVIEWMODEL")).getGiftName());

        // A fresh store loads the balance again: 500 − 300 = 200.
        store = openStore();
        assertEquals("200" + store.getString(R.string.point), balance(store));

        exchange(store, "701"); // 300 more than the 200 left
        // 300 points are needed but only 200 are left, so the refusal appears as a toast with no
        // screen started.
        until("the refusal is shown", () -> "You don't have enough points.".equals(toast()));
        // Reopening the store still reads 200, which shows the refused exchange spent nothing.
        assertEquals("200" + store.getString(R.string.point), balance(openStore()));
    }

    @Test
    public void theBalanceRowOpensMyPointsAndTheTitlesButtonMyGifts() throws Exception {
        PointStoreActivity store = openStore();
        View row = store.findViewById(R.id.ll_current_point);
        // A positive height shows the balance row is laid out and visible.
        assertTrue(row.getHeight() > 0);
        row.performClick();
        Intent[] started = new Intent[1];
        until("My points opens", () -> (started[0] = nextStarted()) != null);
        assertEquals(MyPointActivity.class.getName(), started[0].getComponent().getClassName());

        // The title's right side reads "my gift list", naming where its button leads.
        assertEquals(store.getString(R.string.my_gift_list),
                ((TextView) store.findViewById(R.id.tv_title_with_right)).getText().toString());
        Thread.sleep(1100); // taps within 1000 ms of the last one are dropped
        // Because of the sleep above, this tap is not dropped as a repeat.
        store.findViewById(R.id.title_with_back_title_btn_right).performClick();
        until("My gifts opens", () -> (started[0] = nextStarted()) != null);
        assertEquals(MyGiftsActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void myPointsShowAGainWithOnePlusSign() throws Exception {
        PointStoreActivity store = openStore();
        store.findViewById(R.id.ll_current_point).performClick();
        Intent[] started = new Intent[1];
        until("My points opens", () -> (started[0] = nextStarted()) != null);
        // Opening with the started intent gives MyPointActivity the same extras the store sent.
        MyPointActivity points = open(MyPointActivity.class, started[0]);
        ListView list = ((PullToRefreshListView) points.findViewById(R.id.my_point_listview)).getRefreshableView();
        // The adapter may be unset or empty until the records load, so both conditions are polled.
        until("the records are listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the seed's opening balance of 500 points
        View row = list.getAdapter().getView(0, null, list);
        // A gain shows exactly one "+", so "+500" passes while "++500" would not.
        assertEquals("+500", ((TextView) row.findViewById(R.id.tv_point)).getText().toString());
    }

    private static PointStoreActivity openStore() throws Exception {
        PointStoreActivity store = open(PointStoreActivity.class);
        // getDataList is empty until the gifts load, so every caller gets a filled store.
        until("the gifts are listed", () -> !store.getDataList().isEmpty());
        return store;
    }

    private static String balance(PointStoreActivity store) {
        return ((TextView) store.findViewById(R.id.tv_current_point)).getText().toString();
    }

    /** Taps the gift's exchange button and confirms the dialog it opens. */
    private static void exchange(PointStoreActivity store, String giftId) throws Exception {
        ListView list = store.getPullListView().getRefreshableView();
        for (int i = 0; i < store.getDataList().size(); i++) {
            if (giftId.equals(store.getDataList().get(i).getGiftId())) {
                // Adapter positions count header views first; with one header, the gift at data
                // index 0 is adapter row 1. The loop does not stop at a match, so every row with
                // this id is tapped.
                list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list)
                        .findViewById(R.id.btn_exchange).performClick();
            }
        }
        // Confirms the dialog the tap opened by calling the store's positive-click handler
        // directly, not through a dialog button.
        store.onPositiveClick(3, null, 0);
    }
}

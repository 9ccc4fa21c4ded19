/*
 * Drives the demo user's saved dish menus through Robolectric screens. Each test signs in as the
 * demo user before it runs and stops the session after. openList goes from the "My" screen's tap
 * to the intent that tap started, then builds the list activity from that intent. The tests poll
 * with until, because the menus arrive after the screen is set up. The live "dishMenus" list, read
 * from the activity by reflection, lets them watch the data behind the rows. The offline tests
 * clear the active network before openList, so the list's first load already sees no connection.
 */
package com.rallefen.pmh.ui.activity.user;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.DishMenuJsonViewModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import java.util.List;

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

import unnamed.DishMenuDataSource;

/**
 * My dish menus as the demo user: the saved menus listed from the "My" tab, one opened with its dishes and total,
 * deleted after the confirmation and gone from the list and the server; offline, the list shows the network page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyDishMenuJobTest {

    @Before
    public void start() throws Exception {
        // Every screen built in these tests relies on this signed-in demo user; stop() below ends
        // the session so the next test starts fresh.
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    /** As the "My" tab opens the list. */
    private static MyDishMenuListActivity openList() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // take clicks.
        MyPaiduiActivity my = Robolectric.buildActivity(MyPaiduiActivity.class).setup().get();
        my.findViewById(R.id.my_paidui_item_my_dish_menu_list).performClick();
        // The list must be built from the intent the tap started, not a bare one, so that it
        // receives whatever extras the "My" screen put in.
        Intent toList = nextStarted();
        assertEquals(MyDishMenuListActivity.class.getName(), toList.getComponent().getClassName());
        MyDishMenuListActivity list = Robolectric.buildActivity(MyDishMenuListActivity.class, toList).setup().get();
        // Android's connectivity broadcast is sticky: a screen registering for it hears it right after its start
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return list;
    }

    @Test
    public void aSavedMenuShowsItsDishesAndTotalAndIsDeleted() throws Exception {
        MyDishMenuListActivity list = openList();
        // The reference is taken once, so the checks below see new menus only as long as the
        // activity keeps filling this same list object.
        List<DishMenuJsonViewModel> menus = ReflectionHelpers.getField(list, "dishMenus");
        // The demo user owns two saved menus; until keeps polling the condition and names what it
        // waited for if it times out.
        until("the saved menus are listed", () -> menus.size() == 2);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.my_dish_listview)).getRefreshableView();
        // getView(0, null, rows) inflates row 0 afresh from the adapter; the cast holds because
        // each row here is a single TextView.
        String firstRow = ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString();
        // Passing the row text as the message shows what was rendered if the dish name or the
        // total 148 is missing.
        assertTrue(firstRow, firstRow.contains("Braised pork belly") && firstRow.contains("148"));

        // Position 0 is the first menu row; the view and id arguments are not needed to fire the
        // list's item click listener.
        rows.performItemClick(null, 0, 0);
        Intent toDetail = nextStarted();
        // The detail screen finds its menu by the "DishMenuId" string extra, and 9001 is the first
        // listed menu.
        assertEquals("9001", toDetail.getStringExtra("DishMenuId"));
        MyDishDetailActivity detail = Robolectric.buildActivity(MyDishDetailActivity.class, toDetail).setup().get();
        ListView dishes = detail.findViewById(R.id.listview_dishlist);
        // The adapter is set only once the menu's dishes have loaded, so its presence marks the
        // end of the load.
        until("the menu's dishes show", () -> dishes.getAdapter() != null);
        // The detail total matches the 148 shown in the list row, followed by the currency unit
        // string resource.
        assertEquals("148" + detail.getString(R.string.rmb_yuan),
                ((TextView) detail.findViewById(R.id.tv_all_price)).getText().toString());
        assertEquals(2, dishes.getAdapter().getCount());
        assertEquals("Crab dumplings", ((TextView) dishes.getAdapter().getView(1, null, dishes)
                .findViewById(R.id.tv_dish_list_name)).getText().toString());

        // The right title button asks for a confirmation before anything is deleted.
        detail.findViewById(R.id.title_with_back_title_btn_right).performClick();
        // The latest dialog is the confirmation the delete button just opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only menu 9002 should remain, which shows that the list refreshed after the delete and
        // kept the right menu.
        until("the list holds the other menu only", () -> menus.size() == 1 && "9002".equals(menus.get(0).DishMenuId));
        assertTrue(detail.isFinishing());
        assertEquals(1, rows.getAdapter().getCount());
        // Asking the data source about the deleted id checks that the delete reached the server,
        // not just the screen.
        assertEquals("0", DishMenuDataSource.getInstance().getDishMenuDetail("9001").status);
    }

    @Test
    public void offlineTheListShowsTheNetworkPage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline; this must come before openList
        // so the list's first load already sees it.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyDishMenuListActivity list = openList();
        // The refresh button exists only on the network page, so finding it shows that page
        // replaced the list.
        until("the network page shows", () -> list.findViewById(R.id.btn_refresh) != null);
        // No menus are loaded while offline.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(list, "dishMenus")).size());
    }

    @Test
    public void offlineTheNetworkPagesBackClosesTheList() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MyDishMenuListActivity list = openList();
        until("the network page shows", () -> list.findViewById(R.id.btn_refresh) != null);
        // The title's back button closes the list even when the network page is showing.
        list.findViewById(R.id.title_with_back_title_btn_left).performClick();
        assertTrue(list.isFinishing());
    }
}

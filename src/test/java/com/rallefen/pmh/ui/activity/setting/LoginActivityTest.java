/*
 * Exercises LoginActivity as three callers open it: the account-setting row of MyPaiduiActivity,
 * MainActivity's Order tab, and the order list itself. Each test opens the login with the intent
 * the caller started, read through nextStarted, so the login sees the caller's own extras. The
 * checks cover the field checks, whose toast is asserted at once with no wait, and the server's
 * refusal message. They also cover the screen started after a successful login and the session
 * left in UserManager and shared preferences.
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.DEMO_MOBILE;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.user.MyOrderListActivity;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivity;
import com.rallefen.pmh.widget.MainMenuView;

import java.util.ArrayList;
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

import unnamed.UserManager;

/** Login as the code reaches it: a screen that needs a user sends the user here and opens once logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theAccountEntryWaitsForTheLoginAndAWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        MyPaiduiActivity my = open(MyPaiduiActivity.class);
        my.findViewById(R.id.my_paidui_item_account_setting).performClick();
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Opening with the caller's intent keeps whatever the caller put on it, which decides
        // where the login leads once it succeeds.
        LoginActivity login = open(LoginActivity.class, toLogin);

        type(login, R.id.txt_account, DEMO_MOBILE);
        type(login, R.id.txt_password, "654321");
        tap(login, R.id.btn_login);
        // The refusal comes only after the server answers, hence the wait; afterwards the screen
        // is still open and no user is held.
        until("the server's message", () -> "Wrong account or password.".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.hasUser());

        // Only the password is retyped; the account field still holds DEMO_MOBILE from before.
        type(login, R.id.txt_password, "123456");
        tap(login, R.id.btn_login);
        until("the login screen closes", login::isFinishing);
        // On success the screen that asked for the login, the account settings reached from the
        // row tapped above, is started next.
        assertEquals(AccountSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the session is kept: the user, and the mobile the login screen offers next time
        assertTrue(UserManager.isLoggedIn());
        assertEquals(DEMO_MOBILE, UserManager.getCurrentUser().UserInfo.Mobile);
        // The preferences file and the key share one name; the "" default makes a missing value
        // fail the assertion instead of returning null.
        assertEquals(DEMO_MOBILE, RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.mobile",
                Context.MODE_PRIVATE).getString("com.rallefen.system.mobile", ""));
    }

    @Test
    public void theOrderTabsLoginChecksTheAccountBeforeAskingAndOffersTheSettings() throws Exception {
        // as MainActivity opens it when the Order tab is chosen without a user
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // With this extra set, the title's right button is laid out with a width and leads to
        // SystemSettingActivity, as checked below.
        intent.putExtra("KEY_IS_NEED_SETTING", true);
        LoginActivity login = open(LoginActivity.class, intent);

        // Both fields empty give the empty-account tip; "demo" is not a mobile number, so it gives
        // the not-a-telephone tip even with a password typed.
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_error_tip_account_isnull), toast());
        type(login, R.id.txt_account, "demo");
        type(login, R.id.txt_password, "123456");
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_error_tip_acount_isnottel), toast());

        assertTrue(login.findViewById(R.id.tv_title_with_right).getWidth() > 0);
        tap(login, R.id.title_with_back_title_btn_right);
        assertEquals(SystemSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving for the settings logs nobody in.
        assertFalse(UserManager.hasUser());
    }

    /**
     * A guest's Orders tab offers a login, and its list, answered "not logged in", opens one of its own. The guest
     * leaves that one and logs in on the other: pulled to refresh, the list loads.
     */
    @Test
    public void theOrderListLoadsAfterItsLoginWasLeftAndTheGuestLoggedInLater() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = main.findViewById(R.id.gridView_menu);
        // The title's index in MainMenuView.titles is also the child position in the grid, so the
        // click gets a matching view, position and id.
        int index = MainMenuView.titles.indexOf(R.string.navigation_order);
        menu.performItemClick(menu.getChildAt(index), index, index);
        List<Intent> logins = new ArrayList<Intent>();
        // The two logins need not start at once, so each pass drains nextStarted and keeps
        // everything found; the condition holds only at exactly two intents.
        until("the tab's login and the list's login", () -> {
            for (Intent next; (next = nextStarted()) != null; ) {
                logins.add(next);
            }
            return logins.size() == 2;
        });
        // The "Identify" extra sets the list's own login apart from the tab's; that one is left
        // with back before the other is used.
        assertTrue(logins.get(1).hasExtra("Identify"));
        open(LoginActivity.class, logins.get(1)).onBackPressed();

        LoginActivity login = open(LoginActivity.class, logins.get(0));
        type(login, R.id.txt_account, DEMO_MOBILE);
        type(login, R.id.txt_password, "123456");
        tap(login, R.id.btn_login);
        until("the login screen closes", login::isFinishing);
        // MainActivity hosts its tabs through a LocalActivityManager, and after the login the
        // current one is the order list.
        MyOrderListActivity orders = (MyOrderListActivity) main.getLocalActivityManager().getCurrentActivity();
        PullToRefreshListView list = orders.findViewById(R.id.my_order_listview);
        // Making the header visible plays the pull to refresh; the wait ends once the list stops
        // refreshing.
        list.setHeaderVisible(true);
        until("the list has loaded", () -> !list.isRefreshing());
        // The empty view's no-orders text shows the load returned an empty list after the login.
        assertEquals(orders.getString(R.string.my_order_no_data),
                ((TextView) list.getRefreshableView().getEmptyView().findViewById(R.id.tv_no_data)).getText().toString());
    }
}

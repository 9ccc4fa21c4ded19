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

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.user.MyPaiduiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        LoginActivity login = open(LoginActivity.class, toLogin);

        type(login, R.id.txt_account, DEMO_MOBILE);
        type(login, R.id.txt_password, "654321");
        tap(login, R.id.btn_login);
        until("the server's message", () -> "Wrong account or password.".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.hasUser());

        type(login, R.id.txt_password, "123456");
        tap(login, R.id.btn_login);
        until("the login screen closes", login::isFinishing);
        assertEquals(AccountSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the session is kept: the user, and the mobile the login screen offers next time
        assertTrue(UserManager.isLoggedIn());
        assertEquals(DEMO_MOBILE, UserManager.getCurrentUser().UserInfo.Mobile);
        assertEquals(DEMO_MOBILE, RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.mobile",
                Context.MODE_PRIVATE).getString("com.rallefen.system.mobile", ""));
    }

    @Test
    public void theOrderTabsLoginChecksTheAccountBeforeAskingAndOffersTheSettings() throws Exception {
        // as MainActivity opens it when the Order tab is chosen without a user
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("KEY_IS_NEED_SETTING", true);
        LoginActivity login = open(LoginActivity.class, intent);

        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_error_tip_account_isnull), toast());
        type(login, R.id.txt_account, "demo");
        type(login, R.id.txt_password, "123456");
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_error_tip_acount_isnottel), toast());

        assertTrue(login.findViewById(R.id.tv_title_with_right).getWidth() > 0);
        tap(login, R.id.title_with_back_title_btn_right);
        assertEquals(SystemSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserManager.hasUser());
    }
}

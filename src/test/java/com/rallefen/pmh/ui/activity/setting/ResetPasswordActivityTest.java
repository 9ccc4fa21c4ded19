/*
 * Resets the demo user's password from the login screen's forgotten-password link.
 * ResetPasswordActivity asks for a code and checks it with the server, then SetPasswordActivity
 * takes the new password, started with the mobile in its "telphone" extra. The server refuses a
 * wrong code with a message shown as a toast. The second screen refuses a badly formed or
 * unmatched password before sending it. A final pair of logins shows the new password works and
 * the old one no longer does.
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

import android.content.Intent;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;
import unnamed.SmsCountdown;
import unnamed.UserService;

/** A forgotten password: the code the server sends to the mobile, then SetPasswordActivity sets a new one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResetPasswordActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theCodeSentToTheMobileLetsANewPasswordBeSetThatTheScreenChecksFirst() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.txt_getpwd);
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, nextStarted());
        type(reset, R.id.edt_telphone_input, DEMO_MOBILE);
        tap(reset, R.id.btn_get_verify_code);
        until("the code is sent", SmsCountdown::isRunning);
        // Picks a code sure to differ from the real one: "0000", unless that is the real code, in
        // which case "1111".
        type(reset, R.id.edt_enter_verify_code, "0000".equals(ApiServer.verifyCode(DEMO_MOBILE)) ? "1111" : "0000");
        tap(reset, R.id.title_with_back_title_btn_right);
        // The refusal comes from the server, so the test waits for its message rather than a local
        // tip.
        until("a wrong code is refused", () -> "The verification code is wrong or has expired.".equals(toast()));

        type(reset, R.id.edt_enter_verify_code, ApiServer.verifyCode(DEMO_MOBILE));
        tap(reset, R.id.title_with_back_title_btn_right);
        Intent[] next = new Intent[1];
        // The next screen starts only after the server accepts the code, so nextStarted is polled
        // and its result kept in an array the lambda can write.
        until("the next step opens", () -> (next[0] = nextStarted()) != null);
        assertEquals(DEMO_MOBILE, next[0].getStringExtra("telphone"));
        SetPasswordActivity set = open(SetPasswordActivity.class, next[0]);

        // the rules the screen checks before it sends anything
        type(set, R.id.et_set_password, "new pass");
        type(set, R.id.et_set_password_confirm, "new pass");
        tap(set, R.id.title_with_back_title_btn_right);
        assertEquals(set.getString(R.string.login_error_tip_passwrod_style_error), toast());
        type(set, R.id.et_set_password, "newpass_1");
        type(set, R.id.et_set_password_confirm, "newpass_2");
        tap(set, R.id.title_with_back_title_btn_right);
        assertEquals(set.getString(R.string.login_error_tip_password_noteq), toast());
        assertFalse(set.isFinishing());

        type(set, R.id.et_set_password_confirm, "newpass_1");
        tap(set, R.id.title_with_back_title_btn_right);
        until("the password is set", set::isFinishing);
        assertEquals("1", UserService.getInstance().login(DEMO_MOBILE, "newpass_1").status);
        // "0" is the refused status: the old password no longer works after the reset.
        assertEquals("0", UserService.getInstance().login(DEMO_MOBILE, "123456").status);
    }
}

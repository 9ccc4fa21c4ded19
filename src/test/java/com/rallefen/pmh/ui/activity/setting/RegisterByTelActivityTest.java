/*
 * Registers a mobile number through RegisterByTelActivity and its second step,
 * RegisterByTelSetInfoActivity, reading each code from ApiServer.verifyCode instead of an SMS. The
 * first test goes from the login screen's register link through the code request. It checks the
 * result code, the current user and a fresh login with the new password. The second opens the
 * second step directly after asking for a code and checks the mismatch tip before the save. The
 * last two cover the countdown on the code button and the refusal of an empty or short number.
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;
import unnamed.SmsCountdown;
import unnamed.UserManager;
import unnamed.UserService;

/** Registration by mobile and the code the server sends (the server replacement's code stands in for the SMS). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterByTelActivityTest {
    /**
     * Eleven digits; the short-number test uses only its first seven.
     */
    private static final String MOBILE = "13912345678";

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aNewUserRegistersWithTheCodeAndIsLoggedIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_register);
        Intent toRegister = nextStarted();
        assertEquals(RegisterByTelActivity.class.getName(), toRegister.getComponent().getClassName());
        RegisterByTelActivity register = open(RegisterByTelActivity.class, toRegister);

        type(register, R.id.edt_telphone_input, MOBILE);
        tap(register, R.id.btn_get_verify_code);
        // The countdown is waited for before the code is read, so verifyCode is only asked after
        // the request has gone out.
        until("the code is sent", SmsCountdown::isRunning);
        type(register, R.id.edt_enter_verify_code, ApiServer.verifyCode(MOBILE));
        type(register, R.id.et_register_password, "secret1");
        tap(register, R.id.btn_register);
        until("the registration screen closes", register::isFinishing);

        // RESULT_OK tells the login screen that opened this one that registration succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(MOBILE, UserManager.getCurrentUser().UserInfo.Mobile);
        // Status "1" is the success value; a login refused elsewhere in these tests returns "0".
        assertEquals("1", UserService.getInstance().login(MOBILE, "secret1").status);
    }

    @Test
    public void theSecondStepSetsTheAccountAndPasswordForTheCheckedMobile() throws Exception {
        // The second step needs a code already issued for the mobile, so one is requested through
        // UserService first.
        assertEquals("1", UserService.getInstance().getResetVerifyCode(MOBILE, "1").status);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterByTelSetInfoActivity.class);
        intent.putExtra("telphone", MOBILE);
        intent.putExtra("verifycode", ApiServer.verifyCode(MOBILE));
        RegisterByTelSetInfoActivity info = open(RegisterByTelSetInfoActivity.class, intent);
        type(info, R.id.txt_register_password, "secret1");
        type(info, R.id.txt_register_password_comfirm, "secret2");
        type(info, R.id.txt_account, "newcomer");
        tap(info, R.id.title_with_back_title_btn_right);
        // The confirmation differs from the password, so the mismatch tip shows at once and the
        // screen sends nothing.
        assertEquals(info.getString(R.string.login_error_tip_password_noteq), toast());

        type(info, R.id.txt_register_password_comfirm, "secret1");
        tap(info, R.id.title_with_back_title_btn_right);
        until("the registration screen closes", info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("1", UserService.getInstance().login("newcomer", "secret1").status);
        assertEquals(MOBILE, UserManager.getCurrentUser().UserInfo.Mobile);
    }

    @Test
    public void theCodeButtonCountsDownOnEveryRegistrationScreenUntilTheTimeIsUp() throws Exception {
        RegisterByTelActivity register = open(RegisterByTelActivity.class);
        Button button = (Button) register.findViewById(R.id.btn_get_verify_code);
        type(register, R.id.edt_telphone_input, MOBILE);
        tap(register, R.id.btn_get_verify_code);
        // The button text starts at 60 when the countdown begins, and the button stays disabled
        // while it runs.
        until("the countdown starts", () -> button.getText().toString().startsWith("60"));
        assertFalse(button.isEnabled());

        // a screen opened meanwhile shares the countdown, so no second code can be asked for
        Button again = (Button) open(RegisterByTelActivity.class).findViewById(R.id.btn_get_verify_code);
        assertFalse(again.isEnabled());
        until("a second has passed", () -> again.getText().toString().startsWith("59"));
    }

    @Test
    public void anEmptyOrShortMobileNumberAsksForNoCode() throws Exception {
        RegisterByTelActivity register = open(RegisterByTelActivity.class);
        tap(register, R.id.btn_get_verify_code);
        assertEquals(register.getString(R.string.login_error_tip_mobile_error), toast());
        // Seven digits are refused with the same tip as an empty field; the null code and the
        // still-enabled button show nothing was requested and no countdown began.
        type(register, R.id.edt_telphone_input, "1391234");
        tap(register, R.id.btn_get_verify_code);
        assertEquals(register.getString(R.string.login_error_tip_mobile_error), toast());
        assertNull(ApiServer.verifyCode("1391234"));
        assertTrue(register.findViewById(R.id.btn_get_verify_code).isEnabled());
    }
}

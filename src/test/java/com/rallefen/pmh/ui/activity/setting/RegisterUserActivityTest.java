/*
 * Registers a user name and password through RegisterUserActivity, first with the agreement box
 * cleared and then with it checked. With the box cleared, the screen answers at once with the
 * agreement tip and stays open. Once checked, the same tap closes the screen with RESULT_OK, and a
 * login through UserService with the new pair returns "1".
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.UserService;

/** Registration by user name and password, once the user agreement is accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterUserActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aUserNameIsRegisteredOnceTheAgreementIsAccepted() throws Exception {
        RegisterUserActivity register = open(RegisterUserActivity.class);
        type(register, R.id.et_register_account, "gourmet");
        type(register, R.id.et_register_password, "secret1");
        type(register, R.id.et_register_password_comfirm, "secret1");
        ((CheckBox) register.findViewById(R.id.chk_register_user_agreement)).setChecked(false);
        tap(register, R.id.title_with_back_title_btn_right);
        // The tip is asserted without a wait, since the agreement is checked before anything is
        // sent.
        assertEquals(register.getString(R.string.login_error_tip_agreement_error), toast());
        assertFalse(register.isFinishing());

        ((CheckBox) register.findViewById(R.id.chk_register_user_agreement)).setChecked(true);
        tap(register, R.id.title_with_back_title_btn_right);
        // The registration finishes only after the server answers, so the test waits for the
        // screen to close.
        until("the registration screen closes", register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Logging in with the new pair is what shows the account exists on the server.
        assertEquals("1", UserService.getInstance().login("gourmet", "secret1").status);
    }
}

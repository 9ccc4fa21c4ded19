/*
 * Tests changing the demo user's account name through the screen and then logging in with the new
 * name. A name under four characters is refused with a toast and the screen stays open. A valid
 * name is sent to the server, the screen finishes, and the current user's stored account takes the
 * new name.
 */
package com.rallefen.pmh.ui.activity.user;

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
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.UserService;

/** The user name: at least 4 characters, and taken by no one else at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChangeUserNameActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theNewNameIsCheckedAndThenUsedToLogIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeUserNameActivity.class);
        // The current account is handed in under "UserAccount" as the name being changed.
        intent.putExtra("UserAccount", "demo");
        ChangeUserNameActivity name = open(ChangeUserNameActivity.class, intent);
        // "abc" has three characters, one short of the minimum of four, so the save must be
        // refused before any request is made.
        type(name, R.id.edt_user_name, "abc");
        tap(name, R.id.title_with_back_title_btn_right);
        assertEquals(name.getString(R.string.change_user_name_description), toast());
        // The refusal keeps the screen open, with the typed name still there to correct.
        assertFalse(name.isFinishing());

        // The ten characters of "gourmet_li" pass the length rule, and the server must also find
        // no other user with this name.
        type(name, R.id.edt_user_name, "gourmet_li");
        tap(name, R.id.title_with_back_title_btn_right);
        // The screen finishes only after the server's answer, so the test polls for it instead of
        // asserting at once.
        until("the name is changed", name::isFinishing);
        assertEquals("gourmet_li", UserService.getInstance().getCurrentUser().UserInfo.UserAccount);
        // The same password is used as before, since only the account name has changed.
        assertEquals("1", UserService.getInstance().login("gourmet_li", "123456").status);
    }
}

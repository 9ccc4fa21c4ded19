/*
 * Covers AboutActivity's hidden taps and SystemChangeActivity, the screen where the API base URL
 * is picked. Five taps on the icon open the switch screen, where a preset fills the URL field. A
 * typed URL is then saved to the "api_root_url" preference and LoadingActivity is started. After
 * that, ServerApiUrls builds URLs on the new base and a login through it succeeds. Ten taps on the
 * page's foot set PDWApplicationBase.requestHeaderTest to "1", and the call-us row opens a dialog
 * whose button carries the service number.
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.DEMO_MOBILE;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import unnamed.IdcApiConfig;
import unnamed.ServerApiUrls;
import unnamed.UserService;

/** The About page's hidden taps, and the API environment switch they open: the setting that points the app at a server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemChangeActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void anAddressChosenAndTypedIsStoredAndUsedAfterTheRestart() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // The icon must have been laid out with a width before the taps mean anything.
        assertTrue(about.findViewById(R.id.iv_about_us_img_icon).getWidth() > 0);
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.iv_about_us_img_icon).performClick();
        }
        SystemChangeActivity change = open(SystemChangeActivity.class, nextStarted());
        assertNotNull(((ImageButton) change.findViewById(R.id.ibtn_system_change_clear_url)).getDrawable());
        ListView list = (ListView) change.findViewById(R.id.lv_system_change_url);
        assertEquals(4, list.getAdapter().getCount()); // the three presets and the one in use
        // performItemClick with a null view passes only position and id to the listener; position
        // 0 is the first preset, whose base URL fills the field.
        list.performItemClick(null, 0, 0);
        EditText api = (EditText) change.findViewById(R.id.edt_api_url_input);
        assertEquals(new IdcApiConfig().getBaseUrl(), api.getText().toString());
        list.performItemClick(null, 3, 3);

        // The port is the one AccountJobs serves on, so the login at the end goes through the
        // newly set base URL.
        String here = "http://localhost:" + AccountJobs.port + "/";
        type(change, R.id.edt_api_url_input, here);
        tap(change, R.id.btn_ensure_api_input);
        // Saving the URL restarts the app through LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(here, RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.config", 0)
                .getString("api_root_url", ""));
        assertTrue(ServerApiUrls.getApiUrl("User/DoLogin").startsWith(here));
        assertEquals("1", UserService.getInstance().login(DEMO_MOBILE, "123456").status);
    }

    @Test
    public void tenTapsOnTheAboutPagesFootAskForTheTestHeader() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // Cleared first, so the assertions below see only what the taps set.
        PDWApplicationBase.requestHeaderTest = null;
        about.sendBroadcast(new android.content.Intent("action_request_header_test")); // as another app can; it is not heard
        // Nine taps leave the value null and the tenth sets it; the main looper is idled after
        // each batch so the effects of the taps have run before the check.
        for (int i = 0; i < 9; i++) {
            about.findViewById(R.id.rl_bottom_tap).performClick();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(PDWApplicationBase.requestHeaderTest);
        about.findViewById(R.id.rl_bottom_tap).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1", PDWApplicationBase.requestHeaderTest);
    }

    @Test
    public void theAboutPagesCallUsRowOffersTheServiceNumber() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // A positive height shows the row is really on screen before it is tapped.
        assertTrue(about.findViewById(R.id.ll_about_call_us_tel).getHeight() > 0);
        about.findViewById(R.id.ll_about_call_us_tel).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        // The button text is the call prompt followed by the service number, joined with nothing
        // in between.
        assertEquals(about.getString(R.string.to_server_tel) + about.getString(R.string.text_server_tel),
                ((Button) call.findViewById(R.id.btn_dialog_menu)).getText().toString());
    }
}

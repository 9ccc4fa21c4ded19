/*
 * Drives the account page of the demo user against the local server. Each test taps a row, which
 * waits 1.1 s first, and opens the started screen from nextStarted. Results are fed back with
 * receiveResult, and until runs the main looper while background requests finish. server() then
 * reads the user back from the server, so each change is checked where it is stored, not just on
 * screen. stop also ends the SMS countdown that the mobile test starts.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.user.ClipPictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
import unnamed.UserService;

/** The account page of the My tab: the real name and the avatar (gallery, crop, upload) reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountSettingActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theRealNameIsChangedAtTheServerAndShown() throws Exception {
        AccountSettingActivity account = open(AccountSettingActivity.class);
        assertEquals(DEMO_MOBILE, text(account, R.id.tv_change_bound_telephone_info));
        tap(account, R.id.layout_change_name);
        Intent toEdit = nextStarted();
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, toEdit);
        type(edit, R.id.edt_edit_realname, "LiLei");
        tap(edit, R.id.title_with_back_title_btn_right);
        // until idles the main looper for up to 20 s; the edit screen finishing means the save
        // request came back.
        until("the name is saved", edit::isFinishing);

        // The edit screen's result is handed back under the intent that started it, as the system
        // would on return.
        shadowOf(account).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("LiLei", text(account, R.id.tv_change_name_info));
        // The name is read back from the server, not from the screen.
        assertEquals("LiLei", server().UserInfo.RealName);
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        AccountSettingActivity account = open(AccountSettingActivity.class);
        tap(account, R.id.my_paidui_user_icon_setting);
        // The avatar row opens a popup; it is taken from the application's shadow and its gallery
        // button is pressed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_head_image_pick).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery's answer is a file URI for a generated picture, returned with RESULT_OK.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent toClip = nextStarted();
        ClipPictureActivity clip = open(ClipPictureActivity.class, toClip);
        // Confirming the crop must end with RESULT_OK; its result intent is then passed back to
        // the account page.
        tap(clip, R.id.sure);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        shadowOf(account).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // The upload runs in the background, so the test waits until the success string appears as
        // the latest toast.
        until("the upload ends", () -> account.getString(R.string.my_paidui_user_image_upload_success).equals(toast()));
        assertFalse(server().UserInfo.UserImage.isEmpty());
    }

    @Test
    public void anotherMobileIsBoundWithTheCodeSentToIt() throws Exception {
        AccountSettingActivity account = open(AccountSettingActivity.class);
        tap(account, R.id.layout_change_bound_telephone_number);
        ChangeBindMobileActivity bind = open(ChangeBindMobileActivity.class, nextStarted());
        type(bind, R.id.edt_telphone_input, "13700000001");
        tap(bind, R.id.btn_get_verify_code);
        // The countdown running shows the code request went through; ApiServer.verifyCode then
        // gives the code issued to that mobile.
        until("the code is sent", SmsCountdown::isRunning);
        type(bind, R.id.edt_enter_verify_code, ApiServer.verifyCode("13700000001"));
        tap(bind, R.id.title_with_back_title_btn_right);
        until("the mobile is bound", bind::isFinishing);

        assertEquals("13700000001", server().UserInfo.Mobile);
        // Both the server and the app's current user must now hold the new mobile.
        assertEquals("13700000001", UserService.getInstance().getCurrentUser().UserInfo.Mobile);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the user from the server; asserting non-null makes a failed fetch fail here instead
     * of as a NullPointerException later.
     */
    private static UserViewModel server() {
        UserViewModel user = (UserViewModel) UserService.getInstance().fetchUserInfo().data;
        assertNotNull(user);
        return user;
    }

    /**
     * Writes a 400 × 400 red PNG to the cache directory for the gallery result; PNG is lossless,
     * so the quality 100 has no effect.
     */
    private static File picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void thePasswordRowShowsAndOpensSetPassword() throws Exception {
        AccountSettingActivity account = open(AccountSettingActivity.class);
        View row = account.findViewById(R.id.layout_change_password);
        // A non-zero height shows the row is laid out and visible, not hidden.
        assertTrue(row.getHeight() > 0);
        tap(account, R.id.layout_change_password);
        assertEquals(SetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSexIsChangedByTappingItsRow() throws Exception {
        AccountSettingActivity account = open(AccountSettingActivity.class);
        tap(account, R.id.layout_change_sex);
        EditUserInfoActivity edit = open(EditUserInfoActivity.class, nextStarted());
        assertTrue(edit.findViewById(R.id.layout_change_female).getHeight() > 0);
        tap(edit, R.id.layout_change_female);
        tap(edit, R.id.title_with_back_title_btn_right);
        until("the sex is saved", edit::isFinishing);
        // Choosing female is stored at the server as sex 0.
        assertEquals(0, (int) server().UserInfo.Sex);
    }
}

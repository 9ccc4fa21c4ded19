/*
 * Robolectric tests that drive the settings screen through its views and check what each action
 * leaves behind in shared preferences, the shadow alarm manager, the temp directory, the user
 * session and the screens it starts. Every test runs between AccountJobs.start and
 * AccountJobs.stop. Helpers from AccountJobs open activities, tap views, read the latest toast and
 * poll with until for work that finishes later. The reminder test first stores an alarm row, then
 * flips the switch with touch events built by slide, and reads the results back through config and
 * remindsAt. Tests that move to another page build it from the intent that nextStarted returns.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.framework.business.model.AppInfo;
import com.rallefen.framework.widget.wheelview.WheelView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.datamodel.AlarmDataModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AlarmDataAccess;
import unnamed.AlarmReminderTest;
import unnamed.ConfigKeys;
import unnamed.DeviceUtils;
import unnamed.PreferenceUtil;
import unnamed.UserManager;
import unnamed.UserService;

/**
 * The settings page: the arrival reminder and its minutes are kept and set, move or cancel the stored reminders;
 * logout ends the session here and at the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemSettingActivityTest {

    @Before
    public void start() throws Exception {
        // Shared per-test setup; stop below undoes it after each test, whether the test passed or
        // failed.
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theArrivalReminderIsSwitchedOnAndItsMinutesKept() throws Exception {
        AlarmReminderTest.newProcess();
        AlarmDataModel booked = new AlarmDataModel(); // the reminder row of a booking
        // Id, type and a booking time of tomorrow 19:00:00 make up the row that the reminder is
        // scheduled from once the switch is on.
        booked.AlarmID = 4321;
        booked.AlarmType = "1";
        booked.OrderTime = AlarmReminderTest.tomorrowAt(19, 0, 0);
        AlarmDataAccess.getInstance().saveAlarm(booked);
        // Base for the expected triggers: each one is arrive minus minutes × 60000, so 20 minutes
        // gives arrive − 1,200,000.
        long arrive = AlarmReminderTest.millis(booked.OrderTime);
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        View remind = settings.findViewById(R.id.set_remind_layout);
        // The minutes row stays hidden while the reminder is off.
        assertEquals(View.GONE, remind.getVisibility());
        // A drag from x 0 to x 1000 moves the switch to the right, which turns the reminder on.
        slide(settings.findViewById(R.id.arrive_shop_remind_slip_btn_right), 1000);
        assertTrue(config().getBoolean(ConfigKeys.systemConfigIsOpenArriveTimeRemain, false));
        assertEquals(View.VISIBLE, remind.getVisibility());
        // With no minutes chosen yet, the reminder is scheduled 20 minutes ahead; until polls
        // because the alarm is set after the tap returns.
        until("the booking's reminder is set 20 minutes ahead", () -> remindsAt(arrive - 20 * 60000));

        tap(settings, R.id.set_remind_layout);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView minutes = (WheelView) popup.getContentView().findViewById(R.id.wv_minute_wheelview);
        // The wheel's index is the minutes minus one: item 19 is 20 minutes, so setting item 29
        // below picks 30.
        assertEquals(19, minutes.getCurrentItem()); // the 20 minutes kept before
        minutes.setCurrentItem(29);
        popup.getContentView().findViewById(R.id.btn_remind_time_ensure).performClick();
        // The choice is saved as the string "30", and the row's label shows the same value.
        assertEquals("30", config().getString(ConfigKeys.systemConfigArriveTimeRemain, ""));
        assertEquals("30", ((TextView) settings.findViewById(R.id.tv_set_remind_time)).getText().toString());
        until("the reminder moves to 30 minutes ahead", () -> remindsAt(arrive - 30 * 60000));

        // A drag from 1000 back to 0 turns the reminder off, and every scheduled alarm must then
        // be gone.
        slide(settings.findViewById(R.id.arrive_shop_remind_slip_btn_right), 0);
        assertFalse(config().getBoolean(ConfigKeys.systemConfigIsOpenArriveTimeRemain, true));
        until("the reminder is cancelled", () -> AlarmReminderTest.alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * True only when exactly one alarm is scheduled and its trigger lies within 3 seconds of time
     * on either side.
     */
    private static boolean remindsAt(long time) {
        List<ShadowAlarmManager.ScheduledAlarm> set = AlarmReminderTest.alarms().getScheduledAlarms();
        return set.size() == 1 && Math.abs(set.get(0).triggerAtTime - time) < 3000;
    }

    @Test
    public void theCacheRowShowsTheCacheSizeAndClearingEmptiesTheCache() throws Exception {
        // A 3000-byte file in the temp directory gives the cache a size greater than zero, which
        // Formatter shows in kB.
        File page = new File(DeviceUtils.getTempDir(), "page.tmp");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[3000]);
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        TextView size = (TextView) settings.findViewById(R.id.more_clear_cache).findViewById(R.id.tv_info);
        // The label shows the three_dot text until the size has been computed, so a different text
        // means the size is in.
        until("the size is read", () -> !settings.getString(R.string.three_dot).equals(size.getText().toString()));
        // Digits with dot or comma separators cover the number formats of different locales.
        assertTrue(size.getText().toString().matches("[0-9.,]+ kB"));
        tap(settings, R.id.more_clear_cache);
        until("the cache is cleared", () -> settings.getString(R.string.more_system_setting_clear_cache_success).equals(toast()));
        assertFalse(page.exists());
        // After clearing, the label is the formatted size of 0 bytes.
        assertEquals(Formatter.formatFileSize(settings, 0), size.getText().toString());
    }

    @Test
    public void withNobodyLoggedInLogoutIsNotShown() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        // No login happens in this test, so the logout button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_account_logout).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedWithLabelledButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package info now reports version 3.21 before the screen opens, so the update check
        // compares the server's version against that.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.21";
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        tap(settings, R.id.more_version_update);
        // This waits for a dialog that holds the update button, not just for any dialog to be the
        // latest.
        until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_new_version_update_pdw_update) != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.more_check_newversion_btn_must_update),
                ((TextView) upgrade.findViewById(R.id.btn_new_version_update_pdw_update)).getText().toString());
        assertEquals(app.getString(R.string.more_check_newversion_btn_must_update_later),
                ((TextView) upgrade.findViewById(R.id.btn_new_version_update_pdw_update_later)).getText().toString());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        // Status "1" means the login succeeded; the session exists before the screen opens, so the
        // logout button is shown.
        assertEquals("1", UserService.getInstance().login(DEMO_MOBILE, "123456").status);
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        tap(settings, R.id.btn_account_logout);
        // Logout asks first; only the dialog's confirm button ends the session.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_layout_sure).performClick();

        assertTrue(settings.isFinishing());
        assertFalse(UserManager.isLoggedIn());
        assertFalse(UserManager.hasUser());
        // The server side is polled until fetching the user's info no longer succeeds.
        until("no session is left", () -> !"1".equals(UserService.getInstance().fetchUserInfo().status));
        // the mobile stays offered for the next login
        assertEquals(DEMO_MOBILE, PreferenceUtil.getString(settings, "com.rallefen.system.mobile", "com.rallefen.system.mobile"));
    }

    @Test
    public void feedbackIsSentFromTheSettingsButNotEmpty() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        tap(settings, R.id.more_advice_feedback);
        // The intent started by the tap is used to build the feedback screen.
        FeedbackActivity feedback = open(FeedbackActivity.class, nextStarted());
        // Sending with an empty text only shows a toast and keeps the screen open.
        tap(feedback, R.id.title_with_back_title_btn_right);
        assertEquals(feedback.getString(R.string.more_advice_enter_no_msg_prompt), toast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_more_advice_content, "The booking page could show the opening hours.");
        tap(feedback, R.id.title_with_back_title_btn_right);
        // With text entered, the screen finishes itself once the send completes.
        until("the feedback is sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.more_advice_feedback_send_success_dlg_message), toast());
    }

    @Test
    public void theMakersOtherAppsAreListed() throws Exception {
        SystemSettingActivity settings = open(SystemSettingActivity.class);
        tap(settings, R.id.more_apps);
        // The apps screen is built from the intent that the tap started.
        MoreApplicationsActivity apps = open(MoreApplicationsActivity.class, nextStarted());
        GridView grid = (GridView) apps.findViewById(R.id.more_applications_grid);
        until("the apps are listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount()); // not this app itself
        assertEquals("PMH Coupons", ((AppInfo) grid.getAdapter().getItem(0)).AppName);
    }

    /**
     * The preferences file that the screen writes its switch and minutes to; mode 0 is
     * MODE_PRIVATE.
     */
    private static android.content.SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.rallefen.system.config", 0);
    }

    /** Slides the switch from its left edge to x and lets go. */
    private static void slide(View slipButton, float x) {
        // Both events share the same down time; the release comes 100 ms after the press.
        long t = SystemClock.uptimeMillis();
        // The press starts at 1000 when the target is 0 and at 0 otherwise, so each call drags
        // across the full width; y is 5 and there are no meta keys.
        slipButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x == 0 ? 1000 : 0, 5, 0));
        slipButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
    }
}

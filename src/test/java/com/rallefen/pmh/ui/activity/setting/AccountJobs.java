package com.rallefen.pmh.ui.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.rallefen.pmh.AppStart;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import unnamed.DefaultHttpEngine;
import unnamed.HttpClientUtil;
import unnamed.SmsCountdown;
import unnamed.UserDataAccess;
import unnamed.UserManager;
import unnamed.UserService;

/** What the account tests share: the server replacement the app points at, and driving the screens. */
public final class AccountJobs {
    public static final String DEMO_MOBILE = "13800000000";
    public static int port;

    public static void start() throws Exception {
        port = ApiServer.start(0);
        AppStart.storeApiRoot("http://127.0.0.1:" + port + "/");
        RuntimeEnvironment.getApplication();
        // a new process: nobody logged in, and no singleton still bound to an earlier test's application
        UserManager.setLoggedIn(false);
        forget(UserDataAccess.class, "sInstance");
        forget(UserService.class, "instance");
        forget(UserService.class, "userManager");
    }

    /** Starts as above, over the app's own HTTP engine, with the demo user logged in. */
    public static void startAsDemoUser() throws Exception {
        start();
        HttpClientUtil.engine = new DefaultHttpEngine();
        assertEquals("1", UserService.getInstance().login(DEMO_MOBILE, "123456").status);
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void stop() {
        SmsCountdown.stop();
        ApiServer.stop();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view (after the screens' 1 s double-tap guard has passed). */
    public static void tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(1100);
        screen.findViewById(id).performClick();
    }

    /** Runs the main looper until the condition holds (background requests end on it). */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never: " + what);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

/*
 * Runs the app's user service and HTTP helper under Robolectric against an ApiServer that each
 * test starts on a free loopback port. Before each test, the server's address is stored as the API
 * root, the application is created, and HttpClientUtil gets a new DefaultHttpEngine. After each
 * test, the server is stopped, so the next test starts against freshly loaded server data. The
 * assertions read ApiResponse.status: "1" for success, "0" for a refusal whose message is in data,
 * "3" when no user is logged in, and "100" once the engine finds no network.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.library.PMHApplication;
import com.rallefen.pmh.model.viewmodel.UserViewModel;
import com.rallefen.pmh.ui.activity.setting.LoginActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import server.ApiServer;

/**
 * The service classes against the server replacement, which the stored API base URL points at.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserServiceNetworkTest {
    private String root;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick any free port and return it. The root ends in "/" so that
        // paths such as "User/GetUserInfo" can be appended directly, as the first test checks.
        root = "http://127.0.0.1:" + ApiServer.start(0) + "/";
        // With lazy application loading, the application is only created by the getApplication
        // call below. Storing the root first means the address is already saved when the app
        // starts, which is what the first test's URL check relies on.
        AppStart.storeApiRoot(root);
        RuntimeEnvironment.getApplication();
        HttpClientUtil.engine = new DefaultHttpEngine();
    }

    @After
    public void stop() {
        // Frees the port and drops whatever the requests changed in the server's memory.
        ApiServer.stop();
    }

    @Test
    public void theStoredUrlSurvivesTheStartAndTheLoginSessionCarriesToLaterCalls() {
        assertEquals(root + "User/GetUserInfo", ServerApiUrls.getApiUrl("User/GetUserInfo"));
        // Before any login there is no session, so this fetch is answered with status "3".
        assertEquals("3", UserService.getInstance().fetchUserInfo().status);

        ApiResponse login = UserService.getInstance().login("demo", "123456");
        assertEquals("1", login.status);
        assertTrue(HttpClientUtil.fetchText(UserService.getInstance().getHostName()).contains("="));

        ApiResponse info = UserService.getInstance().fetchUserInfo();
        assertEquals("1", info.status);
        // data arrives as a parsed UserViewModel rather than raw JSON, so the nested UserInfo
        // values from the server's data can be compared directly.
        UserViewModel user = (UserViewModel) info.data;
        assertEquals("13800000000", user.UserInfo.Mobile);
        assertEquals(Integer.valueOf(500), user.UserInfo.CurrentPoint);
    }

    @Test
    public void aUrlSavedAsTheSettingsScreenSavesItIsTheOneUsedAfterTheNextStart() {
        OtherApiConfig config = new OtherApiConfig();
        config.setApiUrl(root + "other/");
        config.setStatUrl(root);
        ConfigHolder.setConfig(new ApiConfigSelector(config));
        PMHApplication.getInstance().checkSession();
        // The base set through ApiConfigSelector replaces the stored root once checkSession has
        // run. buildApiUrl then puts "v3.22/" between that base and the path, giving root +
        // "other/v3.22/Sys/CheckVersion".
        assertEquals(root + "other/Sys/GetHomeData", ServerApiUrls.getApiUrl("Sys/GetHomeData"));
        assertEquals(root + "other/v3.22/Sys/CheckVersion", ApiUrlBuilder.buildApiUrl("Sys/CheckVersion"));
    }

    @Test
    public void aRefusedLoginBringsTheServersMessage() {
        ApiResponse login = UserService.getInstance().login("demo", "wrong");
        assertEquals("0", login.status);
        // On a refusal, data holds the server's message text instead of a model.
        assertEquals("Wrong account or password.", login.data);
    }

    @Test
    public void status3SendsTheUserToLoginAndTheCallRunsAgainAfterIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 counts onAsyncRun, slot 1 onSuccess and slot 2 onError. An array lets the
        // anonymous listener update the counts from the task's thread.
        final int[] calls = new int[3];
        PushResultListener listener = new PushResultListener() {
            public ItemData onAsyncRun() {
                calls[0]++;
                return UserService.getInstance().fetchUserInfo();
            }

            public void onSuccess(ItemData result) {
                calls[1]++;
            }

            public void onError(ItemData result) {
                calls[2]++;
            }
        };
        new AsyncTaskRunner().execute(screen, listener);
        Intent next = waitForStartedActivity(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The status "3" answer opens LoginActivity and fires neither callback.
        assertEquals(0, calls[1] + calls[2]);

        assertEquals("1", UserService.getInstance().login("demo", "123456").status);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsManager.getInstance().finishLogin(login, next.getStringExtra("Identify"));
        waitFor(calls, 1);
        // Finishing the login with the Identify extra from the login intent reruns the same
        // listener: a second onAsyncRun, which now succeeds.
        assertEquals(2, calls[0]);
        assertEquals(0, calls[2]);

        HttpClientUtil.syncCookies(root, null);
        new AsyncTaskRunner(false).execute(screen, listener);
        // After syncCookies(root, null) and a runner built with false, the call must end in
        // exactly one onError.
        waitFor(calls, 2);
    }

    @Test
    public void withoutANetworkTheEngineThrowsNetworkUnavailable() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the shadowed device report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            HttpClientUtil.postForm(root + "User/DoLogin", new ArrayList<NameValuePair>());
            fail();
        } catch (NetworkUnavailableException expected) {
            assertFalse(HttpClientUtil.enabled);
        }
        // With the engine disabled, login gives status "100" instead of throwing.
        assertEquals("100", UserService.getInstance().login("demo", "123456").status);
    }

    /** A server that takes the connection and never answers ends the call at the socket timeout (30 s). */
    @Test
    public void aServerThatNeverAnswersEndsInNetworkUnavailable() throws Exception {
        // A backlog of 1 on a socket that never accepts lets the client connect, but nothing ever
        // reads the request or answers it.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Exception[] thrown = new Exception[1];
            Thread call = new Thread(() -> {
                try {
                    HttpClientUtil.postForm("http://127.0.0.1:" + stalled.getLocalPort() + "/User/DoLogin", new ArrayList<NameValuePair>());
                } catch (Exception e) {
                    thrown[0] = e;
                }
            });
            // Daemon, so a call that hangs cannot keep the JVM alive. The 45 s join outlasts the
            // 30 s socket timeout; if it expires, thrown[0] is still null and the instanceof check
            // fails.
            call.setDaemon(true);
            call.start();
            call.join(45000);
            assertTrue(thrown[0] instanceof NetworkUnavailableException);
            assertFalse(HttpClientUtil.enabled);
        }
    }

    private static Intent waitForStartedActivity(Activity from) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. Each round idles the main looper, because
        // Robolectric runs the posted result handling only when the test thread idles it.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no screen started");
    }

    private static void waitFor(int[] calls, int index) throws InterruptedException {
        for (int i = 0; i < 200 && calls[index] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Requires exactly one call, so a repeated callback also fails the test.
        assertEquals(1, calls[index]);
    }
}

/*
 * Follows a Weibo sign-in from the login screen to naming a new account. The WebView does not run
 * pages under Robolectric, so the test plays the page's part itself. It makes the authorize
 * request over HTTP, copies the server's cookie into CookieManager under the callback URL, and
 * hands the callback to the WebView's client as if the page had gone there. The client then starts
 * ChangeForThirdUserActivity, where the typed name becomes the current user's account.
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.type;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.UserManager;

/**
 * Sign-in with a third party: the server's sign-in page (a stand-in page of the server replacement) calls back,
 * and a new third-party user then picks a user name in ChangeForThirdUserActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginWeiboActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aNewWeiboUserIsCalledBackAndNamesTheAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.btn_sina_login);
        LoginWeiboActivity weibo = open(LoginWeiboActivity.class, nextStarted());
        WebView web = (WebView) weibo.findViewById(R.id.wv_weibo_login);
        // The last loaded URL is the address the activity asked the WebView to open, so it shows
        // which server page the sign-in starts from.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("User/WeiboAuthorizeRequest"));

        // what the page does when the user authorizes: the server signs in and redirects to the app's callback
        URL authorize = new URL(new URL(page), "SnsAuthorize?WeiboType=1&WeiboAccount=li.weibo");
        HttpURLConnection answer = (HttpURLConnection) authorize.openConnection();
        // Redirects are not followed, so the Location header, the app's callback, can be read
        // rather than fetched; getHeaderField is what opens the connection.
        answer.setInstanceFollowRedirects(false);
        String callback = answer.getHeaderField("Location");
        // The cookie is stored before onPageStarted, so it is already there when the client
        // handles the callback.
        CookieManager.getInstance().setCookie(callback, answer.getHeaderField("Set-Cookie"));
        shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);

        Intent toName = nextStarted();
        assertEquals(ChangeForThirdUserActivity.class.getName(), toName.getComponent().getClassName());
        ChangeForThirdUserActivity name = open(ChangeForThirdUserActivity.class, toName);
        type(name, R.id.et_change_thired_username, "weibo_li");
        tap(name, R.id.title_with_back_title_btn_right);
        until("the account is named", name::isFinishing);
        // The account name now holds what was typed, not whatever the third-party sign-in created.
        assertEquals("weibo_li", UserManager.getCurrentUser().UserInfo.UserAccount);
    }
}

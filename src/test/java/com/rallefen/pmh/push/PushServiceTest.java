package com.rallefen.pmh.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.rallefen.pmh.AppStart;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.MainActivity;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;
import com.rallefen.pmh.ui.activity.user.MyGiftsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import unnamed.GiftExchangeService;

/**
 * The push job: the main screen shows the unread badge and starts PushService, which binds the device, polls the server and shows the user's
 * new message as a notification; tapping the notification opens the screen of its action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushServiceTest {

    @Before
    public void start() throws Exception {
        System.setProperty("pmh.location", "31.2304,121.4737,Shanghai,People's Square");
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aPushedMessageIsNotifiedAndOpensItsScreen() throws Exception {
        // exchanging a gift leaves a pushed message (action 6: my gifts)
        assertEquals("1", GiftExchangeService.exchangeGift("702").status);
        Activity guide = AppStart.follow(AppStart.launch());
        AppStart.finishGuide(guide);
        MainActivity main = (MainActivity) AppStart.follow(guide);
        // the unread message shows as a badge on the My tab (Message/HasNewMessage)
        GridView menu = (GridView) main.findViewById(R.id.gridView_menu);
        AccountJobs.until("the unread badge shows", () -> menu.getChildAt(MainActivity.myTabIndex)
                .findViewById(R.id.message_img).getVisibility() == View.VISIBLE);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.rallefen.pmh.push.start.pushservice", service.getAction());
        Robolectric.buildService(PushService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the first bind runs 5 s after the start, the first poll 5 s after the bind
        long end = System.currentTimeMillis() + 60000;
        while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You exchanged 100 points for Coffee voucher.", shown.tickerText.toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent opened = AccountJobs.nextStarted();
        assertEquals(MyGiftsActivity.class.getName(), opened.getComponent().getClassName());
    }
}

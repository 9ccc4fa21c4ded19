/*
 * Tests the gift detail screen for gift 702 as the demo user. The test waits for the gift's name
 * to appear and taps the exchange row. It then calls the screen's dialog callback directly instead
 * of tapping inside a dialog, and waits for the success toast. The stored user's point balance
 * must then read 400.
 */
package com.rallefen.pmh.ui.activity.user;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.tap;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.toast;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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

import unnamed.UserManager;

/** A gift's detail page: the gift is shown, exchanged with the user's mobile, and the stored balance drops. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GiftDetailActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theGiftIsShownAndExchanged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailActivity.class);
        // The gift is chosen by the "KEY_GIFT_ID" extra, which the screen loads from the server.
        intent.putExtra("KEY_GIFT_ID", "702");
        GiftDetailActivity gift = open(GiftDetailActivity.class, intent);
        TextView name = (TextView) gift.findViewById(R.id.tv_exchange_name);
        // The name appears only once the gift has loaded, so the row is not tapped before then.
        until("the gift is shown", () -> "Coffee voucher".equals(name.getText().toString()));

        // A height above zero shows that the exchange row is laid out and can be tapped.
        assertTrue(gift.findViewById(R.id.rl_exchange).getHeight() > 0);
        tap(gift, R.id.rl_exchange);
        gift.onPositiveClick(4, null, 0); // the dialog's confirm, with the user's mobile filled in
        until("the gift is exchanged", () -> gift.getString(R.string.exchange_success_info).equals(toast()));
        // The balance is read from the locally stored user, so the check holds only if the screen
        // updated it after the exchange.
        assertEquals(400, (int) UserManager.getCurrentUser().UserInfo.CurrentPoint);
    }
}

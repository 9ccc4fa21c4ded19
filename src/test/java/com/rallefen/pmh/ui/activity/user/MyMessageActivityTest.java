/*
 * Checks the message centre end to end for the demo user, with ShadowSandboxAuthority installed as
 * a shadow. The test first exchanges a gift so that a message exists and the new-message flag
 * reads "1". It then opens MyMessageActivity and waits until a message row is listed and the flag
 * reads "0". Next it taps the row, checks which screen starts, and deletes the message through the
 * long-press menu. position() scans the adapter for the first row backed by a MessageViewModel and
 * skips rows of any other kind.
 */
package com.rallefen.pmh.ui.activity.user;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.MessageViewModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GiftExchangeService;
import unnamed.MessageService;

/** The message centre: a message is listed, marked read, opens the screen its action names, and is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyMessageActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aMessageIsReadOpensItsScreenAndIsDeleted() throws Exception {
        // exchanging a gift leaves a message (action 6: my gifts)
        assertEquals("1", GiftExchangeService.exchangeGift("702").status);
        // The flag is "1" before the screen opens; the wait below expects "0", so opening the list
        // is what marks the message read.
        assertEquals("1", MessageService.hasNewMessage().data);

        MyMessageActivity messages = open(MyMessageActivity.class);
        until("the message is listed and read", () -> position(messages) >= 0
                && "0".equals(MessageService.hasNewMessage().data));

        ListView view = listView(messages);
        // The position is read once, after the wait, and is used for both the tap and the long
        // press.
        int at = position(messages);
        view.performItemClick(null, at, 0);
        Intent opened = nextStarted();
        // The gift message's action opens MyGiftsActivity.
        assertEquals(MyGiftsActivity.class.getName(), opened.getComponent().getClassName());

        // The long-click listener is called directly, with no row view, to open the message's menu
        // dialog.
        view.getOnItemLongClickListener().onItemLongClick(view, null, at, 0);
        // The menu button in the latest dialog deletes the message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_menu).performClick();
        until("the message is deleted", () -> position(messages) < 0);
        // Page 1 of the server's message list is empty, so the delete reached the server as well.
        assertTrue(((List<?>) MessageService.getNewMessageList(1).data).isEmpty());
    }

    private static ListView listView(MyMessageActivity messages) {
        return ((PullToRefreshListView) messages.findViewById(R.id.my_meaasge_listview)).getRefreshableView();
    }

    /** The list position of the first message shown, or -1. */
    private static int position(MyMessageActivity messages) {
        ListView view = listView(messages);
        // getCount is read on each pass; an empty adapter skips the loop and returns -1.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (view.getAdapter().getItem(i) instanceof MessageViewModel) {
                return i;
            }
        }
        return -1;
    }
}

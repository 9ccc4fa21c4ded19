/*
 * Checks that a row of the Home list shows its second picture at a real size, and that tapping it
 * starts ShopMemberCardActivity. The rows fill after the data loads, so the test scans the visible
 * rows inside until. It hands the view it finds out through a one-element array, because a lambda
 * can only capture effectively final locals.
 */
package com.rallefen.pmh.ui.activity.setting;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.nextStarted;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.open;
import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowAnimationClock;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.ui.activity.user.ShopMemberCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The Home tab: the home data's rows of one, two or three pictures, each tapped to its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSandboxAuthority.class, ShadowAnimationClock.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomePageListActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void theSecondPictureOfARowShowsAndOpensItsPage() throws Exception {
        HomePageListActivity home = open(HomePageListActivity.class);
        ListView list = home.getPullListView().getRefreshableView();
        // the seed's first row holds two pictures; the second opens the member cards of merchant 201
        View[] second = new View[1];
        // Stops at the first row whose iv_item2 exists and is visible; rows without that view
        // return null and are skipped.
        until("the rows show", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                second[0] = list.getChildAt(i).findViewById(R.id.iv_item2);
                if (second[0] != null && second[0].getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
        // A view can be VISIBLE yet collapsed to zero size, so a positive width and height shows
        // the picture really takes space on screen.
        assertTrue(second[0].getWidth() > 0 && second[0].getHeight() > 0);
        second[0].performClick();
        assertEquals(ShopMemberCardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

/*
 * Tests choosing a table type for a booking at shop 1002, for tomorrow at 19:00. AccountJobs
 * starts and stops the test environment around the test, and the table list loads once the
 * connectivity broadcast has arrived. A tap on the full type is refused with a toast and the
 * screen stays open. A tap on the free type finishes the screen with RESULT_OK and returns the
 * chosen TableTypeModel under "jump_table_type_model".
 */
package com.rallefen.pmh.ui.activity.shop;

import static com.rallefen.pmh.ui.activity.setting.AccountJobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.TableTypeModel;
import com.rallefen.pmh.ui.activity.setting.AccountJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.AlarmReminderTest;

/** Choosing a table type for a booking: a type with a free table is handed back, a full one is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TableTypeListActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.start();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void aTableTypeWithAFreeTableIsChosenAndAFullOneRefused() throws Exception {
        // The arrival time is tomorrow, so the booking is never for a time that has already
        // passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableTypeListActivity.class)
                .putExtra("jump_shop_id", "1002").putExtra("jump_shop_arrive_time", AlarmReminderTest.tomorrowAt(19, 0, 0));
        TableTypeListActivity tables = Robolectric.buildActivity(TableTypeListActivity.class, intent).setup().get();
        // Android's connectivity broadcast is sticky: the screen hears it right after registering, and loads
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ListView list = tables.findViewById(R.id.listview_table_type);
        // Two types are expected: the free one at position 0 and the full one at position 1.
        until("the shop's table types are listed", () -> list.getAdapter().getCount() == 2);
        assertTrue(tables.findViewById(R.id.tv_title_with_right).getWidth() > 0); // the refresh button

        list.performItemClick(null, 1, 1); // "Table for 8", none free
        assertEquals(tables.getString(R.string.has_not_table_type), ShadowToast.getTextOfLatestToast());
        // A refused choice leaves the screen open so that another type can be picked.
        assertFalse(tables.isFinishing());

        list.performItemClick(null, 0, 0);
        assertTrue(tables.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tables).getResultCode());
        // The caller gets the whole TableTypeModel, read back here as a Serializable extra.
        TableTypeModel chosen = (TableTypeModel) shadowOf(tables).getResultIntent().getSerializableExtra("jump_table_type_model");
        assertEquals("Table for 4", chosen.getTypeName());
    }
}

/*
 * Drives AddNewAddressActivity through two saves. The first is a new address whose text comes back
 * as the map screen's result. The second is an edit of that same address, opened with the saved
 * model. Each save is checked by reading the application's most recent broadcast, so saved must
 * run right after the screen finishes and before anything else broadcasts. Setup goes through
 * AccountJobs.startAsDemoUser, unlike the AccountJobs.start the other screens' tests use.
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

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rallefen.pmh.R;
import com.rallefen.pmh.ShadowSandboxAuthority;
import com.rallefen.pmh.model.viewmodel.AddressModel;
import com.rallefen.pmh.ui.activity.shop.FindMapActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;


/** An address is picked on the map, saved, and then edited; each save is broadcast with the address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddNewAddressActivityTest {

    @Before
    public void start() throws Exception {
        AccountJobs.startAsDemoUser();
    }

    @After
    public void stop() {
        AccountJobs.stop();
    }

    @Test
    public void anAddressIsAddedFromTheMapAndEdited() throws Exception {
        AddNewAddressActivity add = open(AddNewAddressActivity.class);
        tap(add, R.id.btn_add_new_address_from_map);
        Intent map = nextStarted();
        assertEquals(FindMapActivity.class.getName(), map.getComponent().getClassName());
        // Delivers the map's result to the screen as onActivityResult would; the
        // "KEY_INTENT_ADDRESS" extra is the text the edit field is then expected to show.
        shadowOf(add).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("KEY_INTENT_ADDRESS", "People's Square 1"));
        assertEquals("People's Square 1", ((EditText) add.findViewById(R.id.edt_new_address)).getText().toString());
        tap(add, R.id.title_with_back_title_btn_right);
        // The save finishes only after the server answers, so the test waits for the screen to
        // close instead of asserting right after the tap.
        until("the address is added", add::isFinishing);
        AddressModel added = saved("KEY_INTENT_ADD_ADDRESS");
        // A non-empty id shows the server assigned one; the edit below must keep that same id.
        assertTrue(added.AddressId.length() > 0);

        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddNewAddressActivity.class);
        // These two extras open the screen in edit mode on the saved model, so its save is
        // announced with the update action rather than the add action.
        edit.putExtra("KEY_IS_JUMP_FROM_EDIT_ADDRESS", true);
        edit.putExtra("KEY_INTENT_ADDRESS_MODEL", added);
        AddNewAddressActivity update = open(AddNewAddressActivity.class, edit);
        type(update, R.id.edt_new_address, "People's Square 2");
        tap(update, R.id.title_with_back_title_btn_right);
        until("the address is updated", update::isFinishing);
        AddressModel updated = saved("KEY_INTENT_UPDATE_ADDRESS");
        assertEquals(added.AddressId, updated.AddressId);
        assertEquals("People's Square 2", updated.Address);
    }

    private static AddressModel saved(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is read; with no broadcast at all, get(-1) throws and the test
        // fails.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getStringExtra("action"));
        // The model travels as a Serializable extra under "data", next to the "action" string that
        // tells an add from an update.
        return (AddressModel) last.getSerializableExtra("data");
    }
}

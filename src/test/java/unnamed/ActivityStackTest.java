package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The activity stack that "back to home" and the city switch rest on: finishAllExcept closes every tracked activity
 * of another class, and an activity removed on destroy is no longer touched.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void finishAllExceptKeepsOnlyTheGivenClass() {
        Activity home = Robolectric.buildActivity(ListActivity.class).get();
        Activity detail = Robolectric.buildActivity(Activity.class).get();
        Activity gone = Robolectric.buildActivity(Activity.class).get();
        ActivityStack stack = ActivityStack.getInstance();
        stack.pushActivity(home);
        stack.pushActivity(detail);
        stack.pushActivity(gone);
        stack.removeActivity(gone);

        stack.finishAllExcept(ListActivity.class);

        assertFalse(home.isFinishing());
        assertTrue(detail.isFinishing());
        assertFalse("a removed activity is not finished", gone.isFinishing());
        stack.removeActivity(home);
        stack.removeActivity(detail);
    }
}

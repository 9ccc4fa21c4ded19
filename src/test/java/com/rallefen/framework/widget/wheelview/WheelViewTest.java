/*
 * Drives a real WheelView under Robolectric with synthetic touch events and records each value
 * change and each scroll start and finish. It then runs the main looper long enough for the
 * scrolling to settle before asserting. The wheel holds ten "N people" items, starts at index 4,
 * is not cyclic and shows five rows, so one row is a fifth of its laid-out height. Drags are
 * measured in rows from the vertical centre. The tests check the final item, the values reported
 * and the start/finish pair.
 */
package com.rallefen.framework.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ArrayWheelAdapter;
import unnamed.WheelScrollListener;
import unnamed.WheelStateListener;

/**
 * The wheel the booking (party size), birthday and reminder pickers read their value from: a drag moves the
 * selection by whole items and settles, a tap on a row selects it the way the booking screen wires it, and the
 * screens read the selected item only once the wheel has stopped.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WheelViewTest {

    private WheelView wheel;
    private ArrayWheelAdapter<String> adapter;
    private final List<Integer> changes = new ArrayList<Integer>();
    private final List<String> states = new ArrayList<String>();

    /**
     * Runs before each test, so every test starts from item 4 with empty change and state lists.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] people = new String[10];
        for (int i = 0; i < people.length; i++) {
            people[i] = (i + 1) + " people";
        }
        adapter = new ArrayWheelAdapter<String>(activity, people);
        wheel = new WheelView(activity);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(4);
        wheel.setCyclic(false);
        wheel.setVisibleItems(5);
        wheel.addScrollListener(new WheelScrollListener() {
            @Override
            public void onValueChanged(WheelView w, int newValue) {
                changes.add(newValue);
            }
        });
        // The click listener selects the tapped item with animation. A tap therefore goes through
        // the same scroll and settle path as a drag and reports started and finished.
        wheel.addClickingListener(new WheelScrollListener() {
            @Override
            public void onItemClicked(WheelView w, int itemIndex) {
                w.setCurrentItem(itemIndex, true);
            }
        });
        wheel.addStateListener(new WheelStateListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                states.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                states.add("finished at " + adapter.getItemText(w.getCurrentItem()));
            }
        });
        LinearLayout popup = new LinearLayout(activity);
        popup.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The wheel is set as the content and the looper is idled so that layout runs. Without
        // that, getHeight would be zero and the row arithmetic in the tests would collapse.
        activity.setContentView(popup);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, long time, float y) {
        // The clock does not move between these calls, so time works as the event's offset from
        // the press. A move at 1000 after one at 200 thus reads as the finger holding still for
        // 800 ms.
        long down = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(down, down + time, action, 160, y, 0));
    }

    private void settle() {
        // Two seconds of looper time lets any scroll animation run to its end and fire
        // onScrollingFinished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aDragUpByTwoRowsSelectsTheItemTwoBelowAndSettles() {
        // Five visible items make each row a fifth of the height; a 300 px wheel, for example,
        // gives 60 px rows.
        int row = wheel.getHeight() / 5;
        float center = wheel.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 0, center);
        touch(MotionEvent.ACTION_MOVE, 100, center - row);
        touch(MotionEvent.ACTION_MOVE, 200, center - 2 * row);
        // The finger rests at the same spot before lifting, so the release adds no speed and the
        // wheel settles exactly two rows on, from item 4 to item 6.
        touch(MotionEvent.ACTION_MOVE, 1000, center - 2 * row);
        touch(MotionEvent.ACTION_UP, 1000, center - 2 * row);
        settle();

        assertEquals(6, wheel.getCurrentItem());
        assertEquals("7 people", adapter.getItemText(wheel.getCurrentItem()));
        // Each item passed is reported once in order, so moving 4 → 5 → 6 gives [5, 6].
        assertEquals("each row passed is reported", "[5, 6]", changes.toString());
        assertEquals("[started, finished at 7 people]", states.toString());
        assertFalse(wheel.isScrolling());
    }

    @Test
    public void aTapOnTheRowAboveScrollsToItAndTheEndsOfAListStop() {
        int row = wheel.getHeight() / 5;
        float center = wheel.getHeight() / 2f;
        // A press and release 50 ms apart, one row above the centre, is a tap on item 3, which the
        // click listener then scrolls to.
        touch(MotionEvent.ACTION_DOWN, 0, center - row);
        touch(MotionEvent.ACTION_UP, 50, center - row);
        settle();
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("[started, finished at 4 people]", states.toString());

        // a long drag down stops at the first item
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // Four rows down from item 3 would go past the first item. The non-cyclic wheel stops at
        // index 0 instead.
        touch(MotionEvent.ACTION_MOVE, 100, 4 * row);
        touch(MotionEvent.ACTION_MOVE, 1000, 4 * row);
        touch(MotionEvent.ACTION_UP, 1000, 4 * row);
        settle();
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("1 people", adapter.getItemText(wheel.getCurrentItem()));
    }
}

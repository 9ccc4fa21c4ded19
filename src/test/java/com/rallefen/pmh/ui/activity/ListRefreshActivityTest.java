/*
 * Drives ListRefreshActivity through a subclass whose requestData serves 20 rows in pages of 15
 * and records each page index it is asked for. The test moves the PullToRefreshListView with
 * synthetic touch drags and selection changes. After each one it idles the main looper so that
 * posted work runs, then checks the recorded pages and the adapter's row count.
 */
package com.rallefen.pmh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The paged list every list screen rests on: it loads page 0 when shown, a pull up at the end asks for the next
 * page, a short page ends paging, and a pull down at the top loads page 0 again in place of the rows.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ListRefreshActivityTest {

    /** A list screen whose server has 20 rows: a full page of 15, then 5. */
    public static class PagedListActivity extends ListRefreshActivity<String> {
        /**
         * Each load appends the page index in force at that moment, so the list reads as the order
         * of loads, with repeats.
         */
        final List<Integer> requestedPages = new ArrayList<Integer>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            showListLayout();
            // The adapter wraps getDataList(), the list that showData fills, so the adapter's
            // count follows the rows loaded so far.
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getDataList()));
        }

        @Override
        protected void requestData() {
            requestedPages.add(getPageIndex());
            List<String> page = new ArrayList<String>();
            // Page 0 yields rows 0 to 14, 15 in all. Page 1 yields rows 15 to 19, since min(20,
            // 30) is 20, a short page of 5.
            for (int i = getPageIndex() * 15; i < Math.min(20, getPageIndex() * 15 + 15); i++) {
                page.add("shop " + i);
            }
            // The answer comes back within the same call, so no server thread is involved.
            showData(page);
        }
    }

    /**
     * Kept so that every event of one drag carries the same down time, which ties the events into
     * a single gesture.
     */
    private long downTime;

    /** A drag on the list from y0 to y1 that ends in a release. */
    private void drag(PullToRefreshListView list, float y0, float y1) {
        downTime = SystemClock.uptimeMillis();
        // Down, then four moves each a quarter of the way and 10 ms apart, then up at 50 ms. From
        // 300 to 100 each move goes 50 px up.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, y0, 0));
        float step = (y1 - y0) / 4;
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 10 * i, MotionEvent.ACTION_MOVE, 100, y0 + step * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, 100, y1, 0));
        // Idling runs whatever the release posted before the caller checks the pages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scrollTo(ListView list, int position) {
        list.setSelection(position);
        // Idling lets the list lay out at the new position before the next drag reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullUpAtTheEndLoadsTheNextPageUntilAShortPageAndPullDownStartsOver() {
        PagedListActivity activity = Robolectric.buildActivity(PagedListActivity.class).setup().get();
        // A further idle lets the first load finish before the first assertions.
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView pullList = activity.getPullListView();
        ListView list = pullList.getRefreshableView();
        assertEquals("shown, the screen loads page 0", Arrays.asList(0), activity.requestedPages);
        assertEquals(15, list.getAdapter().getCount());

        // Dragging from 300 to 100 moves the finger up, which is a pull up, made here while row 0
        // is at the top.
        drag(pullList, 300, 100);
        assertEquals("a pull up before the end loads nothing", Arrays.asList(0), activity.requestedPages);

        // Row 14 is the last of the 15 loaded rows.
        scrollTo(list, 14);
        drag(pullList, 300, 100);
        assertEquals("at the end it asks for the next page", Arrays.asList(0, 1), activity.requestedPages);
        assertEquals("the next page is added below", 20, list.getAdapter().getCount());

        // Row 19 is the last row of all; page 1 returned only 5 rows.
        scrollTo(list, 19);
        drag(pullList, 300, 100);
        assertEquals("after a short page there is nothing more to ask for", Arrays.asList(0, 1), activity.requestedPages);

        scrollTo(list, 0);
        // Dragging from 100 to 300 pulls down from the top.
        drag(pullList, 100, 300);
        assertEquals("a pull down at the top reloads page 0", Arrays.asList(0, 1, 0), activity.requestedPages);
        // The reload replaces the rows, so the count is 15 again rather than 35.
        assertEquals("in place of the rows", 15, list.getAdapter().getCount());
    }
}

package com.rallefen.framework.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The click debounce every screen's buttons go through: a key runs once, repeats within its interval are dropped,
 * other keys are not held up, and the key is free again once the interval has passed.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PdwActivityBaseTest {

    private int runs;

    private final PdwActivityBase.ClickAction count = new PdwActivityBase.ClickAction() {
        @Override
        public void execute() {
            runs++;
        }
    };

    @Test
    public void repeatsWithinTheIntervalAreDropped() throws Exception {
        PdwActivityBase.postDeduped("btn_ok", 200, count);
        PdwActivityBase.postDeduped("btn_ok", 200, count);
        assertEquals("the first click runs at once, the second is dropped", 1, runs);

        PdwActivityBase.postDeduped("btn_back", 200, count);
        assertEquals("another key is not held up", 2, runs);

        Thread.sleep(400);
        PdwActivityBase.postDeduped("btn_ok", 200, count);
        assertEquals("after the interval the key runs again", 3, runs);
    }
}

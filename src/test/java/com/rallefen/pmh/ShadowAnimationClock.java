package com.rallefen.pmh;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's clock stands still while the main looper runs what is due, so a Scroller never ends and a
 * Gallery that scrolls (the home banner scrolls itself) posts its next frame forever. Here animation time also
 * moves with the real time, as on a phone.
 */
@Implements(AnimationUtils.class)
public class ShadowAnimationClock {
    private static final long START = System.nanoTime();

    @Implementation
    protected static long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis() + (System.nanoTime() - START) / 1000000L;
    }
}

package com.rallefen.pmh;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ShadowActivityGroup answers getCurrentActivity() from a field of its own that only a test sets, so a
 * group's child asking its group for the current child gets null. This answers what the group's LocalActivityManager
 * has resumed, as Android does. Named in @Config(shadows = ...) beside ShadowGroupChild.
 */
@Implements(ActivityGroup.class)
public class ShadowGroupCurrent extends ShadowGroupChild {
    @Implementation
    protected Activity getCurrentActivity() {
        return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
    }
}

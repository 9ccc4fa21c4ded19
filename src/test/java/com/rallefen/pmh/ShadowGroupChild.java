package com.rallefen.pmh;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own that only a test sets, so an ActivityGroup
 * child (started by LocalActivityManager, which hands the group to Activity.attach) sees no parent. This answers the
 * parent Android gave the activity. Named in @Config(shadows = ...) beside ShadowSandboxAuthority.
 */
@Implements(Activity.class)
public class ShadowGroupChild extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}

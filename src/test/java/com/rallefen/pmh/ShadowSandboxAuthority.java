package com.rallefen.pmh;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric 4.18.1 at SDK 35 an ActivityGroup child (LocalActivityManager.startActivity) fails in
 * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent, because the host's package manager lacks a call.
 * The app starts no SDK-sandbox activity, so the answer is false. Named in @Config(shadows = ...).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}

/*
 * Service whose only work is to fetch the shared PushNetManager on creation and drop its reference
 * on destroy; it does nothing for each start request.
 */
package com.rallefen.pmh.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushNetManager;

/***
 * [PUSH消息服务]
 */
public class PushService extends Service {
    private PushNetManager pushManager;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pushManager = PushNetManager.getInstance(this.getApplicationContext());
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushManager != null) {
            pushManager = null;
        }
    }
}

// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the SDK and a device can't be had
// here). The device position comes from the environment variable PMH_LOCATION or the Java system property
// pmh.location (the property, when set, wins), as "latitude,longitude,city,address" (e.g. "31.2304,121.4737,Shanghai,People's Square").
// The address string begins with the city, joined to the given address by "-", as the SDK's begins with the
// city. With none set (or one that can't be read) it reports what the SDK reports when no fix can be made: type 62,
// no address, no city. Results reach the listeners on the main thread, after start() has returned.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    static BDLocation readLocation() {
        String setting = System.getProperty("pmh.location");
        if (setting == null) {
            setting = System.getenv("PMH_LOCATION");
        }
        if (setting != null) {
            String[] parts = setting.split(",", 4);
            if (parts.length == 4) {
                try {
                    return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                            BDLocation.TypeNetWorkLocation, parts[2].trim() + "-" + parts[3].trim(), parts[2].trim());
                } catch (NumberFormatException e) {
                    // falls through to the failure result
                }
            }
        }
        return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, BDLocation.TypeCriteriaException, null, null);
    }
}

// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker (the SDK and its servers
// can't be had here): hits are only written to the log, nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    private static final String TAG = "GAv2";
    private final String trackingId;
    private double sampleRate = 100;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void sendView(String screenName) {
        Log.d(TAG, trackingId + " view " + screenName);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.d(TAG, trackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void sendTiming(String category, long intervalMillis, String name, String label) {
        Log.d(TAG, trackingId + " timing " + category + "/" + intervalMillis + "/" + name + "/" + label);
    }
}

/*
 * Stand-in for a Google Analytics tracker, an outside service that is not rebuilt here: it logs
 * the fields of each hit it is given, unless the app opted out, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "Analytics";

    private final GoogleAnalytics mAnalytics;

    private final String mTrackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    /**
     * Both setters are ignored here, unlike in the real tracker.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setSampleRate(double sampleRate) {
    }

    public void send(Map<String, String> params) {
        if (!mAnalytics.isAppOptOut()) {
            Log.i(TAG, mTrackingId + " " + params);
        }
    }
}

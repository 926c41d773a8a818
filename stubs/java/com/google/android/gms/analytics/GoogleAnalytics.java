// Stand-in for the Google Analytics SDK (com.google.android.gms.analytics.GoogleAnalytics): no servers
// are reached; calls are recorded in memory or ignored. Only the members that the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores the tracking id, which the real call gives the tracker.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}

// Stand-in for the Google Analytics SDK's Tracker (com.google.android.gms.analytics.Tracker): no
// servers are reached; sent hits are recorded in memory. Only the members that the app calls.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** The event actions ("&ea") of the last 20 hits sent by any tracker, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    Tracker() {
    }

    public void send(Map<String, String> params) {
        synchronized (events) {
            // Keeps only "&ea", null when absent; the real Tracker sends every hit parameter.
            events.add(params.get("&ea"));
            if (events.size() > 20) {
                events.remove(0);
            }
        }
    }
}

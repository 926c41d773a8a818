// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): no servers are reached;
// calls are recorded in memory or ignored. Only the members that the app calls.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** The API key of the last init call, or null before any. */
    public static String apiKey;

    /** The names of the last 20 logged events, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    /**
     * Ignored here.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    /**
     * Parameters are dropped and nothing is sent, unlike the real agent.
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        synchronized (events) {
            events.add(eventName);
            if (events.size() > 20) {
                events.remove(0);
            }
        }
    }
}

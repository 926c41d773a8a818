// Stand-in for the Mixpanel SDK (com.mixpanel.android.mpmetrics.MixpanelAPI): no servers are reached;
// tracked events are recorded in memory. Only the members that the app calls.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MixpanelAPI {

    /** The names of the last 20 events tracked by any instance, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        // New instance per call, token ignored; the SDK keeps one instance per token.
        return new MixpanelAPI();
    }

    public void track(String eventName, JSONObject properties) {
        synchronized (events) {
            events.add(eventName);
            if (events.size() > 20) {
                events.remove(0);
            }
        }
    }
}

// Stand-in for the Facebook SDK's app events (com.facebook.appevents.AppEventsLogger): no servers are
// reached; calls are recorded in memory or ignored. Only the members that the app calls.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    /**
     * Empty; the real call logs app activation.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}

// Stand-in for the Crashlytics crash-reporting kit (com.crashlytics.android.Crashlytics): no servers
// are reached; a reported exception is only printed. Only the members that the app calls.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    /** Reports a caught exception; here it is only printed. */
    public static void logException(Throwable throwable) {
        System.err.println("crash report (stand-in, not sent): " + throwable);
    }
}

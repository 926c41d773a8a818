// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): no servers are reached; calls are
// recorded in memory or ignored. Only the members that the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Does nothing; the real call initializes the SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}

// Stand-in for Fabric (io.fabric.sdk.android.Fabric), the crash-reporting kit's starter: no servers
// are reached; the call is ignored. Only the member that the app calls.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * In this stub, with returns nothing, unlike Fabric, whose with returns the Fabric instance.
 */
public class Fabric {

    /** Starts the given kits for the app; here nothing is started. */
    public static void with(Context context, Object... kits) {
    }
}

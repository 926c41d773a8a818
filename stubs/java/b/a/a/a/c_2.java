// Stand-in for the entry point of a crash-reporting kit that the app names under an obfuscated
// name (b.a.a.a.c_2): no servers are reached; the call is ignored. Only the member that the app calls.
package b.a.a.a;

import android.content.Context;

public class c_2 {

    /** Starts the kit for the app; here nothing is started. */
    public static void a(Context context, com.a.a.a_2 kit) {
    }
}

// Stand-in for the crash-reporting kit that the app names under an obfuscated name (com.a.a.a_2):
// no servers are reached; a reported exception is only printed. Only the members that the app calls.
package com.a.a;

public class a_2 {

    public a_2() {
    }

    /** Reports a caught or uncaught exception; here it is only printed. */
    public static void a(Throwable throwable) {
        System.err.println("crash report (stand-in, not sent): " + throwable);
    }
}

// Stand-in for a crash-reporting SDK (com.crash.report.CrashReporter): no servers are reached; a
// reported exception is only printed. Only the members that the app calls.
package com.crash.report;

public final class CrashReporter {

    private CrashReporter() {
    }

    public static void report(Throwable throwable) {
        System.err.println("crash report (stand-in, not sent): " + throwable);
    }

    public static void logException(Throwable throwable) {
        System.err.println("logged exception (stand-in, not sent): " + throwable);
    }
}

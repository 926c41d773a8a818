/*
 * Test helpers that drive the app under Robolectric. server() brings up the stub store once,
 * launchApp starts the splash against it, and waitFor, settle and nextStarted pump the main looper
 * while background work finishes. launch turns an intent the app produced into a running activity,
 * and texts flattens a screen into its visible strings for assertions.
 */
package com.qualaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaro.core.AppState;
import com.qualaro.robin.activity.SplashScreenActivity;
import com.qualaro.stubs.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app as its host would: the stub store server on loopback, then activities from their intents. */
public class AppRun {
    /**
     * Set by the first call to server() and reused by every later one.
     */
    private static StoreServer server;

    /** Starts the stub store server once and points the app's fixed hosts at it through the JVM's proxy setting. */
    public static StoreServer server() throws Exception {
        if (server == null) {
            server = StoreServer.start();
            server.useAsProxy();
        }
        return server;
    }

    /**
     * Launches the app as the system does: the stub store server up, a session with no menu yet
     * (the splash builds it), then the splash from the intent. Gives the screen that it opened.
     */
    public static Intent launchApp(Intent launch) throws Exception {
        server();
        // Cleared so the splash builds a new menu instead of reusing one left by an earlier test.
        AppState.setMenu(null);
        // setup drives the splash through create, start and resume.
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        return nextStarted();
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each round advances the main looper by 100 ms of its clock, then sleeps 20 ms of
            // real time so background threads can post their results. The 20 s limit counts
            // wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A last idle runs whatever the final round posted before the caller checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending work run for a while, for screens that load in the background. */
    public static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return System.currentTimeMillis() > end; }
        });
    }

    /** The next activity that the app started, waiting for it. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call yields the
                // next started activity, or null when none is left.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Starts an activity from an intent that the app made, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name its component, because the activity class is loaded from that name.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts that a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view skips its whole subtree. Texts come depth-first, parents before
        // children, and empty texts are left out. TextView subclasses such as buttons count.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

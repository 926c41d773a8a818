/*
 * Checks how an opened push notification is handled. OneSignal.openNotification is called with a
 * title, an optional JSON payload and a flag. The test then counts rows with that message in the
 * app's notification table and checks which activity, if any, was started. stored() queries the
 * table directly through AddressDbHelper.
 */
package com.qualaro.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.onesignal.OneSignal;
import com.qualaro.AppRun;
import com.qualaro.robin.database.AddressDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    static int stored(String message) {
        Cursor c = new AddressDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT title FROM notification WHERE message = ?", new String[]{message});
        // The number of rows with that message, so storing the same notification twice would give
        // 2.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void openedNotificationIsStoredAndItsUrlStartsTheSplash() throws Exception {
        // The server is started only here, in the test that goes on to launch the splash.
        AppRun.server();
        OneSignal.openNotification("Bags on sale", new JSONObject("{\"url\":\"http://demo-store.example/search?q=bag\"}"), false);
        assertEquals(1, stored("Bags on sale"));
        Intent splash = AppRun.nextStarted();
        assertEquals("http://demo-store.example/search?q=bag", splash.getStringExtra("url"));
        AppRun.launch(splash);
        // Launching the splash with a search URL starts an activity whose keyword extra is the q
        // parameter, "bag".
        assertEquals("bag", AppRun.nextStarted().getStringExtra("keyword"));
    }

    @Test
    public void notificationWithoutUrlIsOnlyStored() throws Exception {
        OneSignal.openNotification("No payload", null, false);
        OneSignal.openNotification("No url", new JSONObject("{\"id\":\"7\"}"), true);
        OneSignal.openNotification("Empty url", new JSONObject("{\"url\":\"\"}"), true);
        // A missing payload, a payload without "url", and an empty "url" are each stored once,
        // giving 3 in total.
        assertEquals(3, stored("No payload") + stored("No url") + stored("Empty url"));
        // None of the three openings starts an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

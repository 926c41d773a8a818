/*
 * Robolectric tests for the contact screen check the texts it shows and the intent each tap
 * starts, once the stub store's config has been applied. setUp runs the splash first, so AppConfig
 * holds the served base URL, and then launches the screen with no extras. Every tap goes through
 * tap, which clicks a view and pops the application's next started intent, so each assertion sees
 * only the intent its own tap produced. Mail taps come back wrapped in a chooser, which chosen
 * unwraps.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Job 8: the config's "contact-page" and the actions of its rows and items. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    /**
     * The screen under test, launched afresh before every test.
     */
    ContactUsActivity screen;
    String base;

    @Before
    public void setUp() throws Exception {
        // This must run before base is read, since it is what fills AppConfig.kartrocketBaseUrl
        // from the served config.
        KartRocketProductDetailsActivityTest.applyConfig();
        base = AppConfig.kartrocketBaseUrl.replace("/kartrocket", "");
        // The product screen's "Contact us" starts it with no extras.
        screen = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class));
    }

    /**
     * Pops the next intent started from the application, or null if the click started none, so the
     * next call only sees later starts.
     */
    Intent tap(View v) {
        v.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps item i of dynamic list 0 (R.id.contact_layout) or 1 (R.id.dynamic_layout). */
    Intent tapItem(int list, int i) {
        // Each child is one inflated item whose clickable part is R.id.contact_item_layout; an
        // index past the end gives a null child and a NullPointerException.
        ViewGroup items = screen.findViewById(list == 0 ? R.id.contact_layout : R.id.dynamic_layout);
        return tap(items.getChildAt(i).findViewById(R.id.contact_item_layout));
    }

    /**
     * Asserts the outer action is the chooser and returns the intent wrapped inside EXTRA_INTENT.
     */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheContactPage() {
        assertTrue(AppRun.texts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Contact us", AppConfig.appName,
                "We are here to help", "Write, call or drop by on weekdays.", "help@demo-store.example", "+10000000001",
                "+10000000002", "1 Example Street, Sample Town", "Reach us", "Mail us", "Call us", "Text us", "More",
                "About us", "Open in browser")));
    }

    @Test
    public void pageRowsCallMailAndMap() {
        // Without the call permission the tap only asks for it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(screen.findViewById(R.id.call_layout)).getAction());
        // The request code the screen gives the call permission request.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        // With the permission granted, the same row now places the call instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = tap(screen.findViewById(R.id.call_layout));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10000000001", call.getDataString());
        // The extra row dials the second number.
        assertEquals("tel:+10000000002", tap(screen.findViewById(R.id.extra_call_layout)).getDataString());

        Intent mail = chosen(tap(screen.findViewById(R.id.mail_layout)));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@demo-store.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question about my order", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The map row opens the page under the store root, not under /kartrocket.
        Intent map = tap(screen.findViewById(R.id.map_layout));
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(base + "/pages/map", map.getDataString());
    }

    @Test
    public void eachItemStartsItsAction() {
        // Granted up front so item 1 starts ACTION_CALL rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // In list 0, items 0, 1 and 2 mail, call and text; the call and text both use the first
        // number.
        assertEquals("help@demo-store.example", chosen(tapItem(0, 0)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("tel:+10000000001", tapItem(0, 1).getDataString());
        Intent sms = tapItem(0, 2);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+10000000001", sms.getDataString());

        // List 1's item 0 opens the page inside the app's browser screen with its URL and title,
        // while item 1 hands the same URL to an outside browser through ACTION_VIEW.
        Intent page = tapItem(1, 0);
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/pages/about", page.getStringExtra("url"));
        assertEquals("About us", page.getStringExtra("screenName"));
        Intent outside = tapItem(1, 1);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(base + "/pages/about", outside.getDataString());
    }
}

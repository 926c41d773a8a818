/*
 * Checks how BrowserActivity handles its three extras and the back key, using Robolectric's
 * WebView shadow. The shadow records loads and back calls without rendering anything.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    BrowserActivity browser;
    WebView web;

    /**
     * Passes url, screenName and cookie as extras. The second test passes null for the last two.
     */
    void open(String url, String screenName, String cookie) throws Exception {
        browser = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", url).putExtra("screenName", screenName).putExtra("cookie", cookie));
        web = (WebView) browser.findViewById(R.id.browser_webview);
    }

    @Test
    public void loadsTheUrlWithTitleAndCookie() throws Exception {
        // The cookie is later read back for this exact URL, so it must have been set for this host
        // and path.
        String url = "http://127.0.0.1:" + AppRun.server().port() + "/kartrocket/checkout";
        open(url, "Checkout", "session=abc");
        assertEquals("Checkout", ((TextView) browser.findViewById(R.id.text_view_toolbar_title)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("session=abc", CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void backGoesBackInThePageBeforeClosing() throws Exception {
        open("http://demo-store.example/pages/about", null, null);
        // The shadow reports history on demand. With history, back steps the page once and the
        // activity stays; without it, back finishes the activity.
        shadowOf(web).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(web).setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}

/*
 * Runs the splash. It reads AppConfig.appId and loads that store's config into the static
 * AppConfig and AppState. It then routes: home by default; search results, a collection slug or
 * the browser for incoming links; or a dialog when the network is down, the store is closed or the
 * app version is too old. Each test builds the splash from an intent and reads the intent it
 * starts. The menu is cleared before each test, so a loaded menu proves the splash fetched it.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.qualaro.AppRun;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        AppState.setMenu(null);
    }

    /** Builds the splash from an intent, as the system starts it. */
    static SplashScreenActivity splash(Intent intent) {
        // setup runs create, start and resume, so the splash begins its work at once.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /**
     * A view intent with the link as its data, as a tapped link would deliver it.
     */
    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * The dialog appears only after background work, so this polls until one exists and then casts
     * it to AlertDialog.
     */
    static AlertDialog dialog() throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() != null; }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the text in the dialog's standard message view.
     */
    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Keeps only the simple class name, e.g. com.qualaro.robin.activity.HomeActivity becomes
     * HomeActivity.
     */
    static String opened(Intent next) {
        String name = next.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Test
    public void launchAppliesConfigAndOpensHome() throws Exception {
        // demo-store is the id in force when a test sets none.
        assertEquals("demo-store", AppConfig.appId);
        // Cleared first, so the key checked below can only have been set by the splash.
        FlurryAgent.apiKey = null;
        splash(new Intent(Intent.ACTION_MAIN));
        Intent next = AppRun.nextStarted();
        assertEquals("com.qualaro.robin.activity.HomeActivity", next.getComponent().getClassName());
        assertFalse(next.hasExtra("catalogSlug"));
        assertEquals("KartRocket", AppConfig.platform);
        assertTrue(AppConfig.kartrocketBaseUrl.endsWith("/kartrocket"));
        assertEquals("#1B5E20", AppConfig.primaryColorDark);
        // The rupee sign, from demo-store's currency.
        assertEquals("\u20b9", AppState.getCurrencySymbol());
        assertTrue(AppState.sortFilterEnabled);
        assertEquals("demo-analytics-key", FlurryAgent.apiKey);
        // The menu was null before the splash ran, so a category here shows the splash loaded it.
        assertEquals("Living", ((Menu) AppState.getMenu()).getCategories().get(1).getTitle());
        HomeActivity home = AppRun.launch(next);
        assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains("Home"));
    }

    @Test
    public void otherPlatformsReadTheirOwnKeys() throws Exception {
        AppConfig.appId = "market-hall";
        splash(new Intent(Intent.ACTION_MAIN));
        // The started intent is taken but not checked; the assertions that follow are on the
        // config.
        AppRun.nextStarted();
        assertEquals("Shopify", AppConfig.platform);
        assertEquals("market-hall.example", AppConfig.shopifyDomain);
        assertEquals("\u20ac", AppState.getCurrencySymbol());
    }

    @Test
    public void unknownAppIdLeavesTheSplashUp() throws Exception {
        // No config exists for this id.
        AppConfig.appId = "no-such-store";
        SplashScreenActivity splash = splash(new Intent(Intent.ACTION_MAIN));
        final boolean[] fetched = new boolean[1];
        // SERIAL_EXECUTOR runs its tasks one at a time, in order, so this marker runs only after
        // anything queued there before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() { fetched[0] = true; }
        });
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() { return fetched[0]; }
        });
        // Gives any follow-up work time to run before asserting that nothing followed.
        AppRun.settle(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsTheWarningWhoseOkClosesTheSplash() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, so the splash sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashScreenActivity splash = splash(new Intent(Intent.ACTION_MAIN));
        AlertDialog d = dialog();
        assertTrue(message(d).startsWith("No internet connection"));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's effects run before the check.
        AppRun.settle(0);
        // OK closes the splash without opening anything else.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void inactiveAppShowsMaintenanceEvenForALink() throws Exception {
        AppConfig.appId = "closed-store";
        // Even with a search link, the closed store's dialog takes over and no screen opens.
        splash(link("http://closed-store.example/search?q=bag"));
        assertTrue(message(dialog()).startsWith("The store is under maintenance"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateDialogOkOpensTheStoreListing() throws Exception {
        AppConfig.appId = "old-store";
        splash(new Intent(Intent.ACTION_MAIN));
        AlertDialog d = dialog();
        assertTrue(message(d).startsWith("A new version"));
        // Nothing opens until the dialog is answered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.apptuse.app73923643", store.getDataString());
    }

    @Test
    public void searchLinkOpensResultsWithTheKeyword() throws Exception {
        splash(link("http://demo-store.example/search?q=canvas+tote"));
        Intent next = AppRun.nextStarted();
        assertEquals("SearchResultsActivity", opened(next));
        // The "+" in the query decodes to a space.
        assertEquals("canvas tote", next.getStringExtra("keyword"));
        SearchResultsActivity results = AppRun.launch(next);
        assertTrue(AppRun.texts(results.getWindow().getDecorView()).contains("canvas tote"));
    }

    @Test
    public void collectionLinksOpenHomeWithTheSlug() throws Exception {
        splash(link("http://demo-store.example/collections/bags"));
        assertEquals("bags", AppRun.nextStarted().getStringExtra("catalogSlug"));
        // A plain intent with a "url" extra is routed like a link carried as data.
        splash(new Intent().putExtra("url", "http://demo-store.example/collections?q=summer+sale"));
        Intent next = AppRun.nextStarted();
        assertEquals("HomeActivity", opened(next));
        // The "q" value of a collections link becomes the slug, with "+" decoded to a space.
        assertEquals("summer sale", next.getStringExtra("catalogSlug"));
    }

    @Test
    public void storeLinksOpenTheBrowserOthersGoHome() throws Exception {
        String page = "http://www.demo-store.example/pages/about";
        splash(link(page));
        Intent next = AppRun.nextStarted();
        assertEquals("BrowserActivity", opened(next));
        // A store page on the www host is passed to the browser with its full address.
        assertEquals(page, next.getStringExtra("url"));
        splash(new Intent().putExtra("url", page));
        next = AppRun.nextStarted();
        assertEquals("BrowserActivity", opened(next));
        assertEquals(page, next.getStringExtra("url"));
        // A product link, and a collections or search link with no slug or "q" value, go home too.
        for (String other : new String[]{"http://elsewhere.example/pages/about", "http://demo-store.example/",
                "http://demo-store.example/products/canvas-tote-bag", "http://demo-store.example/collections?page=2",
                "http://demo-store.example/collections", "http://demo-store.example/search?page=2",
                "http://demo-store.example/search"}) {
            splash(link(other));
            next = AppRun.nextStarted();
            // Each of these goes home without a slug.
            assertEquals("HomeActivity", opened(next));
            assertFalse(next.hasExtra("catalogSlug"));
        }
    }
}

/*
 * Launch screen that either opens the app-id preview form or fetches the remote app configuration
 * and moves into the app. onCreate keeps any incoming link, taken from the intent data or else the
 * "url" extra, as a path and a query. When a network is available it then runs ConfigFetchTask,
 * whose result reaches applyConfig on the UI thread. applyConfig copies flags, analytics, labels,
 * colors, platform credentials and price settings into the static AppConfig and AppState. If the
 * app is active it then routes the link to search, the in-app browser or home, and openHome builds
 * the shared Menu from the categories.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.apptuse.app73923643.R;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;
import com.qualaro.core.Menu;
import com.qualaro.robin.api.ProductApi;
import com.qualaro.utils.ActivityHelper;
import com.qualaro.utils.MyApplication;
import com.qualaro.widget.other.AlertDialogHelper;

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    RelativeLayout splashLayout;
    /**
     * Slug passed to home as "catalogSlug"; set while applyConfig routes a link, and read when
     * openHome's delayed task runs.
     */
    String productSlug = "";
    FrameLayout parentLayout;
    View popupView;
    String url;
    /**
     * Path and query of the incoming link. When there is no link or it fails to parse, path stays
     * empty and query stays null, and applyConfig's routing then goes home.
     */
    String path = "";
    Uri data;
    /**
     * Full text of the incoming link, passed unchanged to BrowserActivity.
     */
    String dataString = "";
    String query;
    boolean isReady = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupWindow(SplashScreenActivity.this);
        setContentView(R.layout.activity_splash_screen);

        // Defaults to true, so a normal launch shows PreviewActivity whenever hasPreviewEnabled is
        // set. Only PreviewActivity's restart passes false.
        boolean preview = getIntent().getBooleanExtra("preview", true);
        // The preview form replaces the whole task, so pressing back there does not return to this
        // screen.
        if (AppConfig.hasPreviewEnabled && preview) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

        } else {
            parentLayout = findViewById(R.id.parent_layout);
            splashLayout = findViewById(R.id.splashscreen_layout);
            // The parent layout's foreground drawable starts fully transparent.
            Drawable background = parentLayout.getForeground();
            background.setAlpha(0);
            popupView = findViewById(R.id.popup_view);
            data = getIntent().getData();
            url = getIntent().getStringExtra("url");
            // Intent data takes precedence over the "url" extra when both are present. In either
            // case only the path and query are kept for routing.
            if (data != null) {
                dataString = data.toString();
                try {
                    URI uri = new URI(dataString);
                    path = uri.getPath();
                    // java.net.URI hands back the decoded query, so percent escapes are resolved
                    // but "+" stays as is; applyConfig later turns "+" into spaces.
                    if (uri.getQuery() != null)
                        query = uri.getQuery();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (url != null) {
                dataString = url;
                try {
                    URI uri = new URI(url);
                    path = uri.getPath();
                    if (uri.getQuery() != null)
                        query = uri.getQuery();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Without a network the config is never fetched, so this screen only shows the warning
            // and goes no further.
            if (ActivityHelper.isNetworkAvailable(this)) {
                Log.d("App Id:", AppConfig.appId);
                new ConfigFetchTask().execute();
            } else {
                showNoInternetWarning();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app events are activated while this screen is in front and deactivated in
        // onPause.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Fetches the config on a worker thread and applies it on the UI thread. A null result leaves
     * the splash screen as it is, with no message.
     */
    public class ConfigFetchTask extends AsyncTask<String, Void, Void> {
        JSONObject config;

        protected Void doInBackground(String... params) {
            config = ProductApi.fetchAppConfig();
            return null;
        }

        protected void onPostExecute(Void result) {
            if (config != null) {
                applyConfig(config);
            }
        }

    }

    public void applyConfig(JSONObject appData) {
        // A JSONException from a required key is caught at the end, logged to Crashlytics, and
        // stops everything after it, so the user stays on the splash screen. Required keys are
        // appId and, outside the force-update case, platform, storeUrl, name, isActive, isTrial,
        // default-pages, priceFormat, categories and pages, plus the four main colors when
        // "colors" is present.
        try {
            boolean isForceUpdate = false;
            AppConfig.appId = appData.getString("appId");
            // The flags are read in order inside their own try, so one missing key keeps that flag
            // and every later one at its prior value. For example, without suggestionsEnabled,
            // neither smartSearchEnabled nor isForceUpdate is read, and the force-update check is
            // skipped.
            if (appData.has("addonflags")) {
                try {
                    JSONObject addonFlags = appData.getJSONObject("addonflags");
                    AppState.abandonedCartEnabled = addonFlags.getBoolean("abandonedCartEnabled");
                    AppState.rateUsEnabled = addonFlags.getBoolean("rateUsEnabled");
                    AppState.sortFilterEnabled = addonFlags.getBoolean("sortFilterEnabled");
                    AppState.suggestionsEnabled = addonFlags.getBoolean("suggestionsEnabled");
                    AppState.smartSearchEnabled = addonFlags.getBoolean("smartSearchEnabled");
                    isForceUpdate = addonFlags.getBoolean("isForceUpdate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (appData.has("analytics")) {
                // The tool name and key are written to the "Analytics" preferences and committed
                // synchronously before Flurry starts.
                SharedPreferences sharedPrefs = getSharedPreferences("Analytics", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                AppConfig.analyticsTool = appData.getJSONObject("analytics").getString("tool");
                AppConfig.analyticsKey = appData.getJSONObject("analytics").getString("android_key");
                prefsEditor.putString("Analytics", AppConfig.analyticsTool);
                prefsEditor.putString("AnalyticId", AppConfig.analyticsKey);
                prefsEditor.commit();
                // Flurry starts with the android_key only when that key is non-empty.
                if (sharedPrefs.equals("FlurryAnalytics") || AppConfig.analyticsKey.length() > 0) {
                    FlurryAgent.setLogEnabled(false);
                    FlurryAgent.init(MyApplication.getInstance(), AppConfig.analyticsKey);
                }


            }
            if (appData.has("addonconfig")) {
                // The addonconfig object becomes the shared labels, which the force-update check
                // below reads from.
                AppState.labels = appData.getJSONObject("addonconfig");

            }
            if (appData.has("colors")) {
                AppConfig.primaryColor = appData.getJSONObject("colors").getString("primary_color");
                AppConfig.toolbarColor = appData.getJSONObject("colors").getString("toolbar_color");
                AppConfig.primaryColorDark = appData.getJSONObject("colors").getString("primary_color_dark");
                AppConfig.accentColor = appData.getJSONObject("colors").getString("accent_color");
                try {
                    AppConfig.badgeColor = appData.getJSONObject("colors").getString("badge_color");
                    AppConfig.badgeTextColor = appData.getJSONObject("colors").getString("badge_text_color");
                    if (appData.getJSONObject("colors").has("option_value_color")) {
                        AppConfig.optionValueColor = appData.getJSONObject("colors").getString("option_value_color");
                    } else {
                        // Without option_value_color, the option color falls back to the primary
                        // color. If badge_color or badge_text_color is missing, the exception
                        // skips this step, and the option color keeps its previous value.
                        AppConfig.optionValueColor = AppConfig.primaryColor;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //Forced update check
            if (isForceUpdate && Integer.parseInt(getResources().getString(R.string.app_ver)) < AppState.labels.getJSONObject("forcedupdate").getInt("minVersion")) {
                // Reached only when the flag is on and the app_ver resource, parsed as an integer,
                // is below forcedupdate.minVersion, for example version 12 against a minimum of
                // 14. The rest of the config is then not applied and no screen opens, so only this
                // dialog remains.
                AlertDialogHelper dialogHelper = new AlertDialogHelper();
                dialogHelper.showMessage(this, "Message", AppState.labels.getJSONObject("forcedupdate").getString("message"));

                dialogHelper.setConfirmListener(new AlertDialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm opens the store page for this app's package_name in whatever app
                        // handles the view intent.
                        String url = "http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.package_name);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }

                    @Override
                    public void onCancel() {


                    }
                });

                dialogHelper.setCancelListener(new AlertDialogHelper.CancelListener() {
                });
            } else {
                // Runs only when no update is forced. These keys are required, and a missing one
                // ends the whole method through the outer catch.
                AppConfig.platform = appData.getString("platform");
                AppConfig.storeUrl = appData.getString("storeUrl");
                AppConfig.appName = appData.getString("name");
                AppConfig.normalizedName = appData.getString("name").toLowerCase().trim();
                AppConfig.active = appData.getBoolean("isActive");
                AppConfig.trial = appData.getBoolean("isTrial");
                AppConfig.defaultPages = appData.getJSONObject("default-pages");

                if (appData.has("apidata")) {
                    JSONObject apiData = appData.getJSONObject("apidata");
                    // Only the credentials of the configured platform are read. The other platform
                    // fields keep their previous values, and isStoreLink still compares against
                    // them.
                    if (AppConfig.platform.equals("KartRocket")) {
                        AppConfig.kartrocketBaseUrl = apiData.getString("kartrocketStoreBaseUrl");
                        AppConfig.kartrocketKey = apiData.getString("kartrocketStoreKey");
                    } else if (AppConfig.platform.equals("Shopify")) {
                        AppConfig.shopifyDomain = apiData.getString("shopifyDomain");
                        AppConfig.shopifyApiKey = apiData.getString("shopifyApiKey");
                        AppConfig.shopifyChannelId = apiData.getString("shopifyChannelId");
                    } else if (AppConfig.platform.equals("WooCommerce")) {
                        AppConfig.woocommerceBaseUrl = apiData.getString("woocommerceStoreBaseUrl");
                        AppConfig.woocommerceAppId = apiData.getString("woocommerceAppId");
                        AppConfig.woocommerceSecretKey = apiData.getString("woocommerceSecretKey");

                    }
                }
                // Four codes map to string resources; any other priceFormat is used as the symbol
                // text itself.
                if (appData.getString("priceFormat").equals("INR")) {
                    AppState.setCurrencySymbol(getApplicationContext().getResources().getString(R.string.INR));
                } else if (appData.getString("priceFormat").equals("USD")) {
                    AppState.setCurrencySymbol(getApplicationContext().getResources().getString(R.string.USD));
                } else if (appData.getString("priceFormat").equals("GBP")) {
                    AppState.setCurrencySymbol(getApplicationContext().getResources().getString(R.string.GBP));
                } else if (appData.getString("priceFormat").equals("EUR")) {
                    AppState.setCurrencySymbol(getApplicationContext().getResources().getString(R.string.EUR));
                } else {
                    //for other symbols
                    AppState.setCurrencySymbol(appData.getString("priceFormat"));
                }
                AppState.setStoreName("");
                // With priceSuffix true, the symbol moves into the store-name slot and the
                // currency symbol is cleared. For example, "EUR" leaves currencySymbol empty and
                // storeName holding the EUR resource string. Otherwise storeName stays empty.
                if (appData.has("priceSuffix")) {
                    if (appData.getBoolean("priceSuffix")) {
                        AppState.setStoreName(AppState.getCurrencySymbol());
                        AppState.setCurrencySymbol("");
                    }
                }

                // The categories are kept for openHome, which builds the shared Menu from them;
                // pages become the AppState config.
                final JSONObject cats = appData.getJSONObject("categories");
                AppState.setConfig(appData.getJSONObject("pages"));
                // An inactive app stops here with the maintenance dialog, and no link is routed.
                if (AppConfig.active) {
                    if (this.data != null || this.url != null) {
                        // The checks run in this order on substrings of the path, so a path
                        // containing both "collections" and "products" takes the product branch
                        // and goes home without a slug.
                        if (path.contains("products")) {
                            String[] splittedPath = path.split("products/");
                            try {
                                productSlug = splittedPath[1];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // No screen opens a product by its slug, and home would take it for a
                            // collection's, so a product link goes home without it.
                            productSlug = "";
                            openHome(cats);

                        } else if (path.contains("collections")) {
                            // Example: query "q=summer+sale" gives slug "summer sale". Without a
                            // "q" value, the text after "collections/" is used, and without that
                            // the link goes home.
                            if (query != null && query.split("q=").length > 1) {
                                // The text between the first "q=" and any later one becomes the
                                // slug, with "+" turned into a space because URI decoding leaves
                                // it unchanged.
                                String[] splittedPath = query.split("q=");
                                if (splittedPath[1].contains("+")) {
                                    splittedPath[1] = splittedPath[1].replace("+", " ");
                                }
                                productSlug = splittedPath[1];

                            } else {
                                String[] splittedPath = path.split("collections/");
                                // A path that ends right after "collections/" has no second piece,
                                // because split drops trailing empty strings, so the slug stays
                                // empty.
                                if (splittedPath.length > 1)
                                    productSlug = splittedPath[1];

                            }
                            openHome(cats);
                        } else if (path.contains("search")) {
                            // A search link without a "q" value goes home.
                            if (query != null && query.split("q=").length > 1) {
                                String[] splittedPath = query.split("q=");
                                if (splittedPath[1].contains("+")) {
                                    splittedPath[1] = splittedPath[1].replace("+", " ");
                                }
                                productSlug = splittedPath[1];

                                // Search opens the results for the keyword, which is also used as
                                // the toolbar title. This replaces the task, so back does not
                                // return to the splash screen.
                                Intent intent = new Intent(this, SearchResultsActivity.class);
                                intent.putExtra("keyword", productSlug);
                                intent.putExtra("toolbarTitle", productSlug);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                openHome(cats);
                            }
                        } else if (path.length() > 1 && isStoreLink(dataString)) {
                            Intent intent = new Intent(this, BrowserActivity.class);
                            intent.putExtra("url", dataString);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            openHome(cats);
                        }
                    } else {

                        openHome(cats);

                    }
                } else {
                    showMaintenanceWarning();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    private boolean isStoreLink(String link) {
        try {
            URI uri = new URI(link);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || scheme == null
                    || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return false;
            }
            host = stripWww(host);
            String[] bases = {AppConfig.storeUrl, AppConfig.shopifyDomain,
                    AppConfig.woocommerceBaseUrl, AppConfig.kartrocketBaseUrl};
            for (String base : bases) {
                if (base == null || base.trim().length() == 0) {
                    continue;
                }
                base = base.trim();
                // A base containing "://" is parsed for its host; otherwise its text before the
                // first "/" is taken. This way a base written with or without a scheme or a
                // trailing path compares the same.
                String baseHost = base.contains("://") ? new URI(base).getHost() : base.split("/")[0];
                if (baseHost != null && host.equals(stripWww(baseHost))) {
                    return true;
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String stripWww(String host) {
        String h = host.toLowerCase();
        return h.startsWith("www.") ? h.substring(4) : h;
    }

    /**
     * Starts home after 100 ms on the thread that created the Handler. The Menu is built from the
     * categories only if none is shared yet, so an existing one is kept.
     */
    private void openHome(final JSONObject cats) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (AppState.getMenu() == null) {
                        AppState.setMenu(new Menu(cats));
                    }
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    // A slug of one character or none is not passed; home gets "catalogSlug" only
                    // for longer slugs.
                    if (productSlug.length() > 1) {
                        intent.putExtra("catalogSlug", productSlug);
                    }
                    // Clearing the task removes the splash screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }, 100);

    }

    /**
     * Shows the maintenance dialog after 200 ms; nothing else follows from this screen.
     */
    private void showMaintenanceWarning() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                alertDialogHelper.showDialog(SplashScreenActivity.this, "Warning:", getResources().getString(R.string.maintanence_message), true);

            }
        }, 200);
    }

    /**
     * The same delayed dialog for the offline case, reached from onCreate before any config is
     * fetched.
     */
    private void showNoInternetWarning() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
                alertDialogHelper.showDialog(SplashScreenActivity.this, "Warning:", getResources().getString(R.string.internet_unavailable_message), true);


            }
        }, 200);
    }

}

/*
 * Sets up process-wide state when the app starts. onCreate installs a crash handler, then copies
 * resource values into the static AppConfig fields through loadConfig. It then starts push
 * notifications, the Facebook SDK when an id is set, Flurry and Crashlytics inside one try block,
 * and finally publishes itself through getInstance. A failure in any SDK step is printed and skips
 * the steps after it in that block, but instance is still assigned. Opened push notifications are
 * stored in a local notification table, and when they carry a url they relaunch the splash screen
 * with it.
 */
package com.qualaro.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.apptuse.app73923643.R;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.onesignal.OneSignal;
import com.qualaro.core.AppConfig;
import com.qualaro.robin.activity.SplashScreenActivity;
import com.qualaro.robin.database.AddressDbHelper;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public final class MyApplication extends Application {

    private Tracker tracker;
    private MixpanelAPI mixpanel;

    /**
     * Builds the tracker lazily on the first call and returns the same one afterwards;
     * synchronized so two first calls cannot each create one. It uses AppConfig.analyticId as it
     * stands at that moment, which initAnalytics sets from preferences during onCreate.
     */
    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(AppConfig.analyticId);
        }
        return this.tracker;
    }

    /**
     * Assigned only at the end of onCreate, so getInstance returns null before that.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }


    public MixpanelAPI getMixpanel() {
        return (mixpanel == null) ? MixpanelAPI.getInstance(this, AppConfig.mixpanelToken) : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that an exception escaping loadConfig, or any later uncaught one on
        // any thread, goes to handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUncaughtException(thread, throwable);
            }
        });
        // Must run before the block below, because the Facebook check reads
        // AppConfig.facebookAppId, which loadConfig fills.
        loadConfig();

        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new NotificationListener())
                    .setAutoPromptLocation(true).init();


            // An empty or one-character id skips Facebook setup; two characters or more are
            // needed.
            if (AppConfig.facebookAppId.length() > 1) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            initAnalytics(this);
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = this;
    }

    /**
     * Every opened notification is stored first with the fixed title "Notification", whether or
     * not the app was active. A payload without a url key makes getString throw JSONException,
     * which is caught and printed, so no activity starts.
     */
    private class NotificationListener implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(String message, JSONObject jsonObject, boolean isActive) {
            insertNotification(message, "Notification");
            if (jsonObject != null) {
                try {
                    if (jsonObject.getString("url") != null && jsonObject.getString("url").length() > 0) {
                        Intent intent = new Intent(MyApplication.this, SplashScreenActivity.class);
                        intent.putExtra("url", jsonObject.getString("url"));
                        // Needed because the activity is started from the application context,
                        // which has no task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.this.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Overwrites AppConfig.analytic, which loadConfig set from resources, and sets
     * AppConfig.analyticId, both from the "Analytics" preferences and defaulting to an empty
     * string when absent. Flurry is started with analyticId when analytic is "flurry" or the id is
     * non-empty.
     */
    private void initAnalytics(Context context) {
        try {
            SharedPreferences preferences = getSharedPreferences("Analytics", Context.MODE_PRIVATE);
            AppConfig.analytic = preferences.getString("Analytics", "");
            AppConfig.analyticId = preferences.getString("AnalyticId", "");

            if (AppConfig.analytic.equals("flurry") || AppConfig.analyticId.length() > 0) {
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.init(context, AppConfig.analyticId);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Copies string, color and boolean resources into static AppConfig fields that other code
     * reads. themeColor is filled from the same primary color resource as primaryColor.
     */
    public void loadConfig() {

        AppConfig.packageName = getResources().getString(R.string.package_name);
        AppConfig.analytic = getResources().getString(R.string.analytic);
        AppConfig.flurryApi = getResources().getString(R.string.flurry_api);
        AppConfig.mixpanelToken = getResources().getString(R.string.mixpanel_token);
        AppConfig.appName = getResources().getString(R.string.app_name);
        AppConfig.appId = getResources().getString(R.string.app_id);
        AppConfig.facebookAppId = getResources().getString(R.string.facebook_app_id);
        AppConfig.primaryColor = getResources().getString(R.color.primary_color);
        AppConfig.themeColor = getResources().getString(R.color.primary_color);

        AppConfig.primaryColorDark = getResources().getString(R.color.primary_color_dark);
        AppConfig.accentColor = getResources().getString(R.color.accent_color);
        AppConfig.cartBadgeColor = getResources().getString(R.color.cart_badge_color);
        AppConfig.cartBadgeTextColor = getResources().getString(R.color.cart_badge_text_color);
        AppConfig.hasPreviewEnabled = getResources().getBoolean(R.bool.has_preview_enabled);


    }


    /**
     * Records the throwable, prints it, then ends the process with status 1. It never returns to
     * the crashed thread.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {

        Crashlytics.logException(e);
        e.printStackTrace();


        System.exit(1); // kill off the crashed app

    }


    /**
     * Builds its own AddressDbHelper on each call, so callers need no open database. The
     * notification listener calls it with the title "Notification".
     */
    public boolean insertNotification(String messageBody, String title) {
        boolean success = false;
        AddressDbHelper addressDbHelper = new AddressDbHelper(this);
        try {
            SQLiteDatabase sqLiteDatabase = addressDbHelper.getWritableDatabase();
            // Only the message body and title are bound as parameters; the other columns are fixed
            // literals. Returns false on any failure; the helper opened here is closed after.
            sqLiteDatabase.execSQL("INSERT INTO notification (\"type\",\"value\",\"message\",\"is_read\",\"extra_value\",\"title\") VALUES(\"\",\"\",?,0,\"Sample\",?) ",
                    new Object[]{messageBody, title});
            success = true;
            Log.d("Insertion:", "Completed Successfully");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            addressDbHelper.close();
        }
        return success;
    }
}

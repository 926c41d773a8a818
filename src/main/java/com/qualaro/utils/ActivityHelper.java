package com.qualaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Window;
import android.view.WindowManager;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppConfig;

/**
 * Window, theme and display helpers shared by the screens and adapters.
 */
public class ActivityHelper {

    /**
     * Full screen with no title; must run before setContentView.
     */
    public static void setupWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * The status bar takes AppConfig.primaryColorDark and the action bar, where the screen has
     * one, AppConfig.primaryColor.
     */
    public static void applyTheme(Activity activity) {
        setStatusBarColor(activity, Color.parseColor(AppConfig.primaryColorDark));
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppConfig.primaryColor)));
        }
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shown while a product or banner image loads, and when it fails.
     */
    public static int getPlaceholder() {
        return R.drawable.placeholder;
    }

    /**
     * Shown while a full-size (zoom or list) image loads, and when it fails.
     */
    public static int getPlaceholderImage() {
        return R.drawable.placeholder_image;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Plain text of an HTML-encoded name, e.g. "Tom &amp; Jerry" gives "Tom & Jerry".
     */
    public static String formatText(String html) {
        return String.valueOf(Html.fromHtml(html));
    }
}

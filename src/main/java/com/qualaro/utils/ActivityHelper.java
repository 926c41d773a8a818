/*
 * Static helpers the screens call while setting up and binding. They cover window flags that must
 * be set before the content, status bar and action bar colouring from AppConfig or resources, and
 * a back-arrow toolbar. There are also small lookups for network state, tablet size, dp
 * conversion, placeholders and HTML-decoded text. The methods share no state; each one works only
 * on the activity or context passed to it, or on system resources.
 */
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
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
        // requestWindowFeature throws if it is called after the content view is set, hence the
        // precondition.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which is reported as offline. isConnected also rules out a
        // network that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists only from Lollipop on, so older versions keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and the bar-background flag added, or the
            // colour set below is not drawn.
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
        // Color.parseColor throws IllegalArgumentException on a malformed string, so both
        // AppConfig values must be colour strings such as "#3F51B5".
        setStatusBarColor(activity, Color.parseColor(AppConfig.primaryColorDark));
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppConfig.primaryColor)));
        }
    }

    /**
     * Makes the screen's R.id.toolbar its action bar, with a back arrow that acts as the back key,
     * and colours the status bar: the cart, filter, search results and order summary screens.
     */
    public static void setupBackToolbar(final AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Failures while installing the action bar are only logged. The layout must still contain
        // R.id.toolbar, because the calls after the try dereference it.
        try {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // Uses the resource colour, not AppConfig's as applyTheme does.
        setStatusBarColor(activity, activity.getResources().getColor(R.color.primary_color_dark));
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than a context, e.g. 200 dp at density 2.0 gives
        // 400 px.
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
        // Masks screenLayout down to its size bits, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Plain text of an HTML-encoded name, e.g. "Tom &amp; Jerry" gives "Tom & Jerry".
     */
    public static String formatText(String html) {
        // Tags are dropped and entities decoded, and the resulting Spanned is flattened to a plain
        // String.
        return String.valueOf(Html.fromHtml(html));
    }
}

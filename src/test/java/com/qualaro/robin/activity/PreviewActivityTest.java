/*
 * Checks the preview path. With preview enabled, the splash opens a screen where an app id is
 * typed, submitted, saved in shared preferences and used to restart the splash. The restarted
 * splash then loads that store's config and opens home.
 */
package com.qualaro.robin.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.apptuse.app73923643.R;
import com.qualaro.AppRun;
import com.qualaro.core.AppConfig;
import com.qualaro.core.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void previewStoresTheIdAndRestartsTheSplashWithIt() throws Exception {
        // A static flag the splash reads; setting it first makes launchApp return the preview's
        // intent.
        AppConfig.hasPreviewEnabled = true;
        PreviewActivity preview = AppRun.launch(AppRun.launchApp(new Intent(Intent.ACTION_MAIN)));
        ((EditText) preview.findViewById(R.id.application_id)).setText("corner-shop");
        preview.findViewById(R.id.submit_appid).performClick();
        assertEquals("corner-shop", RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("APP_ID", null));
        Intent restart = AppRun.nextStarted();
        // The restart carries preview=false, so the splash loads the config instead of showing the
        // preview again.
        assertFalse(restart.getBooleanExtra("preview", true));
        AppRun.launch(restart);
        assertEquals("com.qualaro.robin.activity.HomeActivity", AppRun.nextStarted().getComponent().getClassName());
        assertEquals("WooCommerce", AppConfig.platform);
        assertEquals("ck_demo_key", AppConfig.woocommerceAppId);
        assertEquals("$", AppState.getCurrencySymbol());
        // A second preview screen is prefilled with the stored id.
        PreviewActivity again = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertEquals("corner-shop", ((EditText) again.findViewById(R.id.application_id)).getText().toString());
    }
}

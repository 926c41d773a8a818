/*
 * Opens a web page inside the app. onCreate reads the extras, builds the toolbar, turns on
 * JavaScript and loads the page. Back navigation steps through the WebView's history before
 * leaving the screen, and the toolbar's arrow calls onBackPressed, so both routes behave the same.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.apptuse.app73923643.R;

/**
 * Shows the page of the "url" extra in a WebView, with "screenName" as the toolbar title. A
 * non-empty "cookie" extra is set for that url before it loads.
 */
public class BrowserActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        String url = getIntent().getStringExtra("url");
        String screenName = getIntent().getStringExtra("screenName");
        String cookie = getIntent().getStringExtra("cookie");
        setupToolbar(screenName);

        webView = findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        if (cookie != null && cookie.length() > 0) {
            // Set before loadUrl so that the first request already carries the cookie.
            CookieManager.getInstance().setCookie(url, cookie);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Goes back one page at a time; the activity closes only once the WebView has no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void setupToolbar(String screenName) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleView = findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the custom text view shows screenName instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(screenName);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_dark);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}

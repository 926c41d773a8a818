package com.qualaro.utils;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Product events, each sent as one event to Google Analytics (MyApplication's tracker), Mixpanel
 * (MyApplication's instance) and Flurry. The event's parameters are its "Product" name and, for a
 * viewed product, its "Product Id" and "Source".
 */
public class ProductTracker {

    public static void trackProductViewed(String productName, String productId, String source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product", productName);
        params.put("Product Id", productId);
        params.put("Source", source);
        track("Product Viewed", params, productName);
    }

    public static void trackWishlistAdd(String productName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product", productName);
        track("Wishlist Add", params, productName);
    }

    public static void trackWishlistRemove(String productName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product", productName);
        track("Wishlist Remove", params, productName);
    }

    public static void trackCartAdd(String productName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product", productName);
        track("Cart Add", params, productName);
    }

    private static void track(String event, Map<String, String> params, String label) {
        MyApplication application = MyApplication.getInstance();

        // A Google Analytics event hit in its parameter form: type, category, action and label.
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", "Product");
        hit.put("&ea", event);
        hit.put("&el", label);
        application.getTracker().send(hit);

        // getMixpanel returns null once an instance is held.
        MixpanelAPI mixpanel = application.getMixpanel();
        if (mixpanel != null) {
            mixpanel.track(event, new JSONObject(params));
        }

        FlurryAgent.logEvent(event, params);
    }
}

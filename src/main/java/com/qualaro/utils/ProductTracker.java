/*
 * Builds a small parameter map for each product event and passes it to track, which sends it to
 * three analytics services. Each public method supplies only its event name and parameters. track
 * reads the shared MyApplication instance for the Google Analytics tracker and the Mixpanel
 * instance, and calls Flurry statically. The three sends are independent, apart from Mixpanel
 * being skipped when no instance is returned.
 */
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
        // Starts from the shared "Product" entry, then adds the id and the source.
        Map<String, String> params = productParams(productName);
        params.put("Product Id", productId);
        params.put("Source", source);
        track("Product Viewed", params);
    }

    public static void trackWishlistAdd(String productName) {
        track("Wishlist Add", productParams(productName));
    }

    public static void trackWishlistRemove(String productName) {
        track("Wishlist Remove", productParams(productName));
    }

    public static void trackCartAdd(String productName) {
        track("Cart Add", productParams(productName));
    }

    private static Map<String, String> productParams(String productName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Product", productName);
        return params;
    }

    /**
     * The product's name is the event's label.
     */
    private static void track(String event, Map<String, String> params) {
        MyApplication application = MyApplication.getInstance();

        // A Google Analytics event hit in its parameter form: type, category, action and label.
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", "Product");
        hit.put("&ea", event);
        // Only the product name reaches Google Analytics, as the label; the id and source go only
        // to Mixpanel and Flurry.
        hit.put("&el", params.get("Product"));
        application.getTracker().send(hit);

        // getMixpanel returns null once an instance is held.
        MixpanelAPI mixpanel = application.getMixpanel();
        if (mixpanel != null) {
            // Each map entry becomes a string property of the Mixpanel event.
            mixpanel.track(event, new JSONObject(params));
        }

        // Flurry receives the whole map, whether or not Mixpanel was sent.
        FlurryAgent.logEvent(event, params);
    }
}

/*
 * Keeps the app's settings as public static fields that any class reads and writes directly:
 * identity and store flags, analytics keys, theme colours, and the keys and base URLs for the
 * KartRocket, Shopify and WooCommerce back ends. The path fragments are fixed strings joined to a
 * base URL, and the two shipping figures have built-in defaults.
 */
package com.qualaro.core;

import org.json.JSONObject;

/**
 * Process-wide settings. Most fields are filled from resources by MyApplication.loadConfig and from
 * the remote config by SplashScreenActivity.applyConfig; until then they are null or false.
 */
public class AppConfig {

    /**
     * Plain mutable statics with no accessors, so every reader sees whatever value was written
     * last.
     */
    public static String appId;
    public static String appName;
    public static String normalizedName;
    public static String packageName;
    public static String platform;
    public static String storeUrl;
    public static boolean active;
    public static boolean trial;
    public static boolean hasPreviewEnabled;
    public static JSONObject defaultPages;

    public static String analytic;
    public static String analyticId;
    public static String analyticsTool;
    public static String analyticsKey;
    public static String flurryApi;
    public static String mixpanelToken;
    public static String facebookAppId;

    public static String primaryColor;
    public static String themeColor;
    public static String primaryColorDark;
    public static String accentColor;
    public static String toolbarColor;
    public static String badgeColor;
    public static String badgeTextColor;
    public static String cartBadgeColor;
    public static String cartBadgeTextColor;
    public static String optionValueColor;

    public static String kartrocketBaseUrl;
    public static String kartrocketKey;
    public static String shopifyDomain;
    public static String shopifyApiKey;
    public static String shopifyChannelId;
    public static String woocommerceBaseUrl;
    public static String woocommerceAppId;
    public static String woocommerceSecretKey;

    /**
     * KartRocket store paths, appended to kartrocketBaseUrl. ProductFetcher.httpGetJson adds
     * "&id=..." or "&category=..." after productDetailsPath + apiQuery, so apiQuery starts the
     * query string. The other three are the pages of the product screen's buy-now chain.
     */
    public static String productDetailsPath = "/api/product";
    /**
     * Worked example: kartrocketBaseUrl + productDetailsPath + apiQuery + "&id=42" gives
     * ".../api/product?format=json&id=42", which only works because this fragment opens with "?".
     */
    public static String apiQuery = "?format=json";
    public static String buyNowPath = "/buynow";
    public static String orderPostPath = "/order";
    public static String checkoutPath = "/checkout";

    /**
     * WooCommerce store paths, appended to woocommerceBaseUrl. productPath takes the product id
     * through String.format.
     */
    public static String productPath = "/products/%s";
    /**
     * Used as is, with no format arguments, unlike productPath.
     */
    public static String ordersPath = "/orders";

    /**
     * A cart total above the threshold ships free; otherwise the flat rate is charged.
     */
    public static Float freeShippingThreshold = 500f;
    /**
     * Boxed Floats with defaults of 500 and 50; unlike the store settings above, they have values
     * before anything is loaded.
     */
    public static Float flatShippingRate = 50f;
}

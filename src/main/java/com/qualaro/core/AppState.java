/*
 * Holds app-wide state in static fields: the store name, currency symbol, JSON config and label
 * objects, navigation menu, chosen address, current product, filter lists and on/off feature
 * switches. Since every field is static, a value set from one screen is seen by every later reader
 * in the process until it is replaced. The adapters read the currency symbol and the labels from
 * here when they build their rows.
 */
package com.qualaro.core;

import java.util.List;

import org.json.JSONObject;

public class AppState {

    private static String storeName;
    /**
     * DiscountAdapter and FilterValueAdapter put this in front of amounts. If it is never set,
     * string concatenation prints the text "null" in its place.
     */
    private static String currencySymbol;
    public static JSONObject config;
    /**
     * FilterTitleAdapter looks up facet titles under "filter" then "mapping" in this object. A
     * null value skips that lookup, and rows show the raw facet names.
     */
    public static JSONObject labels;
    private static NavigationMenu menu;
    private static Address selectedAddress;
    private static Product product;
    private static List<Attribute> filters;
    public static Attribute selectedFilter;
    private static List<AddonConfig> addons;
    /**
     * Added to every price on the order summary. Nothing sets it, so it stays 0.
     */
    private static Float extraCharge = 0f;

    /**
     * These switches start false and have no setters, so other code assigns them directly.
     */
    public static boolean abandonedCartEnabled = false;
    public static boolean rateUsEnabled = false;
    public static boolean sortFilterEnabled = false;
    public static boolean suggestionsEnabled = false;
    public static boolean smartSearchEnabled = false;

    public static String getStoreName() {
        return storeName;
    }

    public static void setStoreName(String storeName) {
        AppState.storeName = storeName;
    }

    public static String getCurrencySymbol() {
        return currencySymbol;
    }

    public static void setCurrencySymbol(String currencySymbol) {
        AppState.currencySymbol = currencySymbol;
    }

    public static JSONObject getConfig() {
        return config;
    }

    public static void setConfig(JSONObject config) {
        AppState.config = config;
    }

    public static void setAddons(List<AddonConfig> addons) {
        AppState.addons = addons;
    }

    public static void setSelectedFilter(Attribute selectedFilter) {
        AppState.selectedFilter = selectedFilter;
    }

    public static NavigationMenu getMenu() {
        return menu;
    }

    public static void setMenu(NavigationMenu menu) {
        AppState.menu = menu;
    }

    public static Address getSelectedAddress() {
        return selectedAddress;
    }

    public static void setSelectedAddress(Address selectedAddress) {
        AppState.selectedAddress = selectedAddress;
    }

    public static Product getProduct() {
        return product;
    }

    public static void setProduct(Product product) {
        AppState.product = product;
    }

    public static List<Attribute> getFilters() {
        return filters;
    }

    public static void setFilters(List<Attribute> filters) {
        AppState.filters = filters;
    }

    public static Float getExtraCharge() {
        return extraCharge;
    }
}

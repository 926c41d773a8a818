/*
 * Holds one addon's settings as plain fields next to the raw JSON they came with: a numeric type,
 * a title object, two visibility flags, an array of data entries and a config object. The getters
 * return the stored JSON objects themselves, so the style and header lookups read straight from
 * whatever config was last set.
 */
package com.qualaro.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One addon of a page: its type code (ProductApi.loadHomePage maps the type names to numbers), its
 * data entries and its config object.
 */
public class AddonConfig {

    private int id;
    private JSONObject title;
    private boolean show;
    private boolean showTitle;
    private int type;
    private JSONArray data;
    private JSONObject config;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public JSONObject getTitle() {
        return title;
    }

    public void setTitle(JSONObject title) {
        this.title = title;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The same value as getType.
     */
    public int getDisplayType() {
        return type;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * The whole config object.
     */
    public JSONObject getSettings() {
        // Returns the stored object, not a copy, so a change made through it also shows in later
        // getStyleConfig and getHeaderConfig calls.
        return config;
    }

    /**
     * The "style" object of the config; throws when it is missing.
     */
    public JSONObject getStyleConfig() throws JSONException {
        // If setConfig was never called, config is null and this throws NullPointerException
        // rather than JSONException.
        return config.getJSONObject("style");
    }

    /**
     * The "header" object of the config; throws when it is missing.
     */
    public JSONObject getHeaderConfig() throws JSONException {
        return config.getJSONObject("header");
    }
}

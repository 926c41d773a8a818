/*
 * Groups one page's title, background colour, raw toolbar JSON and ordered addon list as plain
 * fields.
 */
package com.qualaro.core;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the config ("home-page"): title, background colour, toolbar settings and its addons in
 * order.
 */
public class HomePage {

    private String title;
    private String bgColor;
    private JSONObject toolbar;
    /**
     * Kept as passed in, not copied, so later changes to the caller's list also show here; it
     * stays null until setAddons runs.
     */
    private List<AddonConfig> addons;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public JSONObject getToolbar() {
        return toolbar;
    }

    public void setToolbar(JSONObject toolbar) {
        this.toolbar = toolbar;
    }

    public List<AddonConfig> getAddons() {
        return addons;
    }

    public void setAddons(List<AddonConfig> addons) {
        this.addons = addons;
    }
}

/*
 * A plain holder for one tappable item: display text, a link, the type and value pair that picks
 * an action, an image URL and the image's aspect ratio. Every field is a simple getter and setter
 * pair.
 */
package com.qualaro.core;

/**
 * One item of an addon's data (slider, grid, blog, list) or of a contact page list. type and value
 * say what a tap opens, e.g. type "url" with the link as value.
 */
public class ContactItem {

    private String name;
    private String title;
    private String link;
    private String type;
    private String value;
    private String imageUrl;
    /**
     * A primitive double, so an item never given a ratio reports 0.0 rather than null.
     */
    private double aspectRatio;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Called by the slider on a tap, before its listener. The item itself has nothing to do; the
     * listener opens what type and value name.
     */
    public void handleClick() {
    }
}

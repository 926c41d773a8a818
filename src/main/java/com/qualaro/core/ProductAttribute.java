package com.qualaro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One specification row of a product: a name and its value, with the store's position, visibility
 * and option values where it gives them.
 */
public class ProductAttribute {

    private String name;
    private String value;
    private int position;
    private boolean visible;
    private List<String> options;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The list is created on the first add.
     */
    public void addOption(String option) {
        if (options == null)
            options = new ArrayList<>();
        options.add(option);
    }
}

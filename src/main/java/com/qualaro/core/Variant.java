package com.qualaro.core;

public class Variant {

    private String name;
    private String description;
    private float weight;
    private float length;
    private boolean selected;
    private Integer stock;

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
        // A positive stock also marks the variant as selected. Zero or negative stock leaves
        // selected as it was, so this never clears it. A null stock throws NullPointerException
        // when it is unboxed here.
        if(stock > 0)
            selected = true;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
}

package com.qualaro.core;

public class Variant {

    private String name;
    private String id;
    private float originalPrice;
    private float price;
    private boolean available;
    private Integer stock;

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
        // A positive stock also marks the variant as available. Zero or negative stock leaves
        // available as it was, so this never clears it. A null stock throws NullPointerException
        // when it is unboxed here.
        if(stock > 0)
            available = true;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }
}

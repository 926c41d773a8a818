/*
 * Stores one quantity and price pair as boxed values, both null until their setters run.
 */
package com.qualaro.core;

/**
 * A quantity discount: buying quantity or more costs price each. getAmount reads the price.
 */
public class Discount {

    /**
     * Boxed, so reading it into an int before setQuantity throws NullPointerException.
     */
    private Integer quantity;
    private Float price;

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Float getAmount() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }
}

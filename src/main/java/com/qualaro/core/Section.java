/*
 * Pairs a title with a product list; the list is kept as given and stays null until setProducts
 * runs.
 */
package com.qualaro.core;

import java.util.List;

/**
 * A titled group of products, one row of FeaturedProductsView. The title starts as "" because the
 * adapter reads its length.
 */
public class Section {

    private String title = "";
    private List<Product> products;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}

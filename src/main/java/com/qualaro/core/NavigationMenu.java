/*
 * Keeps the current order as a mutable address and product list. The line totals are summed by the
 * static totalOf, so any code holding a product list can price it the same way as the cart.
 */
package com.qualaro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The session's order: the shipping address and the products in the cart. The cart starts empty.
 */
public class NavigationMenu {

    private Address shippingAddress;
    /**
     * setProducts replaces this list rather than copying into it, so later changes to the passed
     * list show up in getCartTotal.
     */
    private ArrayList<Product> products = new ArrayList<>();

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setAddress(Address address) {
        this.shippingAddress = address;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    /**
     * Sum of price times cart count over the cart's products. For example, 2 x 100 and 1 x 50 give
     * 250. A product without a price or count throws NullPointerException.
     */
    public float getCartTotal() {
        return totalOf(products);
    }

    /**
     * The same sum over any list of products, e.g. the cart before it becomes the order.
     */
    public static float totalOf(List<Product> products) {
        // An empty list skips the loop and gives 0.
        float total = 0;
        for (Product product : products) {
            total += product.getPrice() * product.getCartCount();
        }
        return total;
    }
}

/*
 * Tests ProductFetcher's two parsers on a KartRocket category list. setUp starts the local server,
 * configures demo-store through ProductApiTest.useApp, and fetches the featured category with
 * httpGetJson, so both tests parse the same served JSON. show() renders each product as id, name
 * and price/original price, so the two parsers' results can be compared as one string.
 */
package com.qualaro.robin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualaro.AppRun;
import com.qualaro.core.OptionChoice;
import com.qualaro.core.Product;
import com.qualaro.core.ProductOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 19: a KartRocket category list fetched as the app does, through both list parsers. */
@RunWith(RobolectricTestRunner.class)
public class ProductFetcherTest {
    private JSONObject featured;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        ProductApiTest.useApp("demo-store");
        // The featured list is fetched again before every test, so each test starts from a newly
        // parsed response.
        featured = ProductFetcher.httpGetJson(ProductFetcher.categoryParam, "featured");
    }

    static String show(List<Product> products) {
        List<String> shown = new ArrayList<>();
        // Prices are floats and print with ".0", for example "101 Canvas Tote Bag 499.0/699.0".
        for (Product p : products) shown.add(p.getId() + " " + p.getName() + " " + p.getPrice() + "/" + p.getOriginalPrice());
        return shown.toString();
    }

    @Test
    public void parsesTheCategoryLists() throws Exception {
        List<Product> listed = ProductFetcher.parseProductList(featured);
        assertEquals("[101 Canvas Tote Bag 499.0/699.0, 102 Leather Wallet 899.0/899.0, 104 Enamel Mug 249.0/249.0,"
                + " 107 Ceramic Teapot 1299.0/1299.0, 108 Dotted Notebook 199.0/199.0, 111 Cotton T-Shirt 399.0/399.0]",
                show(listed));
        assertTrue(listed.get(0).getImageUrl().endsWith("/img/canvas-tote-bag.png"));

        List<Product> detailed = ProductFetcher.parseDetailedProducts(featured);
        // The detailed parser must agree with the list parser on every shown field. Its extra
        // fields (sort key, product URL and image URLs) are then checked on index 3, the Ceramic
        // Teapot with id 107.
        assertEquals(show(listed), show(detailed));
        assertEquals("SKU-107", detailed.get(3).getSortKey());
        assertTrue(detailed.get(3).getProductUrl().endsWith("/kartrocket/product/ceramic-teapot"));
        assertEquals(2, detailed.get(3).getImageUrls().size());
    }

    @Test
    public void detailedOptionsKeepTypesAndExtraPrices() throws Exception {
        List<Product> detailed = ProductFetcher.parseDetailedProducts(featured);
        List<String> options = new ArrayList<>();
        // Indexes 0 and 3 are the tote bag and the teapot; their options are listed in that order.
        for (int i : new int[]{0, 3}) {
            for (ProductOption o : detailed.get(i).getAttributes()) {
                String text = o.getName() + " " + o.getType() + " " + o.isRequired() + ":";
                // The prefix and price are concatenated, so a "+" prefix and 50.0 print as
                // "+50.0".
                for (OptionChoice c : o.getChoices()) text += " " + c.getName() + " " + c.getPricePrefix() + c.getPrice();
                options.add(text);
            }
        }
        // A choice with "price": false adds nothing; the others add their own price.
        assertEquals("[Color DROP_DOWN true: Natural +0.0 Navy +50.0 Black +0.0, Delivery slot DATE_TIME_PICKER false:,"
                + " Add-ons CHECK_BOX false: Gift wrap +40.0 Spare lid +150.0]", options.toString());
    }
}

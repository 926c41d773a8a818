/*
 * Builds the category tree once, in the constructor, by walking the JSON recursively. The
 * top-level items become Category objects, and each Category builds its own children the same way.
 * The cart and address come from NavigationMenu, so a Menu carries both the tree and the order.
 */
package com.qualaro.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of the session together with the store's category tree, read from the config's
 * "categories" object: {"items":[{"id":"1","title":"Men","children":[{"id":"2","title":"Shirts",
 * "children":[]}]}]}. Every category needs all three keys, or the constructor throws.
 */
public class Menu extends NavigationMenu {

    /**
     * Filled only by the constructor, but getCategories returns this list itself, so callers can
     * change it.
     */
    private List<Category> categories = new ArrayList<>();

    public Menu(JSONObject json) throws JSONException {
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // If any item throws, the constructor does not finish and no Menu is made.
            categories.add(new Category(items.getJSONObject(i)));
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * One category: its id (the collection id that the products call takes), its title and its
     * sub-categories.
     */
    public static class Category {

        private String id;
        private String title;
        private List<Category> children = new ArrayList<>();

        public Category(JSONObject json) throws JSONException {
            id = json.getString("id");
            title = json.getString("title");
            // Recursion goes as deep as the tree does; an empty children array ends it, e.g.
            // Shirts in the example has no children, so its loop runs zero times.
            JSONArray items = json.getJSONArray("children");
            for (int i = 0; i < items.length(); i++) {
                children.add(new Category(items.getJSONObject(i)));
            }
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<Category> getChildren() {
            return children;
        }
    }
}

/*
 * Models the facets of a search result: each FilterFacet names a group and holds its FacetValue
 * list. Each value carries its count and a selected flag, which FilterActivity toggles and later
 * reads to build the filter string.
 */
package com.qualaro.core;

import java.util.List;

/**
 * A filter group sent with search results (e.g. "vendor" or "price") and its values.
 */
public class FilterFacet {

    private String name;
    /**
     * Not created here, so it is null until setValues runs; code that loops over it needs it set.
     */
    private List<FacetValue> values;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FacetValue> getValues() {
        return values;
    }

    public void setValues(List<FacetValue> values) {
        this.values = values;
    }

    /**
     * One value of a facet with its product count. A price value is the JSON text of its range.
     */
    public static class FacetValue {

        private String value;
        private int count;
        /**
         * Starts false, so a freshly parsed value is unchecked.
         */
        private boolean selected = false;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

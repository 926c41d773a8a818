/*
 * Keeps one option choice's identifiers, display fields, price data and stock flag. Several setter
 * and getter names write or read the same field. The id field and productOptionValueId are
 * separate: getId and getValue read the first, getValueId the second.
 */
package com.qualaro.core;

/**
 * One choice of a ProductOption. setId, setOptionValueId, getId and getValue share the option
 * value id; setName, setLabel, getName and getLabel share the name; setImage and setImageUrl the
 * image; getQuantity and getStock the stock text; setInStock and setAvailable the availability.
 */
public class OptionChoice {

    private String id;
    private String name;
    /**
     * Written by setDescription only; the class has no getter for it.
     */
    private String description;
    private String imageUrl;
    /**
     * Kept apart from id: setProductOptionValueId writes here, while setOptionValueId writes id.
     */
    private String productOptionValueId;
    private String pricePrefix;
    /**
     * Kept as text exactly as given; nothing here parses it as a number.
     */
    private String quantity;
    /**
     * Starts at 0, meaning the choice adds nothing to the price.
     */
    private Float price = 0f;
    /**
     * Unlike price, this starts null, so a choice never given a regular price returns null from
     * getRegularPrice.
     */
    private Float regularPrice;
    /**
     * False until setInStock or setAvailable runs, and no getter in this class reads it.
     */
    private boolean inStock;

    public String getId() {
        return id;
    }

    public String getValue() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOptionValueId(String optionValueId) {
        this.id = optionValueId;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.name = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    /**
     * The product option value id, the value of this choice in an order's options.
     */
    public String getValueId() {
        return productOptionValueId;
    }

    public void setProductOptionValueId(String productOptionValueId) {
        this.productOptionValueId = productOptionValueId;
    }

    public String getPricePrefix() {
        return pricePrefix;
    }

    public void setPricePrefix(String pricePrefix) {
        this.pricePrefix = pricePrefix;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getStock() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(Float regularPrice) {
        this.regularPrice = regularPrice;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public void setAvailable(boolean available) {
        this.inStock = available;
    }
}

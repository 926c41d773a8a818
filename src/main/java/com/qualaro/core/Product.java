/*
 * Models one catalog product: its text, prices, rating, images, options, specifications, variants,
 * discounts and a per-product cart counter. Products are ordered by their sort key strings through
 * compareTo, so sorting a list of them uses that key alone. The specification and related-id lists
 * are created on the first add, so their getters can return null until something is added or set.
 * The cart counter moves one step at a time between zero and a cap that falls back to 10 when it
 * is unset.
 */
package com.qualaro.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The Comparable is raw, so compareTo takes Object and casts it. Comparing with anything other
 * than a Product throws ClassCastException.
 */
public class Product implements Comparable{

    private String id;
    private String name;
    private String productUrl;
    private List<String> relatedIds;
    private String categories;
    private String shortDescription;
    private String description;
    private Float price;
    private Float averageRating = 0f;
    private Integer ratingCount = 0;
    private String imageUrl;
    private String brand;
    private boolean inStock;
    private boolean available;
    private String rewardPrice;
    private Float originalPrice;
    /**
     * The empty default lets compareSortKeys run on products whose key was never set. Setting the
     * key to null makes comparisons on this product throw.
     */
    private String sortKey = "";
    private List<String> imageUrls;
    private String selectedOptions;
    private List<ProductOption> attributes;
    private List<ProductAttribute> specifications;
    private Integer quantity;
    /**
     * The counter starts at zero and is changed only by the increment and decrement methods or the
     * setter.
     */
    private Integer cartCount = 0;
    private boolean featured = false;
    /**
     * Zero means no cap was given. incrementCartCount replaces it with 10 the first time it runs.
     */
    private Integer maxCartCount = 0;
    private String title = "";
    private String sku;
    private String model;
    private Integer pageSize = 10;
    private Integer pageNumber = 0;
    private List<Discount> discounts;
    private List<Variant> variants;
    private String rewardPoints;

    @Override
    public int compareTo(Object product) {
        return compareSortKeys((Product) product);
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean value) {
        this.available = value;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getId() {
        return id;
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

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setAverageRating(Float averageRating) {
        this.averageRating = averageRating;
    }

    public Float getAverageRating() {
        return averageRating;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public boolean isFeatured() {
        return featured;
    }

    public Float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public boolean isInStock() {
        return inStock;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getCartCount() {
        return cartCount;
    }

    public void setCartCount(Integer cartCount) {
        this.cartCount = cartCount;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<ProductOption> getAttributes() {
        return attributes;
    }

    public void setVariants(List<Variant> variants) {
        this.variants = variants;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public void setAttributes(List<ProductOption> attributes) {
        this.attributes = attributes;
    }

    public List<ProductAttribute> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<ProductAttribute> specifications) {
        this.specifications = specifications;
    }

    /**
     * getSpecifications stays null until this or setSpecifications is called. SpecificationAdapter
     * reads the list's size directly.
     */
    public void addSpecification(ProductAttribute spec) {
        if(specifications == null)
            specifications = new ArrayList<>();
        specifications.add(spec);
    }

    /**
     * The related products' id list is created lazily on the first add, the same way
     * specifications are.
     */
    public void addRelatedId(String relatedId) {
        if(relatedIds == null)
            relatedIds = new ArrayList<>();
        relatedIds.add(relatedId);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public String getRewardPrice() {
        return rewardPrice;
    }

    public void setRewardPrice(String rewardPrice) {
        this.rewardPrice = rewardPrice;
    }

    public List<Discount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public Integer getMaxCartCount() {
        return maxCartCount;
    }

    public void setMaxCartCount(Integer maxCartCount) {
        this.maxCartCount = maxCartCount;
    }

    /**
     * Returns whether the count moved. For example, with no cap set and cartCount 9, the cap
     * becomes 10 and the count goes to 10, returning true. The next call finds 10 == 10 and
     * returns false with the count unchanged.
     */
    public boolean incrementCartCount() {
        // The 10 is stored, not just used, so getMaxCartCount returns 10 afterwards. Setting the
        // cap to 0 again brings back the same fallback.
        if(maxCartCount == 0)
            maxCartCount = 10;
        // Both sides are unboxed because == on two Integer objects compares identity. That only
        // matches reliably for small cached values.
        if (cartCount.intValue() == maxCartCount.intValue())
            return false;
        cartCount++;
        return true;
    }

    /**
     * Returns false at zero, so the count never goes negative. A null count from setCartCount
     * throws when it is unboxed here.
     */
    public boolean decrementCartCount() {
        if(cartCount == 0)
            return false;
        cartCount--;
        return true;
    }

    /**
     * Uses String order, character by character. So "10" sorts before "9", and "B" sorts before
     * "a". A negative result puts this product first.
     */
    public int compareSortKeys(Product other) {
        return sortKey.compareTo(other.sortKey);
    }
}

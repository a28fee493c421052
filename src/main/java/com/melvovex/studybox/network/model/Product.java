/*
 * Describes a purchasable product. Gson reads it through the annotated keys, so name and title
 * come from productName and productTitle, while the constructors let code build one directly. The
 * recommended flag is kept as an Integer, and isRecommended turns it into a boolean.
 */
package com.melvovex.studybox.network.model;

import com.google.gson.annotations.SerializedName;

public class Product {
    @SerializedName("id")
    private int id;

    @SerializedName("productName")
    private String name;

    @SerializedName("productTitle")
    private String title;

    @SerializedName("price")
    private double price;

    @SerializedName("authType")
    private Integer authType;

    @SerializedName("originalPrice")
    private double originalPrice;

    @SerializedName("durationText")
    private String durationText;

    @SerializedName("recommended")
    private Integer recommended;

    /**
     * Leaves every field at its Java default, such as 0 for id, 0.0 for both prices and null for
     * authType and recommended.
     */
    public Product() {}

    // Same as the full constructor, without an auth type
    public Product(int id, String name, String title, double price, String durationText, boolean recommended) {
        this(id, name, title, price, null, durationText, recommended);
    }

    /**
     * Stores recommended as 1 or 0 so it matches the Integer form read from JSON; originalPrice is
     * not taken here and stays 0.0.
     */
    public Product(int id, String name, String title, double price, Integer authType, String durationText, boolean recommended) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.price = price;
        this.authType = authType;
        this.durationText = durationText;
        this.recommended = recommended ? 1 : 0;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public double getPrice() { return price; }
    public double getOriginalPrice() { return originalPrice; }
    public String getDurationText() { return durationText; }
    public Integer getAuthType() { return authType; }
    public Integer getRecommended() { return recommended; }
    public boolean isRecommended() {
        // Only exactly 1 counts: null, 0 or 2 all give false, and the null check avoids unboxing a
        // missing value.
        return recommended != null && recommended == 1;
    }

    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setTitle(String title) { this.title = title; }
    public void setPrice(double price) { this.price = price; }
    public void setOriginalPrice(double originalPrice) { this.originalPrice = originalPrice; }
    public void setDurationText(String durationText) { this.durationText = durationText; }
    public void setAuthType(Integer authType) { this.authType = authType; }
    public void setRecommended(Integer recommended) { this.recommended = recommended; }
}

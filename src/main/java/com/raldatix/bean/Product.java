/*
 * Holds a product's number, product and shop names, a type code, a discount kept as text and two
 * image links. All are read through getters only, with no setters.
 */
package com.raldatix.bean;

/**
 * A product that coupons are for.
 */
public class Product implements java.io.Serializable {

    private int productNo;
    private String productName;
    private String shopName;
    private int type;
    /**
     * Kept as a String, so it holds whatever text is given, not a number to calculate with.
     */
    private String discount;
    private String productImageUrl;
    private String productDetailImageUrl;

    public Product() {
    }

    public int getProductNo() {
        return this.productNo;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getShopName() {
        return this.shopName;
    }

    public int getType() {
        return this.type;
    }

    public String getDiscount() {
        return this.discount;
    }

    public String getProductImageUrl() {
        return this.productImageUrl;
    }

    public String getProductDetailImageUrl() {
        return this.productDetailImageUrl;
    }

}

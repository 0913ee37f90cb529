/*
 * Holds one news item: a serial number, a link, an image link, a view count and three text fields.
 * With no setters, its fields can only be filled by direct field writes, as a JSON parser does.
 */
package com.raldatix.bean;

/**
 * One news entry.
 */
public class News implements java.io.Serializable {

    private int serialNo;
    private String url;
    /**
     * An int, so a missing count reads as 0 rather than null.
     */
    private int viewCount;
    private String info;
    private String author;
    private String category;
    private String imageUrl;

    public News() {
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    public String getUrl() {
        return this.url;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    public String getInfo() {
        return this.info;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getCategory() {
        return this.category;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

}

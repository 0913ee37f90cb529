/*
 * Holds one entry keyed by a CoupleInfoId of couple serial number and sequence, with an account
 * serial number, optional text, two URL fields, a location and a creation time. setText keeps the
 * InjectionFilter result of its argument, while the seven-argument constructor stores text as
 * passed. The four-argument constructor leaves text and both URLs null, so callers of those
 * getters must allow for null.
 */
package com.raldatix.bean;

import com.raldatix.model.InjectionFilter;

import java.util.Date;

public class CoupleInfo implements java.io.Serializable {

    /**
     * Composite key whose equals and hashCode compare coupleSerialNo and sequence, so entries with
     * the same pair count as the same key.
     */
    private CoupleInfoId id;
    private int accountSerialNo;
    private String text;
    private String charletUrl;
    private String imageUrl;
    private String location;
    private Date createTime;

    public CoupleInfo() {
    }

    public CoupleInfo(CoupleInfoId id, int accountSerialNo,
                      String location, Date createTime) {
        this.id = id;
        this.accountSerialNo = accountSerialNo;
        this.location = location;
        this.createTime = createTime;
    }

    public CoupleInfo(CoupleInfoId id, int accountSerialNo,
                      String text, String charletUrl, String imageUrl,
                      String location, Date createTime) {
        this.id = id;
        this.accountSerialNo = accountSerialNo;
        this.text = text;
        this.charletUrl = charletUrl;
        this.imageUrl = imageUrl;
        this.location = location;
        this.createTime = createTime;
    }

    public CoupleInfoId getId() {
        return this.id;
    }

    public void setId(CoupleInfoId id) {
        this.id = id;
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public void setAccountSerialNo(int accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Builds a new InjectionFilter on each call and stores its output, so getText returns the
     * filtered text.
     */
    public void setText(String text) {
        InjectionFilter filter = new InjectionFilter();
        String tmptext = filter.filter(text);
        this.text = tmptext;
    }

    public String getCharletUrl() {
        return this.charletUrl;
    }

    public void setCharletUrl(String charletUrl) {
        this.charletUrl = charletUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    /**
     * Keeps the Date reference passed in rather than a copy, so later changes to that Date object
     * show through getCreateTime.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

}

/*
 * Holds an account's membership in a group: the group number, a status, experience points, and
 * totals for distance, duration and calories. Every field has a getter and a setter, so an
 * instance can be built and edited locally.
 */
package com.raldatix.bean;

/**
 * Membership of an account in a vendor (group), keyed by VendorshipId. distance and duration are
 * wrappers.
 */
public class Vendorship implements java.io.Serializable {

    private VendorshipId id;
    private int groupNo;
    private int status;
    private int exp;
    /**
     * distance and duration may be null and throw NullPointerException when unboxed to int, while
     * calories, an int, reads 0 when unset.
     */
    private Integer distance;
    private Integer duration;
    private int calories;

    public Vendorship() {
    }

    public VendorshipId getId() {
        return this.id;
    }

    /**
     * Stores the key object itself, so later changes to it show through getId.
     */
    public void setId(VendorshipId id) {
        this.id = id;
    }

    public int getGroupNo() {
        return this.groupNo;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExp() {
        return this.exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public int getCalories() {
        return this.calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

}

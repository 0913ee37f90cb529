/*
 * Holds one record for two accounts, side A and side B, identified by an int serialNo. Each side
 * has its own account serial number, distance, times, calories and status. Target, endDate,
 * pushIndex, active and type are shared by both sides. The class only stores and returns values:
 * no method compares the two sides, checks them against target or endDate, or derives anything
 * from them. Apart from serialNo, every field is a wrapper or a Date and stays null until set.
 */
package com.raldatix.bean;

import java.util.Date;

public class CoupleNew implements java.io.Serializable {

    /**
     * The only primitive field, so it reads 0 rather than null when no constructor argument sets
     * it.
     */
    private int serialNo;
    private Integer accountSerialNoA;
    private Integer accountSerialNoB;
    /**
     * Each A field has a B twin; changing one side never touches the other, so callers must keep
     * the two in step themselves.
     */
    private Integer distanceA;
    private Integer distanceB;
    private Integer timesA;
    private Integer timesB;
    private Integer caloriesA;
    private Integer caloriesB;
    private Integer target;
    private Date endDate;
    private Integer pushIndex;
    private Integer active;
    private Boolean statusA;
    private Boolean statusB;
    private Integer type;

    public CoupleNew() {
    }

    /**
     * Sets only serialNo; every other field stays null.
     */
    public CoupleNew(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Assigns all sixteen fields in parameter order, which lists A before B for each paired value.
     * Each A and B pair shares one type, so swapping two adjacent arguments silently swaps the
     * sides without a compile error.
     */
    public CoupleNew(int serialNo, Integer accountSerialNoA,
                     Integer accountSerialNoB, Integer distanceA,
                     Integer distanceB, Integer timesA,
                     Integer timesB, Integer caloriesA,
                     Integer caloriesB, Integer target,
                     Date endDate, Integer pushIndex,
                     Integer active, Boolean statusA,
                     Boolean statusB, Integer type) {
        this.serialNo = serialNo;
        this.accountSerialNoA = accountSerialNoA;
        this.accountSerialNoB = accountSerialNoB;
        this.distanceA = distanceA;
        this.distanceB = distanceB;
        this.timesA = timesA;
        this.timesB = timesB;
        this.caloriesA = caloriesA;
        this.caloriesB = caloriesB;
        this.target = target;
        // Stores the caller's Date reference, not a copy, so changing that Date later also changes
        // this object's end date.
        this.endDate = endDate;
        this.pushIndex = pushIndex;
        this.active = active;
        this.statusA = statusA;
        this.statusB = statusB;
        this.type = type;
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public Integer getAccountSerialNoA() {
        return this.accountSerialNoA;
    }

    public void setAccountSerialNoA(Integer accountSerialNoA) {
        this.accountSerialNoA = accountSerialNoA;
    }

    public Integer getAccountSerialNoB() {
        return this.accountSerialNoB;
    }

    public void setAccountSerialNoB(Integer accountSerialNoB) {
        this.accountSerialNoB = accountSerialNoB;
    }

    public Integer getDistanceA() {
        return this.distanceA;
    }

    public void setDistanceA(Integer distanceA) {
        this.distanceA = distanceA;
    }

    public Integer getDistanceB() {
        return this.distanceB;
    }

    public void setDistanceB(Integer distanceB) {
        this.distanceB = distanceB;
    }

    public Integer getTimesA() {
        return this.timesA;
    }

    public void setTimesA(Integer timesA) {
        this.timesA = timesA;
    }

    public Integer getTimesB() {
        return this.timesB;
    }

    public void setTimesB(Integer timesB) {
        this.timesB = timesB;
    }

    public Integer getCaloriesA() {
        return this.caloriesA;
    }

    public void setCaloriesA(Integer caloriesA) {
        this.caloriesA = caloriesA;
    }

    public Integer getCaloriesB() {
        return this.caloriesB;
    }

    public void setCaloriesB(Integer caloriesB) {
        this.caloriesB = caloriesB;
    }

    public Integer getTarget() {
        return this.target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getPushIndex() {
        return this.pushIndex;
    }

    public void setPushIndex(Integer pushIndex) {
        this.pushIndex = pushIndex;
    }

    /**
     * Integer here, while CoupleIdActive keeps its active value as an int; unboxing a null active
     * to int throws NullPointerException.
     */
    public Integer getActive() {
        return this.active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    /**
     * Boolean, so statusA can be true, false or null; testing it directly in an if statement
     * throws NullPointerException when it is unset.
     */
    public Boolean getStatusA() {
        return this.statusA;
    }

    public void setStatusA(Boolean statusA) {
        this.statusA = statusA;
    }

    public Boolean getStatusB() {
        return this.statusB;
    }

    public void setStatusB(Boolean statusB) {
        this.statusB = statusB;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}

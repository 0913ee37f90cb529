/*
 * Holds one account's profile and running figures as a serializable bean that is read and written
 * only through its getters and setters. Values come in through one of three constructors or the
 * setters and go out through the matching getters; nothing else links the members. Only setName
 * and setSlogan change what they store: each runs its argument through InjectionFilter.filter
 * first. The full constructor assigns name and slogan exactly as passed. Apart from the int
 * serialNo, which defaults to 0, every field is a reference type and stays null until set.
 */
package com.raldatix.bean;

import com.raldatix.model.InjectionFilter;

public class Account implements java.io.Serializable {

    /**
     * Primitive int, so an Account built with the no-argument constructor reports 0 here rather
     * than null.
     */
    private int serialNo;
    private String identification;
    private String fbIdentification;
    private String password;
    private String name;
    /**
     * Boolean rather than boolean, so three states are possible: true, false, or null when unset.
     */
    private Boolean gender;
    private String image;
    /**
     * Weight, height and the other Integer fields below are stored unchecked; no setter in this
     * class rejects negative or null values.
     */
    private Integer weight;
    private Integer height;
    private Integer totalDistance;
    private Integer averageDistance;
    private Integer runniiPower;
    private Integer level;
    /**
     * Integer, so it may hold null when no value is set; any caller that unboxes it to int must
     * check for null first.
     */
    private Integer coupleSerialNo;
    private Integer deviceType;
    private String notificationId;
    private Integer estimate;
    private String chartletAuthority;
    private Integer accountStatus;
    private String slogan;
    private Integer interest;

    public Account() {
    }

    public Account(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Assigns all twenty-one fields in parameter order. The stored name and slogan are the raw
     * arguments, unlike values passed through setName and setSlogan.
     */
    public Account(int serialNo, String identification,
                   String fbIdentification, String password, String name,
                   Boolean gender, String image, Integer weight,
                   Integer height, Integer totalDistance,
                   Integer averageDistance, Integer runniiPower,
                   Integer level, Integer coupleSerialNo,
                   Integer deviceType, String notificationId,
                   Integer estimate, String chartletAuthority,
                   Integer accountStatus, String slogan, Integer interest) {
        this.serialNo = serialNo;
        this.identification = identification;
        this.fbIdentification = fbIdentification;
        this.password = password;
        this.name = name;
        this.gender = gender;
        this.image = image;
        this.weight = weight;
        this.height = height;
        this.totalDistance = totalDistance;
        this.averageDistance = averageDistance;
        this.runniiPower = runniiPower;
        this.level = level;
        this.coupleSerialNo = coupleSerialNo;
        this.deviceType = deviceType;
        this.notificationId = notificationId;
        this.estimate = estimate;
        this.chartletAuthority = chartletAuthority;
        this.accountStatus = accountStatus;
        this.slogan = slogan;
        this.interest = interest;
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getIdentification() {
        return this.identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getFbIdentification() {
        return this.fbIdentification;
    }

    public void setFbIdentification(String fbIdentification) {
        this.fbIdentification = fbIdentification;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Creates a fresh InjectionFilter on each call and stores the value it returns rather than the
     * argument, so getName yields the filtered text. What happens on null input depends on
     * InjectionFilter.filter.
     */
    public void setName(String name) {
        InjectionFilter filter = new InjectionFilter();
        String tmpName = filter.filter(name);
        this.name = tmpName;
    }

    public Boolean getGender() {
        return this.gender;
    }

    public void setGender(Boolean gender) {
        this.gender = gender;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getTotalDistance() {
        return this.totalDistance;
    }

    public void setTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Integer getAverageDistance() {
        return this.averageDistance;
    }

    public void setAverageDistance(Integer averageDistance) {
        this.averageDistance = averageDistance;
    }

    public Integer getRunniiPower() {
        return this.runniiPower;
    }

    public void setRunniiPower(Integer runniiPower) {
        this.runniiPower = runniiPower;
    }

    public Integer getLevel() {
        return this.level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getCoupleSerialNo() {
        return this.coupleSerialNo;
    }

    public void setCoupleSerialNo(Integer coupleSerialNo) {
        this.coupleSerialNo = coupleSerialNo;
    }

    public Integer getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public Integer getEstimate() {
        return this.estimate;
    }

    public void setEstimate(Integer estimate) {
        this.estimate = estimate;
    }

    public String getChartletAuthority() {
        return this.chartletAuthority;
    }

    public void setChartletAuthority(String chartletAuthority) {
        this.chartletAuthority = chartletAuthority;
    }

    public Integer getAccountStatus() {
        return this.accountStatus;
    }

    public void setAccountStatus(Integer accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getSlogan() {
        return this.slogan;
    }

    /**
     * Same filtering step as setName: the slogan kept is whatever InjectionFilter.filter returns
     * for the argument.
     */
    public void setSlogan(String slogan) {
        InjectionFilter filter = new InjectionFilter();
        String tmpslogan = filter.filter(slogan);
        this.slogan = tmpslogan;
    }

    public Integer getInterest() {
        return this.interest;
    }

    public void setInterest(Integer interest) {
        this.interest = interest;
    }

}

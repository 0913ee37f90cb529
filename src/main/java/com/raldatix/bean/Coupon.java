package com.raldatix.bean;

import java.util.Date;

/**
 * A coupon held by an account, keyed by CouponId (product and account). The field detial keeps
 * the spelling of its getter.
 */
public class Coupon implements java.io.Serializable {

    private CouponId id;
    private int missionNo;
    private Date endDate;
    private String detial;
    private int status;

    public Coupon() {
    }

    public CouponId getId() {
        return this.id;
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public String getDetial() {
        return this.detial;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

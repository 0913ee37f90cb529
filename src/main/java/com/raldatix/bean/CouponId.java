/*
 * Identifies one coupon by the pair of product number and account serial number. Equals and
 * hashCode read the same two ints, so keys with equal pairs also hash alike.
 */
package com.raldatix.bean;

/**
 * Key of product and account, both used by equals and hashCode.
 */
public class CouponId implements java.io.Serializable {

    private int productNo;
    private int accountSerialNo;

    public CouponId() {
    }

    public int getProductNo() {
        return this.productNo;
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof CouponId)) return false;
        CouponId castOther = (CouponId) other;

        return (this.getProductNo() == castOther.getProductNo())
                && (this.getAccountSerialNo() == castOther.getAccountSerialNo());
    }

    /**
     * The fields are folded in with 17 and 37, so product 3 and account 5 give (17*37+3)*37+5 =
     * 23389. Large values wrap in int arithmetic, which changes only the hash, never equality.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getProductNo();
        result = 37 * result + this.getAccountSerialNo();
        return result;
    }

}

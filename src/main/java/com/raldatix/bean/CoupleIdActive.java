/*
 * Both values are plain ints that read 0 after the no-argument constructor and can be changed
 * through setters; the class adds no checks.
 */
package com.raldatix.bean;

/**
 * An account's serial number with its active value.
 */
public class CoupleIdActive implements java.io.Serializable {

    private int accountSerialNo;
    /**
     * Stored as an int, so unlike the Integer active in CoupleNew it can never be null.
     */
    private int active;

    public CoupleIdActive() {
    }

    public CoupleIdActive(int accountSerialNo, int active) {
        this.accountSerialNo = accountSerialNo;
        this.active = active;
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public void setAccountSerialNo(int accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public int getActive() {
        return this.active;
    }

    public void setActive(int active) {
        this.active = active;
    }

}

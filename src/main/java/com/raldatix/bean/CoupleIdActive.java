package com.raldatix.bean;

/**
 * The IdentificationA accessors read and write accountSerialNo, so bean tooling sees that value as
 * the property identificationA.
 */
public class CoupleIdActive implements java.io.Serializable {

    private int accountSerialNo;
    private int active;

    public CoupleIdActive() {
    }

    public CoupleIdActive(int ida, int active) {
        this.accountSerialNo = ida;
        this.active = active;
    }

    public int getIdentificationA() {
        return this.accountSerialNo;
    }

    public void setIdentificationA(int ida) {
        this.accountSerialNo = ida;
    }

    public int getActive() {
        return this.active;
    }

    public void setActive(int active) {
        this.active = active;
    }

}

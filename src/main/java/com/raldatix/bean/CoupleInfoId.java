/*
 * Composite key of coupleSerialNo and sequence, both ints, with equals and hashCode that work by
 * value.
 */
package com.raldatix.bean;

public class CoupleInfoId implements java.io.Serializable {

    private int coupleSerialNo;
    private int sequence;

    public CoupleInfoId() {
    }

    public CoupleInfoId(int coupleSerialNo, int sequence) {
        this.coupleSerialNo = coupleSerialNo;
        this.sequence = sequence;
    }

    public int getCoupleSerialNo() {
        return this.coupleSerialNo;
    }

    public void setCoupleSerialNo(int coupleSerialNo) {
        this.coupleSerialNo = coupleSerialNo;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Matches any CoupleInfoId, subclasses included, whose two ints are equal; null or any other
     * type returns false.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof CoupleInfoId)) return false;
        CoupleInfoId castOther = (CoupleInfoId) other;

        return (this.getCoupleSerialNo() == castOther.getCoupleSerialNo())
                && (this.getSequence() == castOther.getSequence());
    }

    /**
     * For coupleSerialNo 1 and sequence 3: 17*37+1 = 630, then 630*37+3 = 23313. Both fields are
     * ints and never null, so no null branch is needed.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getCoupleSerialNo();
        result = 37 * result + this.getSequence();
        return result;
    }

}

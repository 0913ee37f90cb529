/*
 * Identifies one record by account, mission and sequence number. One account can therefore hold
 * many records in one mission, told apart only by sequenceNo, and two keys are equal only when all
 * three ints match.
 */
package com.raldatix.bean;

/**
 * Key of account, mission and sequence number, all three used by equals and hashCode.
 */
public class MissionInfoDetailId implements java.io.Serializable {

    private int accountSerialNo;
    private int missionNo;
    private int sequenceNo;

    public MissionInfoDetailId() {
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public void setAccountSerialNo(int accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public void setMissionNo(int missionNo) {
        this.missionNo = missionNo;
    }

    public int getSequenceNo() {
        return this.sequenceNo;
    }

    /**
     * Like the other two setters, this changes the hash, so it must not be called on a key already
     * stored in a hash set or map.
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof MissionInfoDetailId)) return false;
        MissionInfoDetailId castOther = (MissionInfoDetailId) other;

        return (this.getAccountSerialNo() == castOther.getAccountSerialNo())
                && (this.getMissionNo() == castOther.getMissionNo())
                && (this.getSequenceNo() == castOther.getSequenceNo());
    }

    /**
     * The order of folding matters: account 1, mission 2 and sequence 3 give ((17*37+1)*37+2)*37+3
     * = 862547. Swapping mission and sequence yields a different hash, matching equals, which
     * compares field by field.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getAccountSerialNo();
        result = 37 * result + this.getMissionNo();
        result = 37 * result + this.getSequenceNo();
        return result;
    }

}

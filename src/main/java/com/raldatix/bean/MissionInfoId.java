/*
 * Identifies an account's entry in a mission by the pair of mission number and account serial
 * number. Equals and hashCode read exactly these two ints, so they agree as hash collections
 * require.
 */
package com.raldatix.bean;

/**
 * Key of mission and account, both used by equals and hashCode.
 */
public class MissionInfoId implements java.io.Serializable {

    private int missionNo;
    private int accountSerialNo;

    public MissionInfoId() {
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public void setMissionNo(int missionNo) {
        this.missionNo = missionNo;
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    /**
     * Changing either field while the key sits in a hash set or map makes the stored entry
     * unreachable.
     */
    public void setAccountSerialNo(int accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof MissionInfoId)) return false;
        MissionInfoId castOther = (MissionInfoId) other;

        return (this.getMissionNo() == castOther.getMissionNo())
                && (this.getAccountSerialNo() == castOther.getAccountSerialNo());
    }

    /**
     * Mission 7 and account 100 give (17*37+7)*37+100 = 23632.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getMissionNo();
        result = 37 * result + this.getAccountSerialNo();
        return result;
    }

}

/*
 * Identifies one forum post by mission number and a sequence number within that mission. A key can
 * be built with the no-argument constructor and the two setters, and equals and hashCode read
 * exactly these two ints.
 */
package com.raldatix.bean;

/**
 * Key of mission and sequence number, both used by equals and hashCode.
 */
public class MissionForumId implements java.io.Serializable {

    private int missionNo;
    private int sequenceNo;

    public MissionForumId() {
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
     * Changing this after the key is stored in a hash collection moves its hash, so the stored
     * entry can no longer be found.
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof MissionForumId)) return false;
        MissionForumId castOther = (MissionForumId) other;

        return (this.getMissionNo() == castOther.getMissionNo())
                && (this.getSequenceNo() == castOther.getSequenceNo());
    }

    /**
     * Mission 4 and sequence 2 give (17*37+4)*37+2 = 23423.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getMissionNo();
        result = 37 * result + this.getSequenceNo();
        return result;
    }

}

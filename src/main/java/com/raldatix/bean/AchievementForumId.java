/*
 * Composite key made of two ints, achievementNo and sequenceNo. Its equals and hashCode work by
 * value, so two separately built keys with the same numbers match in equality checks and as map
 * keys.
 */
package com.raldatix.bean;

public class AchievementForumId implements java.io.Serializable {

    private int achievementNo;
    private int sequenceNo;

    public AchievementForumId() {
    }

    public AchievementForumId(int achievementNo, int sequenceNo) {
        this.achievementNo = achievementNo;
        this.sequenceNo = sequenceNo;
    }

    public int getAchievementNo() {
        return this.achievementNo;
    }

    public void setAchievementNo(int achievementNo) {
        this.achievementNo = achievementNo;
    }

    public int getSequenceNo() {
        return this.sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * Equal only when the other object is an AchievementForumId, subclasses included, and both
     * numbers match; null returns false.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof AchievementForumId)) return false;
        AchievementForumId castOther = (AchievementForumId) other;

        return (this.getAchievementNo() == castOther.getAchievementNo())
                && (this.getSequenceNo() == castOther.getSequenceNo());
    }

    /**
     * Mixes both numbers with the 17 and 37 scheme; for achievementNo 2 and sequenceNo 5 it gives
     * 17*37+2 = 631, then 631*37+5 = 23352. Equal keys use the same fields, so they always hash
     * alike.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getAchievementNo();
        result = 37 * result + this.getSequenceNo();
        return result;
    }

}

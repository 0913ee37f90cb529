/*
 * Identifies a link between two accounts as an ordered pair. Equals compares serialNo with
 * serialNo and friendSerialNo with friendSerialNo, so (1, 2) and (2, 1) are different keys.
 */
package com.raldatix.bean;

/**
 * Key of the two accounts, both used by equals and hashCode.
 */
public class FriendListId implements java.io.Serializable {

    private int serialNo;
    private int friendSerialNo;

    public FriendListId() {
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    /**
     * Changing a field after this key is stored in a hash set or map changes its hash, so later
     * lookups miss the stored entry.
     */
    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getFriendSerialNo() {
        return this.friendSerialNo;
    }

    public void setFriendSerialNo(int friendSerialNo) {
        this.friendSerialNo = friendSerialNo;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof FriendListId)) return false;
        FriendListId castOther = (FriendListId) other;

        return (this.getSerialNo() == castOther.getSerialNo())
                && (this.getFriendSerialNo() == castOther.getFriendSerialNo());
    }

    /**
     * Order matters: serialNo 1 and friendSerialNo 2 give (17*37+1)*37+2 = 23312, while the
     * reversed pair gives (17*37+2)*37+1 = 23348.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getSerialNo();
        result = 37 * result + this.getFriendSerialNo();
        return result;
    }

}

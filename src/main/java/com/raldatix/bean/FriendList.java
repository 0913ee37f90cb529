package com.raldatix.bean;

/**
 * Link from one account (serialNo) to another (friendSerialNo), keyed by FriendListId.
 */
public class FriendList implements java.io.Serializable {

    private FriendListId id;
    private int status;

    public FriendList() {
    }

    public FriendListId getId() {
        return this.id;
    }

    public void setId(FriendListId id) {
        this.id = id;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

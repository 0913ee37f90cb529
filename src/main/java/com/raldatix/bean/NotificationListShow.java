package com.raldatix.bean;

/**
 * A notification for an account, joined with its sender's name and image. It is keyed by
 * NotificationCenterId.
 */
public class NotificationListShow implements java.io.Serializable {

    private NotificationCenterId id;
    private int sender;
    private int type;
    private String message;
    private String name;
    private String image;

    public NotificationListShow() {
    }

    public NotificationCenterId getId() {
        return this.id;
    }

    public int getSender() {
        return this.sender;
    }

    public int getType() {
        return this.type;
    }

    public String getMessage() {
        return this.message;
    }

    public String getName() {
        return this.name;
    }

    public String getImage() {
        return this.image;
    }

}

package com.raldatix.bean;

/**
 * One activity synced from the account's Garmin link, keyed by GarminConnectId. distance and
 * duration are wrappers. authorized is a wrapper too: the caller that tests it unboxes it, so the
 * server must send it.
 */
public class GarminConnect implements java.io.Serializable {

    private GarminConnectId id;
    private Boolean authorized;
    private int status;
    private Integer distance;
    private Integer duration;
    private String endLoc;

    public GarminConnect() {
    }

    public GarminConnectId getId() {
        return this.id;
    }

    public Boolean getAuthorized() {
        return this.authorized;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public String getEndLoc() {
        return this.endLoc;
    }

}

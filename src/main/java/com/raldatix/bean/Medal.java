package com.raldatix.bean;

import java.util.Date;

/**
 * A medal earned by an account. The lists pad their grids with medals whose title is "0" and
 * nothing else set.
 */
public class Medal implements java.io.Serializable {

    private int missionNo;
    private Integer type;
    private String title;
    private Integer distance;
    private Integer duration;
    private Date times;
    private String record;
    private String imageUrl;

    public Medal() {
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public Integer getType() {
        return this.type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public Date getTimes() {
        return this.times;
    }

    public String getRecord() {
        return this.record;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

}

package com.raldatix.bean;

import java.util.Date;

/**
 * Read-only view of a mission forum post joined with the poster's image and name.
 */
public class MissionForumShow implements java.io.Serializable {

    private String message;
    private Date postTime;
    private String image;
    private String name;

    public MissionForumShow() {
    }

    public String getMessage() {
        return this.message;
    }

    public Date getPostTime() {
        return this.postTime;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

}

/*
 * Serializable view that bundles a message with its post time, a name and an image, an account
 * serial number and an achievement number under a MissionForumId. It is filled only by its
 * constructor and has no setters, and it offers getters for message, image, name, postTime and
 * achievementNo.
 */
package com.raldatix.bean;

import java.util.Date;

public class AchievementsForumShow implements java.io.Serializable {

    private MissionForumId id;
    private String message, image, name;
    private int accountSerialNo, achievementNo;

    private Date postTime;

    public AchievementsForumShow() {
    }

    /**
     * accountSerialNo and achievementNo arrive as Integer and are unboxed into int fields, so
     * passing null for either throws NullPointerException.
     */
    public AchievementsForumShow(
            MissionForumId id, String message,
            Date postTime, String image, String name, Integer accountSerialNo, Integer achievementNo) {
        this.message = message;

        this.postTime = postTime;
        this.id = id;
        this.image = image;
        this.name = name;

        this.accountSerialNo = accountSerialNo;
        this.achievementNo = achievementNo;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Date getPostTime() {
        return postTime;
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getAchievementNo() {
        return achievementNo;
    }

}

/*
 * Holds a message with an account serial number and a post time, keyed by a composite
 * AchievementForumId that carries an achievement number and a sequence number. The achievementNo
 * and sequenceNo accessors reach through that id. Their setters create an empty id first when none
 * exists, so callers can fill the key one field at a time. setMessage stores the InjectionFilter
 * result rather than the raw text, while the constructor keeps its message as passed.
 */
package com.raldatix.bean;

import com.raldatix.model.InjectionFilter;

import java.util.Date;

public class AchievementForum implements java.io.Serializable {

    private AchievementForumId id;
    private Integer
            accountSerialNo;
    private String message;
    private Date postTime;

    public AchievementForum() {
    }

    public AchievementForum(AchievementForumId id) {
        this.id = id;
    }

    public AchievementForum(AchievementForumId id,
                            Integer accountSerialNo,
                            String message,
                            Date postTime) {
        this.id = id;
        this.accountSerialNo = accountSerialNo;
        this.message = message;
        this.postTime = postTime;
    }

    public AchievementForumId getId() {
        return this.id;
    }

    public void setId(AchievementForumId id) {
        this.id = id;
    }

    public Integer getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public void setAccountSerialNo(
            Integer accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        InjectionFilter filter = new InjectionFilter();
        String tmpmes = filter.filter(message);
        this.message = tmpmes;
    }

    public Date getPostTime() {
        return this.postTime;
    }

    public void setPostTime(Date postTime) {
        this.postTime = postTime;
    }

    /**
     * Reads through the id, so the id must be set first; with a null id this throws
     * NullPointerException instead of returning 0.
     */
    public int getAchievementNo() {
        return this.getId().getAchievementNo();
    }

    /**
     * Creating the id on demand lets setAchievementNo and setSequenceNo be called in either order:
     * whichever runs first builds the id and the other reuses it.
     */
    public void setAchievementNo(int achievementNo) {
        if (this.getId() == null) {
            AchievementForumId id = new AchievementForumId();
            this.setId(id);
        }
        this.getId().setAchievementNo(achievementNo);
    }

    public int getSequenceNo() {
        return this.getId().getSequenceNo();
    }

    public void setSequenceNo(int sequenceNo) {
        if (this.getId() == null) {
            AchievementForumId id = new AchievementForumId();
            this.setId(id);
        }
        this.getId().setSequenceNo(sequenceNo);

    }

}

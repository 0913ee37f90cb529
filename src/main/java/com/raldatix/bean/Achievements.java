/*
 * Holds one achievement record identified by an AchievementsId of account serial number and time,
 * with a separate achievementNo plus type, distance, duration, location, text and image fields.
 * Values enter through two constructors or the setters. setTitle and setNote pass their argument
 * through InjectionFilter.filter and keep its result, while the full constructor stores title and
 * note unfiltered. isCompetition derives a boolean from the type field.
 */
package com.raldatix.bean;

import com.raldatix.model.InjectionFilter;

public class Achievements implements java.io.Serializable {

    private AchievementsId id;
    /**
     * Kept outside the composite id, so two Achievements with equal ids can still carry different
     * achievementNo values; AchievementsId equality ignores it.
     */
    private int achievementNo;
    private Integer missionNo;
    private Integer type;
    private String title;
    private Integer distance;
    private Integer duration;
    private String location;
    private String record;
    private String note;
    private Integer heart;
    private String imageUrl;
    private Boolean authority;

    public Achievements() {
    }

    /**
     * Sets only the key, achievementNo and imageUrl; every other field stays null.
     */
    public Achievements(AchievementsId id,
                        int achievementNo,
                        String imageUrl) {
        this.id = id;
        this.achievementNo = achievementNo;
        this.imageUrl = imageUrl;
    }

    /**
     * Assigns every field in parameter order; title and note are stored as passed, without
     * InjectionFilter.
     */
    public Achievements(AchievementsId id, int achievementNo,
                        Integer missionNo, Integer type, String title,
                        Integer distance, Integer duration, String location,
                        String record, String note, Integer heart,
                        String imageUrl, Boolean authority) {
        this.id = id;
        this.achievementNo = achievementNo;
        this.missionNo = missionNo;
        this.type = type;
        this.title = title;
        this.distance = distance;
        this.duration = duration;
        this.location = location;
        this.record = record;
        this.note = note;
        this.heart = heart;
        this.imageUrl = imageUrl;
        this.authority = authority;
    }

    public AchievementsId getId() {
        return this.id;
    }

    public void setId(AchievementsId id) {
        this.id = id;
    }

    public int getAchievementNo() {
        return this.achievementNo;
    }

    public void setAchievementNo(int achievementNo) {
        this.achievementNo = achievementNo;
    }

    public Integer getMissionNo() {
        return this.missionNo;
    }

    public void setMissionNo(Integer missionNo) {
        this.missionNo = missionNo;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Stores the filtered form of title; each call builds its own InjectionFilter.
     */
    public void setTitle(String title) {
        InjectionFilter filter = new InjectionFilter();
        String tmpti = filter.filter(title);
        this.title = tmpti;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRecord() {
        return this.record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Same as setTitle: the note kept is what InjectionFilter.filter returns.
     */
    public void setNote(String note) {
        InjectionFilter filter = new InjectionFilter();
        String tmpno = filter.filter(note);
        this.note = tmpno;
    }

    public Integer getHeart() {
        return this.heart;
    }

    public void setHeart(Integer heart) {
        this.heart = heart;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getAuthority() {
        return this.authority;
    }

    public void setAuthority(Boolean authority) {
        this.authority = authority;
    }

    // type 3 marks a competition
    public boolean isCompetition() {
        // type is an Integer, so it is unboxed for the comparison: a type of 3 returns true, any
        // other value returns false, and a null type throws NullPointerException.
        return this.type == 3;
    }

}

/*
 * Combines a mission's descriptive fields (name, image, dates, type, rule, note, organizer,
 * trophy) with the account's standing in it (status, count, target, distance, stage, calorie,
 * loc). Only the number, name, dates, status and calorie have setters. The other fields can be
 * filled only by something that writes fields directly, such as Gson's reflective parsing. An
 * entry built with the no-argument constructor therefore has null for every other object field and
 * 0 for every other int.
 */
package com.raldatix.bean;

import java.util.Date;

/**
 * One mission the account has joined, joined with the account's progress in it. target,
 * distance, stage and calorie are wrappers and stay null in an entry built locally after a join.
 */
public class MyMissionList implements java.io.Serializable {

    private int missionNo;
    private String missionName;
    private String missionImageUrl;
    private Date startDate;
    private Date endDate;
    private int type;
    /**
     * Unlike the Integer status of MissionInfo, an unset status here reads as 0, not null.
     */
    private int status;
    private String rule;
    private String note;
    private String organizer;
    private String trophy;
    private String loc;
    private int count;
    /**
     * Unboxing target, distance, stage or calorie into an int throws NullPointerException while
     * the value is null, so test for null first.
     */
    private Integer target;
    private Integer distance;
    private Integer stage;
    private Integer calorie;

    public MyMissionList() {
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public void setMissionNo(int missionNo) {
        this.missionNo = missionNo;
    }

    public String getMissionName() {
        return this.missionName;
    }

    public void setMissionName(String missionName) {
        this.missionName = missionName;
    }

    public String getMissionImageUrl() {
        return this.missionImageUrl;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through the caller also changes
     * this entry.
     */
    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getType() {
        return this.type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRule() {
        return this.rule;
    }

    public String getNote() {
        return this.note;
    }

    public String getOrganizer() {
        return this.organizer;
    }

    public String getTrophy() {
        return this.trophy;
    }

    public String getLoc() {
        return this.loc;
    }

    public int getCount() {
        return this.count;
    }

    public Integer getTarget() {
        return this.target;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public Integer getStage() {
        return this.stage;
    }

    public Integer getCalorie() {
        return this.calorie;
    }

    /**
     * Accepts null, which returns calorie to its unset state.
     */
    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

}

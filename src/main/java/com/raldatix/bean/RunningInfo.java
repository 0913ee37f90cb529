/*
 * Holds one run with its key, end location, success flag, the three wrapped measures, group and
 * mission numbers and a score. success, groupNo and score have setters but no getters, so within
 * this class they are only written, and they leave only through field-based serialization.
 */
package com.raldatix.bean;

/**
 * One run, keyed by RunningInfoId. distance (m), duration (s) and calories are wrappers; groupNo
 * is the account's couple number and may be null.
 */
public class RunningInfo implements java.io.Serializable {

    private RunningInfoId id;
    private String endLoc;
    /**
     * A primitive boolean, so it is false until setSuccess(true) is called.
     */
    private boolean success;
    private Integer calories;
    private Integer duration;
    /**
     * The wrapper getters return null when a value is unset, and unboxing that null into an int
     * throws NullPointerException.
     */
    private Integer distance;
    private Integer groupNo;
    /**
     * An int, so a run with no mission set reads as 0.
     */
    private int missionNo;
    private int score;

    public RunningInfo() {
    }

    public RunningInfoId getId() {
        return this.id;
    }

    public void setId(RunningInfoId id) {
        this.id = id;
    }

    public String getEndLoc() {
        return this.endLoc;
    }

    public void setEndLoc(String endLoc) {
        this.endLoc = endLoc;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Integer getCalories() {
        return this.calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setGroupNo(Integer groupNo) {
        this.groupNo = groupNo;
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public void setMissionNo(int missionNo) {
        this.missionNo = missionNo;
    }

    public void setScore(int score) {
        this.score = score;
    }

}

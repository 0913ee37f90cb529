package com.raldatix.bean;

import java.util.Date;

/**
 * One account's entry in a mission, keyed by MissionInfoId. status: 0 joined, 1 checked in or
 * started, 2 finished. status, stage and distance are wrappers and are left out of the JSON while
 * null; the primitives are always sent, as 0 when unset.
 */
public class MissionInfo implements java.io.Serializable {

    private MissionInfoId id;
    private Integer status;
    private Integer stage;
    private Integer distance;
    private int calories;
    private int duration;
    private int groupNo;
    private Date finishTime;

    public MissionInfo() {
    }

    public MissionInfoId getId() {
        return this.id;
    }

    public void setId(MissionInfoId id) {
        this.id = id;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStage() {
        return this.stage;
    }

    public void setStage(Integer stage) {
        this.stage = stage;
    }

    public Integer getDistance() {
        return this.distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return this.calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGroupNo() {
        return this.groupNo;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public Date getFinishTime() {
        return this.finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

}

/*
 * Holds one measured record: its key, two float measures, a whole-number duration and a finish
 * time. The key can only be set, since it has no getter, while every other field has both
 * accessors.
 */
package com.raldatix.bean;

import java.util.Date;

/**
 * One record (a weigh-in or an exercise) within a mission entry. distance and calories hold
 * fractions (a weight, a BMI).
 */
public class MissionInfoDetail implements java.io.Serializable {

    private MissionInfoDetailId id;
    /**
     * A float keeps about seven significant digits, so a value such as 72.35 is stored as a nearby
     * binary fraction; compare such values with a tolerance, not ==.
     */
    private float distance;
    private float calories;
    /**
     * An int, so an unset duration reads as 0.
     */
    private int duration;
    private Date finishTime;

    public MissionInfoDetail() {
    }

    public void setId(MissionInfoDetailId id) {
        this.id = id;
    }

    public float getDistance() {
        return this.distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return this.calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getFinishTime() {
        return this.finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

}

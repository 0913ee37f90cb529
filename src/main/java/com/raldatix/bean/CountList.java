/*
 * Has no setters, so its four int values (count, GroupNo, distance and Status) are fixed by the
 * constructor and only read through getters.
 */
package com.raldatix.bean;

public class CountList implements java.io.Serializable {

    private int count, GroupNo, distance, Status;

    public CountList() {
    }

    /**
     * Fields are assigned by name, not in list order, so arguments must follow the parameter list:
     * count, GroupNo, distance, Status.
     */
    public CountList(
            int count, int GroupNo, int distance, int Status) {

        this.count = count;
        this.Status = Status;
        this.distance = distance;
        this.GroupNo = GroupNo;

    }

    public int getStatus() {
        return this.Status;
    }

    public int getGroupNo() {
        return this.GroupNo;
    }

    public int getCount() {
        return this.count;
    }

    public int getDistance() {
        return this.distance;
    }

}

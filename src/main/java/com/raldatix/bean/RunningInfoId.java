/*
 * Identifies one run by account serial number and finish time. Because the time is part of the
 * key, two runs by one account are distinct whenever their times differ, since Date.equals
 * compares milliseconds.
 */
package com.raldatix.bean;

import java.util.Date;

/**
 * Key of account serial number (identification) and finish time, both used by equals and
 * hashCode.
 */
public class RunningInfoId implements java.io.Serializable {

    private int identification;
    private Date times;

    public RunningInfoId() {
    }

    public int getIdentification() {
        return this.identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public Date getTimes() {
        return this.times;
    }

    /**
     * The Date is stored as given, not copied, so changing it later changes this key's equality
     * and hash.
     */
    public void setTimes(Date times) {
        this.times = times;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof RunningInfoId)) return false;
        RunningInfoId castOther = (RunningInfoId) other;

        // The == test on the dates is true when both are null or both are the same object;
        // otherwise both must be non-null and equal.
        return (this.getIdentification() == castOther.getIdentification())
                && ((this.getTimes() == castOther.getTimes()) || (this.getTimes() != null && castOther.getTimes() != null && this.getTimes().equals(castOther.getTimes())));
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getIdentification();
        // A null time adds 0, so it is consistent with equals treating two null times as equal.
        result = 37 * result + (getTimes() == null ? 0 : this.getTimes().hashCode());
        return result;
    }

}

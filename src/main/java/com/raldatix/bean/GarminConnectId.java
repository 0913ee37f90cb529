/*
 * Identifies one synced activity by account and activity time. Times are compared with
 * Date.equals, so two keys match only at the same millisecond, and a null time equals only another
 * null time.
 */
package com.raldatix.bean;

import java.util.Date;

/**
 * Key of account and activity time, both used by equals and hashCode.
 */
public class GarminConnectId implements java.io.Serializable {

    private int accountSerialNo;
    private Date times;

    public GarminConnectId() {
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public Date getTimes() {
        return this.times;
    }

    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof GarminConnectId)) return false;
        GarminConnectId castOther = (GarminConnectId) other;

        // The == test on the dates is true when both are null or both are the same Date; otherwise
        // both must be non-null and hold equal instants.
        return (this.getAccountSerialNo() == castOther.getAccountSerialNo())
                && ((this.getTimes() == castOther.getTimes()) || (this.getTimes() != null && castOther.getTimes() != null && this.getTimes().equals(castOther.getTimes())));
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getAccountSerialNo();
        // A null time adds 0, which agrees with equals treating two null times as equal.
        result = 37 * result + (getTimes() == null ? 0 : this.getTimes().hashCode());
        return result;
    }

}

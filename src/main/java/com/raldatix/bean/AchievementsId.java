/*
 * Composite key of an int account serial number and a Date. It is compared and hashed by value, so
 * keys built separately from the same pair are equal.
 */
package com.raldatix.bean;

import java.util.Date;

public class AchievementsId implements java.io.Serializable {

    private int accountSerialNo;
    private Date times;

    public AchievementsId() {
    }

    public AchievementsId(int accountSerialNo, Date times) {
        this.accountSerialNo = accountSerialNo;
        this.times = times;
    }

    public int getAccountSerialNo() {
        return this.accountSerialNo;
    }

    public void setAccountSerialNo(int accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public Date getTimes() {
        return this.times;
    }

    public void setTimes(Date times) {
        this.times = times;
    }

    /**
     * Treats two null times as equal and a null time against a non-null time as unequal; otherwise
     * Date.equals decides by comparing the millisecond values.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof AchievementsId)) return false;
        AchievementsId castOther = (AchievementsId) other;

        return (this.getAccountSerialNo() == castOther.getAccountSerialNo())
                && ((this.getTimes() == castOther.getTimes()) || (this.getTimes() != null && castOther.getTimes() != null && this.getTimes().equals(castOther.getTimes())));
    }

    /**
     * A null times adds 0; for account 4 with null times the result is 17*37+4 = 633, then
     * 633*37+0 = 23421.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getAccountSerialNo();
        result = 37 * result + (getTimes() == null ? 0 : this.getTimes().hashCode());
        return result;
    }

}

package com.raldatix.bean;

import java.util.Date;

/**
 * A mission (event) as the server lists it. It also travels in an Intent, hence Serializable.
 * The dates hold GMT wall-clock time, as does the server time that the predicates are given.
 * closeDate, the last moment to join, is read only by isClose; the predicates throw
 * NullPointerException when the date they compare with is null.
 */
public class Mission implements java.io.Serializable {

    private int missionNo;
    private String missionName;
    private String missionImageUrl;
    private Date startDate;
    private Date endDate;
    private Date closeDate;
    private int type;
    private int holderSerialNo;
    private int count;
    private int cost;
    private String password;
    private String rule;
    private String note;
    private String organizer;
    private String trophy;

    public Mission() {
    }

    public int getMissionNo() {
        return this.missionNo;
    }

    public String getMissionName() {
        return this.missionName;
    }

    public String getMissionImageUrl() {
        return this.missionImageUrl;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public int getType() {
        return this.type;
    }

    public int getHolderSerialNo() {
        return this.holderSerialNo;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCost() {
        return this.cost;
    }

    public String getPassword() {
        return this.password;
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

    public boolean isStart(Date now) {
        return !now.before(this.startDate);
    }

    public boolean isOver(Date now) {
        return now.after(this.endDate);
    }

    public boolean isClose(Date now) {
        return now.after(this.closeDate);
    }

    /**
     * A mission without a password is open to everyone.
     */
    public boolean isPublic() {
        return this.password == null;
    }

    public boolean haveTrophy() {
        return this.trophy != null;
    }

    /**
     * How a runner's result in a mission of the given type is shown: 0 distance, 1 calories,
     * 2 stage (days).
     */
    public int layout_type(int type) {
        switch (type) {
            case 1:
            case 10:
            case 14:
            case 15:
            case 24:
                return 0;
            case 2:
            case 4:
            case 16:
            case 18:
                return 1;
            default:
                return 2;
        }
    }

}

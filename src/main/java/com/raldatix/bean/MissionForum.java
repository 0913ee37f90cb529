package com.raldatix.bean;

import java.util.Date;

/**
 * Forum post of a mission keyed by the composite MissionForumId, with the poster kept apart as
 * accountSerialNo.
 */
public class MissionForum implements java.io.Serializable {

    private MissionForumId id;
    private Integer accountSerialNo;
    private String message;
    private Date postTime;

    public MissionForum() {
    }

    public void setId(MissionForumId id) {
        this.id = id;
    }

    public void setAccountSerialNo(Integer accountSerialNo) {
        this.accountSerialNo = accountSerialNo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPostTime(Date postTime) {
        this.postTime = postTime;
    }

}

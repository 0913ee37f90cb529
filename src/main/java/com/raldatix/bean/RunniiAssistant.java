package com.raldatix.bean;

/**
 * The mission recommended to an account. message holds the mission number; status 1 means not
 * yet answered. accountSerialNo, which has no accessors, tells the server whose entry an update is.
 * No Date field, since it is sent with a plain Gson.
 */
public class RunniiAssistant implements java.io.Serializable {

    private int accountSerialNo;
    private int status;
    private String message;

    public RunniiAssistant() {
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return this.message;
    }

}

/*
 * Pairs an int identification with an image string in a serializable bean, filled through its
 * constructors or setters and read back through the getters with no checks or conversion.
 */
package com.raldatix.bean;

public class AccountImage implements java.io.Serializable {

    private int identification;
    private String image;

    public AccountImage() {
    }

    /**
     * Leaves image null; only identification is set.
     */
    public AccountImage(int identification) {
        this.identification = identification;
    }

    public AccountImage(int identification, String image) {
        this.identification = identification;
        this.image = image;
    }

    public int getIdentification() {
        return this.identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}

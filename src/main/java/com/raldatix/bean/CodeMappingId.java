/*
 * Composite key pairing an int category with a String code, with equals and hashCode that work by
 * value.
 */
package com.raldatix.bean;

public class CodeMappingId implements java.io.Serializable {

    private int category;
    private String code;

    public CodeMappingId() {
    }

    public CodeMappingId(int category, String code) {
        this.category = category;
        this.code = code;
    }

    public int getCategory() {
        return this.category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Null-safe on code: two null codes match, a single null does not, and otherwise String.equals
     * decides, so keys whose codes differ only in letter case are unequal.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof CodeMappingId)) return false;
        CodeMappingId castOther = (CodeMappingId) other;

        return (this.getCategory() == castOther.getCategory())
                && ((this.getCode() == castOther.getCode()) || (this.getCode() != null && castOther.getCode() != null && this.getCode().equals(castOther.getCode())));
    }

    /**
     * Uses the same 17 and 37 mixing as the other key classes, with a null code adding 0, so keys
     * that are equal always hash the same.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + this.getCategory();
        result = 37 * result + (getCode() == null ? 0 : this.getCode().hashCode());
        return result;
    }

}

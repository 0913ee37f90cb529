package com.raldatix.bean;

/**
 * A parameter keyed by CodeMappingId (category and code). It has no Date field, since some callers
 * parse it with a plain Gson.
 */
public class CodeMapping implements java.io.Serializable {

    private CodeMappingId id;
    private String description1;
    private String description2;

    public CodeMapping() {
    }

    public CodeMappingId getId() {
        return this.id;
    }

    public String getDescription1() {
        return this.description1;
    }

    public String getDescription2() {
        return this.description2;
    }

}

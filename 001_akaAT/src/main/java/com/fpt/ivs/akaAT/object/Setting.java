/*
 * Holds one setting from a settings file as plain mutable key, value and comment fields with no
 * checks, so any may be null.
 */
package com.fpt.ivs.akaAT.object;

/** One key of a settings file, with its comment. */
public class Setting {

    private String key;
    private String value;
    private String comment;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

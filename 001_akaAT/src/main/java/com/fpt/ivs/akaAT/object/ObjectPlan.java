package com.fpt.ivs.akaAT.object;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * An entry of an execution plan: a test case ("Test Case") or a nested plan ("Test Plan").
 */
public abstract class ObjectPlan {

    private String type;
    private String testID;
    private String testTitle = "";
    private String fileName;
    private final BooleanProperty runTC = new SimpleBooleanProperty(true);

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTestID() {
        return testID;
    }

    public void setTestID(String testID) {
        this.testID = testID;
    }

    public String getTestTitle() {
        return testTitle;
    }

    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public BooleanProperty getRunTC() {
        return runTC;
    }

    /** "1" runs the entry, anything else skips it. */
    public void setRunTC(String run) {
        runTC.set("1".equals(run));
    }
}

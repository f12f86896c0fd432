/*
 * Holds one node of a result tree: an optional test ID, a title, a status text and a list of child
 * nodes that callers fill through getKeywords. Only the status can be changed after construction.
 */
package com.fpt.ivs.akaAT.object;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the progress tree: "Waiting", "Running...", "Passed", "Failed" or "Canceled".
 */
public class TestCaseResult {

    private String testID;
    private String title;
    /**
     * Volatile, so a status set on one thread is seen by another thread that reads it without a
     * lock.
     */
    private volatile String status;
    private final List<TestCaseResult> keywords = new ArrayList<>();

    public TestCaseResult() {
        // The no-argument form leaves testID null and sets title and status to empty strings.
        this(null, "", "");
    }

    public TestCaseResult(String testID, String title, String status) {
        this.testID = testID;
        this.title = title;
        this.status = status;
    }

    public String getTestID() {
        return testID;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<TestCaseResult> getKeywords() {
        return keywords;
    }
}
